/*
 * Tests chat between two sides of RealtimeSocket: the app, signed in as U1, opens a conversation
 * from home's Chat tab, while Peer clients join the same socket as other users with tokens written
 * into the server's data. The tests type into the chat screen, pick long-press actions (edit,
 * delete, reply, pin, forward, reminder), attach files and run FileUploaderService by hand. Some
 * hand Firebase pushes and new tokens straight to AWFirebaseMessagingService. Results are checked
 * in three places: the envelopes a Peer received, ChatActivity.messages, and the server's data and
 * request log. setUp and tearDown both close the app's static socket, so no connection outlives
 * the test that opened it.
 */
package com.dalsanix.anywhereworks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import app.websocket.WebSocketManager;

import com.dalsanix.anywhereworks.activity.ChatActivity;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import replacement.RealtimeSocket;
import replacement.ReplacementServer;

/** Chat over the realtime socket (WebSocketManager, ChannelMessageHandler) and the chat screen. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    /**
     * The server from setUp; tests read its request log, mark endpoints as failing, and read the
     * records it stores, such as reminders, files and devices.
     */
    private ReplacementServer server;

    /**
     * The app's socket is closed before the new server starts, so a client from an earlier test
     * cannot reconnect with that test's token. WorkManager must be in place before App.home, which
     * enqueues work.
     */
    @Before
    public void setUp() throws Exception {
        App.closeSocket();
        server = App.server();
        App.workManager();
        // the device's id, which the app sends with its messages to know its own echo
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "maya-phone");
    }

    /**
     * A test's socket client is static in WebSocketManager and would otherwise stay connected into
     * the next test.
     */
    @After
    public void tearDown() throws Exception {
        App.closeSocket();
    }

    /**
     * Another device of a user on the replacement's socket (subscribed with a token of the user), playing
     * what that user's app sends: a message, its delivery and read receipts.
     */
    private final class Peer extends WebSocketClient {
        /**
         * The user this peer connects and subscribes as; it also forms its token "peer-" + userId.
         */
        final String userId;
        /**
         * onMessage appends on the socket client's thread while the test thread iterates in its
         * waits, so a copy-on-write list keeps that iteration free of concurrent-modification
         * errors.
         */
        final List<JsonNode> got = new CopyOnWriteArrayList<>();

        /**
         * Construction order matters. The token must be in the server's data before connecting,
         * because the subscribe POST in onMessage authenticates with it. connectBlocking only
         * completes the handshake, and the user counts as connected only after that subscription,
         * hence the last wait.
         */
        Peer(String userId) throws Exception {
            super(URI.create("wss://rtmserver.workspace.example/connection?apiKey=socket-key-local"));
            this.userId = userId;
            server.data.with("tokens").putObject("peer-" + userId).put("userId", userId);
            connectBlocking();
            App.await("the peer's socket", () -> RealtimeSocket.get().connected(userId));
        }

        /**
         * Every message is recorded in got, including the server's own. A "server-connect" message
         * carries the socketId that the subscribe POST needs.
         */
        @Override
        public void onMessage(String text) {
            try {
                JsonNode m = ReplacementServer.JSON.readTree(text);
                got.add(m);
                if ("server-connect".equals(m.path("type").asText())) {
                    HttpURLConnection post = (HttpURLConnection) new URL("https://rtm.workspace.example/api/rtm/v1/subscribe/"
                            + m.path("data").path("socketId").asText()).openConnection();
                    post.setRequestMethod("POST");
                    post.setRequestProperty("Authorization", "Bearer peer-" + userId);
                    // Reading the response code sends the POST and waits for the server's answer.
                    post.getResponseCode();
                }
            } catch (Exception e) {
                // Wrapped because onMessage cannot throw checked exceptions.
                throw new IllegalStateException(e);
            }
        }

        /** The first message of that kind (data.type) the peer got, waiting for it. */
        JsonNode awaitKind(String kind) throws Exception {
            // A one-element array lets the lambda hand a match back out. The wait returns as soon
            // as a scan of the received messages finds any message whose data.type equals the
            // kind.
            JsonNode[] found = {null};
            App.await(kind + " at the peer", () -> {
                for (JsonNode m : got) if (kind.equals(m.path("data").path("type").asText())) found[0] = m;
                return found[0] != null;
            });
            return found[0];
        }

        /** Sends an envelope of the kind about message msgId to the user, in the app's form. */
        void say(String kind, String to, String msgId, String content) {
            // Shorthand for a plain chat message whose msg holds only the content text.
            say(kind, to, msgId, "chat", ReplacementServer.JSON.createObjectNode().put("content", content));
        }

        /**
         * Builds the envelope the app reads: an outer "message" on the recipient's user channel in
         * ACC1, and meta.id set to msgId + kind, so that the delivery and read receipts of one
         * message get distinct ids. needServerAck asks the server to acknowledge. convId is fixed
         * to "U1,U2", the conversation the shown say calls address. The device id "peer" differs
         * from the ANDROID_ID set in setUp, so the app does not take the message for its own echo.
         */
        void say(String kind, String to, String msgId, String msgType, JsonNode msg) {
            ObjectNode m = ReplacementServer.JSON.createObjectNode().put("type", "message").put("channel", "chat/ACC1/user/" + to);
            m.putObject("meta").put("id", msgId + kind).put("needServerAck", true);
            ObjectNode inner = m.putObject("data").put("type", kind).putObject("data").put("msgId", msgId).put("msgType", msgType)
                    .put("time", System.currentTimeMillis()).put("convType", "direct").put("convId", "U1,U2").put("count", "0").put("stop", false);
            inner.set("msg", msg);
            inner.putObject("device").put("id", "peer").put("type", "web");
            // Sent from the test thread on the peer's open connection.
            send(m.toString());
        }

        /** Uploads an image as the user's app does; gives back the file the server keeps. */
        JsonNode upload(String name, byte[] content) throws Exception {
            // The upload goes over plain HTTP with the peer's bearer token, as the user's app
            // would send it, not over the socket.
            HttpURLConnection post = (HttpURLConnection) new URL("https://api.workspace.example/api/v1/file/upload/url").openConnection();
            post.setRequestMethod("POST");
            post.setDoOutput(true);
            post.setRequestProperty("Authorization", "Bearer peer-" + userId);
            // The boundary "b" must match the literal "--b" and "--b--" delimiters written below;
            // the body holds one part, named "file", with the given file name.
            post.setRequestProperty("Content-Type", "multipart/form-data; boundary=b");
            try (java.io.OutputStream out = post.getOutputStream()) {
                out.write(("--b\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + name + "\"\r\nContent-Type: image/png\r\n\r\n").getBytes());
                out.write(content);
                out.write("\r\n--b--\r\n".getBytes());
            }
            // The reply's data node is the file record the server keeps; callers pass it unchanged
            // as the msg of a file-transfer message.
            return ReplacementServer.JSON.readTree(post.getInputStream()).path("data");
        }

        /**
         * WebSocketClient declares these callbacks abstract; the peer needs no action on open,
         * close or error, because the tests only read got.
         */
        @Override
        public void onOpen(ServerHandshake handshake) {
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
        }

        @Override
        public void onError(Exception e) {
        }
    }

    /** Maya's conversation of that name, opened from home's Chat tab. */
    private static ChatActivity openChat(String name) throws Exception {
        // Each call signs in and goes through a full first sync; opening a second chat from the
        // same home needs the overload below.
        return openChat(App.home("maya@harbourbakery.example", "Sourdough#1"), name);
    }

    private static ChatActivity openChat(Activity home, String name) throws Exception {
        // Messages typed in the chat go over U1's socket, so the list is not used before that
        // socket is connected.
        App.await("Maya's socket", () -> RealtimeSocket.get().connected("U1"));
        ListView list = home.findViewById(R.id.chat_tab_list);
        App.await("the conversations", () -> list.getAdapter() != null && list.getCount() > 0);
        int position = -1;
        // Matches on String.valueOf of each adapter item, so the items' string form must be the
        // conversation name. If no item matches, position stays -1.
        for (int i = 0; i < list.getCount(); i++) if (name.equals(String.valueOf(list.getItemAtPosition(i)))) position = i;
        while (shadowOf(home).getNextStartedActivity() != null) ;
        list.performItemClick(null, position, 0);
        ChatActivity chat = (ChatActivity) App.launch(shadowOf(home).getNextStartedActivity());
        // The chat is ready either when its empty view shows or when it has loaded messages.
        App.await("the conversation's messages", () -> chat.findViewById(R.id.chat_empty_view).getVisibility() == android.view.View.VISIBLE
                || !chat.messages.isEmpty());
        return chat;
    }

    /**
     * Index 0 of messages is the newest entry, so the wait ends once the typed text is at the top.
     */
    private static void type(ChatActivity chat, String text) throws Exception {
        ((android.widget.EditText) chat.findViewById(R.id.chat_message_input)).setText(text);
        chat.findViewById(R.id.chat_send_button).performClick();
        App.await("the message shown", () -> !chat.messages.isEmpty() && text.equals(chat.messages.get(0).getMessage()));
    }

    /** Long-presses the message at position and picks the action of that label. */
    private static void act(ChatActivity chat, int position, String label) throws Exception {
        // The row's holder exists only after layout, so it is waited for before the long press
        // that opens the action list.
        App.await("the row", () -> ((androidx.recyclerview.widget.RecyclerView) chat.findViewById(R.id.chat_message_list))
                .findViewHolderForAdapterPosition(position) != null);
        ((androidx.recyclerview.widget.RecyclerView) chat.findViewById(R.id.chat_message_list))
                .findViewHolderForAdapterPosition(position).itemView.performLongClick();
        // The long press is expected to show an AlertDialog whose list items are the action
        // labels; the item matching the label exactly is clicked.
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getCount(); i++) {
            if (label.equals(String.valueOf(items.getItemAtPosition(i)))) items.performItemClick(null, i, 0);
        }
        // The condition is true at once, so this only runs App.await's final idle of the main
        // looper, letting work posted by the picked action run.
        App.await("the action", () -> true);
    }

    /**
     * Turns each message U1 sent over the socket into "type/data.type". A message without
     * data.type gives an empty second half, as in "server-fetchpresencebyids/".
     */
    private List<String> sentKinds(String userId) {
        List<String> kinds = new ArrayList<>();
        for (JsonNode m : RealtimeSocket.get().sent(userId)) kinds.add(m.path("type").asText() + "/" + m.path("data").path("type").asText());
        return kinds;
    }

    @Test
    public void homeConnectsTheSocketAndWhatTheAppSendsReachesTheReplacement() throws Exception {
        App.home("maya@harbourbakery.example", "Sourdough#1");
        App.await("Maya's socket", () -> RealtimeSocket.get().connected("U1"));
        // The presence request is one of the messages home sends once its socket is up.
        App.await("her presence request", () -> sentKinds("U1").contains("server-fetchpresencebyids/"));
        // Signing in and opening home subscribes to the socket exactly once.
        assertEquals(1, server.received("rtm.subscribe").size());
    }

    @Test
    public void twoUsersExchangeAMessageWithSentDeliveredAndReadTicks() throws Exception {
        Peer omar = new Peer("U2");
        ChatActivity chat = openChat("Omar Haddad");
        type(chat, "Rye for Saturday?");
        // The peer receives what the app sent over the socket; the envelope also names the sender
        // as U1.
        JsonNode got = omar.awaitKind("chat");
        assertEquals("Rye for Saturday?", got.at("/data/data/msg/content").asText());
        assertEquals("U1", got.at("/userInfo/userId").asText());
        // The ticks move from "sent" to "delivery" to "read" only as the peer returns receipts
        // naming the app's own msgId.
        App.await("the sent tick", () -> "sent".equals(chat.messages.get(0).getDeliveryStatus()));
        String id = got.at("/data/data/msgId").asText();
        omar.say("delivery", "U1", id, "");
        App.await("the delivered tick", () -> "delivery".equals(chat.messages.get(0).getDeliveryStatus()));
        omar.say("read", "U1", id, "");
        App.await("the read tick", () -> "read".equals(chat.messages.get(0).getDeliveryStatus()));

        omar.say("typing", "U1", "t-omar-1", "");
        // The subtitle shows "typing…" after the peer's typing event; contentEquals works with
        // whatever CharSequence the view holds.
        App.await("Omar typing", () -> "typing…".contentEquals(((android.widget.TextView) chat.findViewById(R.id.chat_subtitle)).getText()));
        omar.say("chat", "U1", "m-omar-1", "Two loaves, please");
        App.await("Omar's answer", () -> "Two loaves, please".equals(chat.messages.get(0).getMessage()));
        // Receiving the peer's message makes the app send a delivery receipt for m-omar-1 back
        // over the socket.
        assertEquals("m-omar-1", omar.awaitKind("delivery").at("/data/data/msgId").asText());
        omar.close();
    }

    @Test
    public void anOwnMessageIsEditedAndTheOtherSideGetsTheEdit() throws Exception {
        Peer omar = new Peer("U2");
        ChatActivity chat = openChat("Omar Haddad");
        type(chat, "Rye for Saturday?");
        String id = omar.awaitKind("chat").at("/data/data/msgId").asText();
        act(chat, 0, "Edit");
        type(chat, "Rye for Sunday?");
        // The edit reaches the peer as a message with msg.edited true.
        App.await("the edit at Omar's", () -> omar.got.stream().anyMatch(m -> m.at("/data/data/msg/edited").asBoolean()));
        JsonNode edit = omar.got.stream().filter(m -> m.at("/data/data/msg/edited").asBoolean()).findFirst().get();
        // It carries the original msgId, and the screen still holds one message, so the edit
        // replaced the message rather than adding a second one.
        assertEquals(id, edit.at("/data/data/msgId").asText());
        assertEquals("Rye for Sunday?", edit.at("/data/data/msg/content").asText());
        assertEquals(1, chat.messages.size());
        omar.close();
    }

    @Test
    public void anOwnMessageIsDeletedForBothSides() throws Exception {
        Peer omar = new Peer("U2");
        ChatActivity chat = openChat("Omar Haddad");
        type(chat, "Wrong chat, sorry");
        String id = omar.awaitKind("chat").at("/data/data/msgId").asText();
        act(chat, 0, "Delete");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.await("the message gone", chat.messages::isEmpty);
        assertEquals(id, omar.awaitKind("deleted").at("/data/data/msgId").asText());
        omar.close();
    }

    @Test
    public void aReplyNamesTheMessageItAnswers() throws Exception {
        Peer omar = new Peer("U2");
        ChatActivity chat = openChat("Omar Haddad");
        omar.say("chat", "U1", "m-omar-2", "Oven at six?");
        App.await("Omar's message", () -> !chat.messages.isEmpty());
        act(chat, 0, "Reply");
        type(chat, "Yes, at six");
        JsonNode reply = omar.awaitKind("chat");
        assertEquals("Yes, at six", reply.at("/data/data/msg/content").asText());
        // The reply's msg.repliedFor carries the msgId of the message it answers.
        assertEquals("m-omar-2", reply.at("/data/data/msg/repliedFor/msgId").asText());
        omar.close();
    }

    @Test
    public void aPinnedMessageIsPinnedForTheOtherSideToo() throws Exception {
        Peer omar = new Peer("U2");
        ChatActivity chat = openChat("Omar Haddad");
        type(chat, "Flour order: 20 kg");
        String id = omar.awaitKind("chat").at("/data/data/msgId").asText();
        act(chat, 0, "Pin");
        App.await("the pinned message", () -> chat.messages.get(0).isPinnedMessage());
        assertEquals(id, omar.awaitKind("pin").at("/data/data/msgId").asText());
        // Pinning is also stored on the server, in chatState under the message's id.
        assertTrue(server.data.at("/chatState/" + id + "/pinned").asBoolean());
        omar.close();
    }

    @Test
    public void theSocketReconnectsAfterTheReplacementDropsIt() throws Exception {
        App.home("maya@harbourbakery.example", "Sourdough#1");
        App.await("Maya's socket", () -> RealtimeSocket.get().connected("U1"));
        // The subscription count before the drop is the baseline; the app's reconnect shows up as
        // a new rtm.subscribe request.
        int subscriptions = server.received("rtm.subscribe").size();
        RealtimeSocket.get().drop("U1");
        // Either condition ends the wait: the app may notice the drop and resubscribe before the
        // test ever sees connected false.
        App.await("the drop seen", () -> !WebSocketManager.connected || server.received("rtm.subscribe").size() > subscriptions);
        App.await("a new subscription", () -> server.received("rtm.subscribe").size() > subscriptions && RealtimeSocket.get().connected("U1"));
    }

    @Test
    public void aChatFromTheSocketNotifiesWhenNoPreferenceIsKnown() throws Exception {
        // The notification-preference request fails, so the app has no preference when the chat
        // arrives.
        server.failing.add("pref.notification");
        // The peer connects before home, so its message below goes to a user already signed in.
        Peer omar = new Peer("U2");
        App.home("maya@harbourbakery.example", "Sourdough#1");
        App.await("Maya's socket", () -> RealtimeSocket.get().connected("U1"));
        omar.say("chat", "U1", "m-omar-3", "Delivery is here");
        Application app = RuntimeEnvironment.getApplication();
        App.await("the notification", () -> !shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
        // With the preference request failing, the app stores no global_settings and still
        // notifies.
        assertFalse(app.getSharedPreferences(app.getPackageName(), 0).contains("global_settings"));
        omar.close();
    }

    /** Picks the files in the system's picker the attach icon opens (several at once through ClipData). */
    private static void pick(ChatActivity chat, java.io.File file, java.io.File... more) {
        // The attach icon starts the picker for a result; receiveResult below hands the chosen
        // files to the chat screen as the picker's answer.
        chat.findViewById(R.id.chat_attach_icon).performClick();
        android.content.Intent picker = shadowOf(chat).getNextStartedActivityForResult().intent;
        android.content.Intent result = new android.content.Intent().setData(android.net.Uri.fromFile(file));
        if (more.length > 0) {
            // Only the first extra file goes into ClipData; the first file always travels as the
            // result's data URI.
            result.setClipData(android.content.ClipData.newRawUri("files", android.net.Uri.fromFile(more[0])));
        }
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, result);
    }

    private static java.io.File image() throws Exception {
        // The file always has the same name and path in the cache directory, so two calls yield
        // the same file, which the duplicate-pick test relies on.
        java.io.File file = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "loaves.png");
        java.nio.file.Files.write(file.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 0, 0, 0});
        return file;
    }

    /** Runs the upload the chat screen started, as the system would. */
    private static void runUpload() {
        android.content.Intent upload;
        // Skips any services started before the upload, for example by sign-in or sync, until the
        // FileUploaderService start is found.
        do upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (!com.dalsanix.anywhereworks.service.FileUploaderService.class.getName().equals(upload.getComponent().getClassName()));
        // The service is run by hand, as the system would run it; the chat screen only starts it.
        org.robolectric.Robolectric.buildService(com.dalsanix.anywhereworks.service.FileUploaderService.class, upload).create().startCommand(0, 1);
    }

    @Test
    public void anAttachedImageIsUploadedAndSentAsAFileMessage() throws Exception {
        Peer omar = new Peer("U2");
        ChatActivity chat = openChat("Omar Haddad");
        pick(chat, image());
        chat.findViewById(R.id.chat_send_button).performClick();
        // The chat shows a placeholder as soon as send is tapped, before any upload runs.
        App.await("the placeholder", () -> !chat.messages.isEmpty());
        runUpload();
        JsonNode file = omar.awaitKind("chat");
        assertEquals("file-transfer", file.at("/data/data/msgType").asText());
        assertEquals("loaves.png", file.at("/data/data/msg/fileName").asText());
        // The server stores the uploaded file under the picked file's name.
        assertEquals("loaves.png", server.data.at("/files/0/fileName").asText());
        // Once sent, the newest entry on the screen carries the msgId that the peer received.
        App.await("the sent file", () -> file.at("/data/data/msgId").asText().equals(chat.messages.get(0).getMessageID()));
        omar.close();
    }

    @Test
    public void twoFilesSentTogetherBothEndSentOnTheSendersScreen() throws Exception {
        Peer omar = new Peer("U2");
        ChatActivity chat = openChat("Omar Haddad");
        java.io.File prices = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "prices.pdf");
        java.nio.file.Files.write(prices.toPath(), "%PDF-1.4\n%%EOF\n".getBytes());
        pick(chat, image(), prices);
        ((android.widget.EditText) chat.findViewById(R.id.chat_message_input)).setText("Loaves and prices");
        chat.findViewById(R.id.chat_send_button).performClick();
        // The send is expected to add three entries before any upload runs.
        App.await("the placeholders", () -> chat.messages.size() == 3);
        runUpload();
        App.await("both files at Omar", () -> omar.got.stream().filter(m -> "file-transfer".equals(m.at("/data/data/msgType").asText())).count() == 2);
        // Every file-transfer entry on the sender's screen must reach "sent", not only the first
        // one.
        App.await("both files sent", () -> chat.messages.stream().filter(m -> "file-transfer".equals(m.getType()))
                .allMatch(m -> "sent".equals(m.getDeliveryStatus())));
        omar.close();
    }

    @Test
    public void theSameImagePickedTwiceIsRefused() throws Exception {
        ChatActivity chat = openChat("Omar Haddad");
        java.io.File file = image();
        pick(chat, file);
        pick(chat, file);
        // The expected toast text includes its trailing space exactly as the app shows it.
        assertEquals("This image is selected already ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aReminderPushShowsAndItsCancelRemovesIt() throws Exception {
        App.home("maya@harbourbakery.example", "Sourdough#1");
        // The reminder push is a JSON string under the "data" key; its meta names the reminder,
        // the conversation U1,U2 and the message the reminder is on.
        String push = "{\"type\":\"reminder\",\"title\":\"Reminder\",\"body\":\"Order flour\",\"meta\":{\"reminderId\":\"R1\","
                + "\"context\":\"user\",\"contextId\":\"U1,U2\",\"reminder\":{\"time\":1,\"note\":\"before noon\","
                + "\"meta\":{\"data\":{\"msgType\":\"chat\",\"msg\":\"Flour order: 20 kg\",\"senderId\":\"U2\",\"status\":\"SENT\"}}}}}";
        org.robolectric.Robolectric.buildService(AWFirebaseMessagingService.class).create().get()
                .onMessageReceived(new com.google.firebase.messaging.RemoteMessage.Builder("app@fcm").addData("data", push).build());
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        App.await("the reminder", () -> !shadowOf(manager).getAllNotifications().isEmpty());
        android.app.Notification shown = shadowOf(manager).getAllNotifications().get(0);
        // The reminder notification's first action is labelled CANCEL.
        assertEquals("CANCEL", String.valueOf(shown.actions[0].title));
        android.content.Intent cancel = shadowOf(shown.actions[0].actionIntent).getSavedIntent();
        // The action's saved Intent is delivered straight to the receiver, as the system would
        // deliver the PendingIntent, and the reminder's notification is removed.
        new com.dalsanix.anywhereworks.receiver.RemainderNotificationReceiver().onReceive(app, cancel);
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }

    @Test
    public void aMessageIsForwardedToTwoContacts() throws Exception {
        // Both peers connect before home opens, so each is subscribed when the forward is sent.
        Peer lena = new Peer("U3"), noor = new Peer("U9");
        ChatActivity chat = openChat("Omar Haddad");
        type(chat, "Flour order: 20 kg");
        act(chat, 0, "Forward");
        app.reminder.sheet.ShareChatMessageSheet sheet = (app.reminder.sheet.ShareChatMessageSheet)
                chat.getSupportFragmentManager().findFragmentByTag("share_message");
        App.await("the people to share with", () -> !sheet.getAllEntities().isEmpty());
        for (int i = 0; i < sheet.getAllEntities().size(); i++) {
            String name = sheet.getAllEntities().get(i).getName();
            if ("Lena Petrova".equals(name) || "Noor Aziz".equals(name)) sheet.toggleSelection(i);
        }
        sheet.requireView().findViewById(R.id.share_button).performClick();
        assertEquals("Flour order: 20 kg", lena.awaitKind("chat").at("/data/data/msg/content").asText());
        assertEquals("Flour order: 20 kg", noor.awaitKind("chat").at("/data/data/msg/content").asText());
        // The peer already holds the chat, so this second wait returns at once; the forward is
        // sent with U1 as sender.
        assertEquals("U1", noor.awaitKind("chat").at("/userInfo/userId").asText());
        lena.close();
        noor.close();
    }

    @Test
    public void theForwardAndRemindersSheetsOutliveATurnOfTheScreen() throws Exception {
        Peer lena = new Peer("U3");
        // A second ChatActivity is built under its own controller from the first chat's intent, so
        // that recreate() can turn it later.
        org.robolectric.android.controller.ActivityController<ChatActivity> turned =
                org.robolectric.Robolectric.buildActivity(ChatActivity.class, openChat("Omar Haddad").getIntent()).setup();
        ChatActivity chat = turned.get();
        type(chat, "Flour order: 20 kg");
        act(chat, 0, "Forward");
        chat.findViewById(R.id.chat_reminders_button).performClick();
        // Opening the reminders sheet asks the server for the reminder list once.
        App.await("the reminders asked for", () -> server.received("reminder.list").size() == 1);
        // recreate gives a new activity; the fragment manager must be read from it, not from the
        // old chat.
        androidx.fragment.app.FragmentManager fragments = turned.recreate().get().getSupportFragmentManager();
        App.await("both sheets back", () -> fragments.findFragmentByTag("reminders") != null && fragments.findFragmentByTag("reminders").getView() != null
                && fragments.findFragmentByTag("share_message") != null && fragments.findFragmentByTag("share_message").getView() != null);
        // The restored reminders sheet asks for the list again, so the request count becomes 2.
        App.await("the reminders asked for again", () -> server.received("reminder.list").size() == 2);
        app.reminder.sheet.ShareChatMessageSheet sheet = (app.reminder.sheet.ShareChatMessageSheet) fragments.findFragmentByTag("share_message");
        App.await("the people to share with", () -> !sheet.getAllEntities().isEmpty());
        for (int i = 0; i < sheet.getAllEntities().size(); i++) {
            if ("Lena Petrova".equals(sheet.getAllEntities().get(i).getName())) sheet.toggleSelection(i);
        }
        sheet.requireView().findViewById(R.id.share_button).performClick();
        assertEquals("Flour order: 20 kg", lena.awaitKind("chat").at("/data/data/msg/content").asText());
        lena.close();
    }

    @Test
    public void anImageSharedFromAnotherAppIsSentToThePickedTeammate() throws Exception {
        Peer omar = new Peer("U2");
        App.home("maya@harbourbakery.example", "Sourdough#1");
        App.await("Maya's socket", () -> RealtimeSocket.get().connected("U1"));
        // The ACTION_SEND intent with EXTRA_STREAM is what another app's share would deliver to
        // NativeShareActivity.
        Activity target = App.launch(new android.content.Intent(android.content.Intent.ACTION_SEND).setType("image/png")
                .putExtra(android.content.Intent.EXTRA_STREAM, android.net.Uri.fromFile(image()))
                .setClassName(RuntimeEnvironment.getApplication(), com.dalsanix.anywhereworks.activity.NativeShareActivity.class.getName()));
        ListView people = target.findViewById(R.id.native_share_contacts);
        for (int i = 0; i < people.getCount(); i++) {
            if ("Omar Haddad".equals(String.valueOf(people.getItemAtPosition(i)))) people.performItemClick(null, i, 0);
        }
        target.findViewById(R.id.native_share_send).performClick();
        // NativeShareActivity opens the chat with the shared image attached; the send and upload
        // below then behave as for a picked image.
        ChatActivity chat = (ChatActivity) App.launch(shadowOf(target).getNextStartedActivity());
        chat.findViewById(R.id.chat_send_button).performClick();
        App.await("the placeholder", () -> !chat.messages.isEmpty());
        runUpload();
        assertEquals("loaves.png", omar.awaitKind("chat").at("/data/data/msg/fileName").asText());
        omar.close();
    }

    @Test
    public void aNewPushTokenIsSavedAndRegisteredForChat() throws Exception {
        App.home("maya@harbourbakery.example", "Sourdough#1");
        // The service is created and its token callback called directly, with no push service
        // involved.
        org.robolectric.Robolectric.buildService(AWFirebaseMessagingService.class).create().get().onNewToken("fcm-token-2");
        Application app = RuntimeEnvironment.getApplication();
        App.await("the token saved", () -> "fcm-token-2".equals(app.getSharedPreferences(app.getPackageName(), 0).getString("firebase_token", "")));
        // The server's devices record for the new token belongs to U1, so the token was registered
        // for chat as well as saved.
        JsonNode device = server.findBy("devices", "token", "fcm-token-2");
        assertEquals("U1", device.path("userId").asText());
    }

    /** Sets a reminder with the note on the newest message (sent already), from its Reminder action. */
    private static void remind(ChatActivity chat, String note) throws Exception {
        App.await("the sent message", () -> "sent".equals(chat.messages.get(0).getDeliveryStatus()));
        act(chat, 0, "Reminder");
        // The sheet appears as a fragment after the action, so reminderSheet waits for it.
        android.view.View sheet = reminderSheet(chat).requireView();
        ((android.widget.EditText) sheet.findViewById(R.id.reminder_note)).setText(note);
        sheet.findViewById(R.id.reminder_set).performClick();
    }

    /**
     * Polls the fragment list until an added ReminderFragment is present and returns that
     * fragment.
     */
    private static app.ui.ReminderFragment reminderSheet(ChatActivity chat) throws Exception {
        app.ui.ReminderFragment[] found = {null};
        App.await("the reminder sheet", () -> {
            for (androidx.fragment.app.Fragment f : chat.getSupportFragmentManager().getFragments()) {
                if (f instanceof app.ui.ReminderFragment && f.isAdded()) found[0] = (app.ui.ReminderFragment) f;
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void aReminderSetOnAMessageIsStoredAndMarksTheMessage() throws Exception {
        ChatActivity chat = openChat("Omar Haddad");
        type(chat, "Flour order: 20 kg");
        remind(chat, "Call the mill");
        // Also waits until the server's reminder id shows up in the message meta, which means the
        // app has applied the server's answer.
        App.await("the reminder on the message", () -> chat.messages.get(0).isReminderMessage()
                && String.valueOf(chat.messages.get(0).getMessageMeta()).contains(server.data.at("/reminders/0/id").asText()));
        JsonNode reminder = server.data.at("/reminders/0");
        assertEquals("Call the mill", reminder.path("note").asText());
        // The reminder refers back to the message through meta.ref.typeId, and its eventId matches
        // the scheduled event the server created.
        assertEquals(chat.messages.get(0).getMessageID(), reminder.at("/meta/ref/typeId").asText());
        assertEquals(reminder.path("eventId").asText(), server.data.at("/scheduleEvents/0/id").asText());
    }

    @Test
    public void aReminderOnOnesOwnMessageAfterOneOnAColleaguesIsKeptOnThatMessage() throws Exception {
        Peer omar = new Peer("U2");
        ChatActivity chat = openChat("Omar Haddad");
        omar.say("chat", "U1", "m-omar-5", "Rye arrives Tuesday");
        App.await("Omar's message", () -> !chat.messages.isEmpty());
        act(chat, 0, "Reminder");
        android.view.View sheet = reminderSheet(chat).requireView();
        ((android.widget.EditText) sheet.findViewById(R.id.reminder_note)).setText("Check the rye");
        sheet.findViewById(R.id.reminder_set).performClick();
        // The wait also requires the first sheet to be gone, so reminderSheet in the next remind
        // call cannot return the old sheet.
        App.await("the reminder on Omar's message", () -> chat.messages.get(0).isReminderMessage()
                && chat.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof app.ui.ReminderFragment));
        type(chat, "Butter too");
        remind(chat, "Order butter");
        // Two reminders on the server, and the newest message, the user's own, carries the second
        // note in its meta.
        App.await("the reminder on the own message", () -> server.data.at("/reminders").size() == 2
                && chat.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof app.ui.ReminderFragment)
                && chat.messages.get(0).isReminderMessage() && String.valueOf(chat.messages.get(0).getMessageMeta()).contains("Order butter"));
        omar.close();
    }

    @Test
    public void aReminderEditedFromItsMessageIsListedAndDoneRemovesIt() throws Exception {
        ChatActivity chat = openChat("Omar Haddad");
        type(chat, "Flour order: 20 kg");
        remind(chat, "Call the mill");
        // PENDING in the meta and the closed sheet mean the first reminder is complete, so the
        // next Reminder action opens it for editing.
        App.await("the reminder on the message", () -> String.valueOf(chat.messages.get(0).getMessageMeta()).contains("PENDING")
                && chat.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof app.ui.ReminderFragment));
        act(chat, 0, "Reminder");
        android.view.View sheet = reminderSheet(chat).requireView();
        // A message that already has a reminder opens the sheet titled "Edit reminder".
        assertEquals("Edit reminder", ((android.widget.TextView) sheet.findViewById(R.id.reminder_title)).getText().toString());
        ((android.widget.EditText) sheet.findViewById(R.id.reminder_note)).setText("Call the mill at nine");
        sheet.findViewById(R.id.reminder_set).performClick();
        // Saving the edit shows the chat's reminder banner; the server's stored note is then the
        // edited one.
        App.await("the reminder in the banner", () -> chat.findViewById(R.id.chat_reminder_layout).getVisibility() == android.view.View.VISIBLE);
        assertEquals("Call the mill at nine", server.data.at("/reminders/0/note").asText());
        chat.findViewById(R.id.chat_reminder_done).performClick();
        App.await("the banner closed", () -> chat.findViewById(R.id.chat_reminder_layout).getVisibility() == android.view.View.GONE);
        // Done deletes the reminder on the server and hides the banner; the message's reminder
        // mark then clears.
        assertTrue(server.data.at("/reminders").isEmpty());
        App.await("the message no longer a reminder", () -> !chat.messages.get(0).isReminderMessage());
    }

    @Test
    public void aDueReminderComesOverTheSocketAsANotification() throws Exception {
        ChatActivity chat = openChat("Omar Haddad");
        type(chat, "Flour order: 20 kg");
        remind(chat, "Call the mill");
        App.await("the reminder on the message", () -> chat.messages.get(0).isReminderMessage() && String.valueOf(chat.messages.get(0).getMessageMeta()).contains("PENDING"));
        // fireDue is given the largest long value; afterwards the test expects the notification
        // and an empty scheduleEvents.
        replacement.InboxDetailApi.fireDue(server, Long.MAX_VALUE);
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        App.await("the reminder shown", () -> !shadowOf(manager).getAllNotifications().isEmpty());
        android.os.Bundle shown = shadowOf(manager).getAllNotifications().get(0).extras;
        // The title joins "Reminder - " with the other person's first name.
        assertEquals("Reminder - Omar", String.valueOf(shown.get(android.app.Notification.EXTRA_TITLE)));
        assertTrue(server.data.at("/scheduleEvents").isEmpty());
    }

    @Test
    public void aSentMessagePutsItsConversationFirstInTheRecentsAndAPushOfAnUnlistedOneKeepsThem() throws Exception {
        Activity home = App.home("maya@harbourbakery.example", "Sourdough#1");
        // The chat opens from the same home whose recents list is checked below.
        ChatActivity chat = openChat(home, "Noor Aziz");
        type(chat, "Invoices are in");
        ListView list = home.findViewById(R.id.chat_tab_list);
        App.await("Noor first in the recents", () -> "Noor Aziz".equals(String.valueOf(list.getItemAtPosition(0))));
        // a push of Lena's conversation, which the server's recent conversations do not name
        int inits = server.received("rtm.init").size();
        // This push is for the U1,U3 conversation, which the server's recent conversations do not
        // name.
        String push = "{\"type\":\"chat\",\"convId\":\"U1,U3\",\"sender\":\"U3\",\"msgType\":\"chat\",\"msgId\":\"m-lena-1\","
                + "\"chatType\":\"user\",\"msg\":{\"content\":\"Out of rye\"}}";
        org.robolectric.Robolectric.buildService(AWFirebaseMessagingService.class).create().get()
                .onMessageReceived(new com.google.firebase.messaging.RemoteMessage.Builder("app@fcm").addData("data", push).build());
        boolean[] handled = {false};
        // SERIAL_EXECUTOR runs its tasks one at a time in order, so once this marker task has run,
        // any work the push queued before it on that executor has finished too.
        android.os.AsyncTask.SERIAL_EXECUTOR.execute(() -> handled[0] = true);
        App.await("the push's recents", () -> handled[0]);
        // The push made the app fetch its conversations again with rtm.init.
        assertTrue(server.received("rtm.init").size() > inits);
        Application app = RuntimeEnvironment.getApplication();
        // The stored recents still hold U9, so handling the push kept the earlier conversations.
        assertTrue(app.getSharedPreferences(app.getPackageName(), 0).getString("recent_users", "").contains("\"U9\""));
    }

    @Test
    public void theRemindersButtonListsTheChatsRemindersAndADeleteRemovesOne() throws Exception {
        ChatActivity chat = openChat("Omar Haddad");
        type(chat, "Flour order: 20 kg");
        remind(chat, "Call the mill");
        App.await("the reminder on the message", () -> String.valueOf(chat.messages.get(0).getMessageMeta()).contains("PENDING"));
        chat.findViewById(R.id.chat_reminders_button).performClick();
        androidx.fragment.app.FragmentManager fragments = chat.getSupportFragmentManager();
        // The reminders button adds a sheet under the tag "reminders"; its list is read only after
        // its view exists.
        App.await("the reminders sheet", () -> fragments.findFragmentByTag("reminders") != null && fragments.findFragmentByTag("reminders").getView() != null);
        androidx.recyclerview.widget.RecyclerView list = fragments.findFragmentByTag("reminders").requireView().findViewById(R.id.reminder_list_rv);
        App.await("the chat's reminders", () -> list.getAdapter().getItemCount() == 1 && list.findViewHolderForAdapterPosition(0) != null);
        android.view.View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Call the mill", ((android.widget.TextView) row.findViewById(android.R.id.text1)).getText().toString());
        row.performClick();
        // Tapping the row opens a dialog whose remove item deletes the reminder both from the list
        // and from the server.
        ShadowDialog.getLatestDialog().findViewById(R.id.reminder_remove_tv).performClick();
        App.await("the reminder deleted", () -> list.getAdapter().getItemCount() == 0);
        assertTrue(server.data.at("/reminders").isEmpty());
    }

    @Test
    public void aReceivedImageOpensInTheImageViewerAndItsDownloadGetsTheUploadedBytes() throws Exception {
        Peer omar = new Peer("U2");
        ChatActivity chat = openChat("Omar Haddad");
        byte[] png = java.nio.file.Files.readAllBytes(image().toPath());
        // The peer uploads the bytes first and sends the server's file record as a file-transfer
        // message, as the user's app would.
        omar.say("chat", "U1", "m-omar-4", "file-transfer", omar.upload("loaves.png", png));
        App.await("Omar's image", () -> !chat.messages.isEmpty());
        androidx.recyclerview.widget.RecyclerView rows = chat.findViewById(R.id.chat_message_list);
        App.await("its row", () -> rows.findViewHolderForAdapterPosition(0) != null);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Tapping an image row starts ImageDetailActivity.
        android.content.Intent open = shadowOf(chat).getNextStartedActivity();
        assertEquals(com.dalsanix.anywhereworks.activity.ImageDetailActivity.class.getName(), open.getComponent().getClassName());
        Activity viewer = App.launch(open);
        viewer.findViewById(R.id.download_button).performClick();
        android.app.DownloadManager downloads = viewer.getSystemService(android.app.DownloadManager.class);
        // The download is enqueued with DownloadManager; the newest request holds the URI and
        // headers the app set.
        org.robolectric.shadows.ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(downloads)
                .getRequest(shadowOf(downloads).getRequestCount() - 1));
        HttpURLConnection get = (HttpURLConnection) new URL(request.getUri().toString()).openConnection();
        for (android.util.Pair<String, String> header : request.getRequestHeaders()) get.setRequestProperty(header.first, header.second);
        // Fetching that URI with the request's own headers must return exactly the uploaded bytes.
        org.junit.Assert.assertArrayEquals(png, get.getInputStream().readAllBytes());
        omar.close();
    }
}
