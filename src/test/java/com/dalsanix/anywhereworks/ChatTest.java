package com.dalsanix.anywhereworks;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import app.websocket.WebSocketManager;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import replacement.RealtimeSocket;
import replacement.ReplacementServer;

/** Chat over the realtime socket (WebSocketManager, ChannelMessageHandler) and the chat screen. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    private ReplacementServer server;
    private final RealtimeSocket socket = RealtimeSocket.get();

    @Before
    public void setUp() throws Exception {
        server = App.server();
        App.workManager();
        WebSocketManager.disconnect();
    }

    @After
    public void tearDown() {
        WebSocketManager.disconnect();
    }

    /** The types of what a user's sockets sent. */
    private List<String> sentTypes(String userId) {
        List<String> types = new ArrayList<>();
        for (JsonNode m : RealtimeSocket.get().sent(userId)) types.add(m.path("type").asText());
        return types;
    }

    @Test
    public void homeConnectsTheSocketAndWhatTheAppSendsReachesTheReplacement() throws Exception {
        Activity home = App.home("maya@harbourbakery.example", "Sourdough#1");
        App.await("Maya's socket", () -> RealtimeSocket.get().connected("U1"));
        App.await("her presence request", () -> sentTypes("U1").contains("server-fetchpresencebyids"));
        assertTrue(server.received("rtm.subscribe").size() == 1);
    }
}
