// Part of the replacement server (ReplacementServer): the product's realtime socket (Endpoints.rtmSocketUrl,
// wss:// on port 443 of its own loopback address) and the subscription that binds a socket to a user
// (AwApiClient.postAction), written for this project from WebSocketManager, ChannelMessageHandler,
// chat.socket.MessageBuilder and PresenceStatusManager.
package replacement;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The socket at replacement.ip with its third byte 1 (127.0.0.N: 127.0.1.N), TLS with the server's key.
 * A connection needs the Remote Config WEBSOCKET_API_KEY as apiKey; it gets {type: server-connect,
 * data: {socketId}} and belongs to the user whose token then posts that id to the subscribe endpoint
 * (data "rtmSockets": socketId to user id; it is reset with the data, so older sockets fall silent).
 * What a subscribed connection sends is kept in data "socketLog" ({userId, message}); a message with
 * meta.needServerAck gets {type: server-ack, data: {id}}. A "message" on chat/&lt;acct&gt;/user/&lt;id&gt;
 * (or user/customer/&lt;id&gt;) goes to that user, on chat/&lt;acct&gt;/stream/&lt;id&gt; to the stream's
 * members, each time with userInfo {userId, type} of the sender and to the sender's other sockets too.
 * Presence on presence/&lt;acct&gt;/user is kept in data "presence" and goes to the account's users as
 * {type: presence, userInfo, data: {status: {connectionStatus, applicationStatus}}};
 * server-fetchalluserstatus and server-fetchpresencebyids are answered with those of the account.
 */
public final class RealtimeSocket extends WebSocketServer {
    private static RealtimeSocket instance;
    private final ReplacementServer server;
    private final Map<String, WebSocket> sockets = new ConcurrentHashMap<>();

    private RealtimeSocket(ReplacementServer server, InetSocketAddress address) {
        super(address);
        this.server = server;
    }

    /** The socket of this JVM (started with the server). */
    public static RealtimeSocket get() {
        return instance;
    }

    static void register(ReplacementServer server) {
        String ip = System.getProperty("replacement.ip", "127.0.0.1");
        String socketIp = ip.replaceFirst("^(\\d+\\.\\d+)\\.\\d+\\.(\\d+)$", "$1.1.$2");
        instance = new RealtimeSocket(server, new InetSocketAddress(socketIp, 443));
        server.route("rtm.subscribe", "POST", "rtm.workspace.example", "/api/rtm/v1/subscribe/([^/]+)", r -> {
            ObjectNode user = server.userOf(r);
            if (user == null) return ReplacementServer.Reply.error(401, "invalid_token");
            if (!instance.sockets.containsKey(r.group(1))) return ReplacementServer.Reply.error(404, "no_such_socket");
            server.data.with("rtmSockets").put(r.group(1), user.path("id").asText());
            instance.send(r.group(1), ReplacementServer.JSON.createObjectNode().put("type", "server-subscriptionresponse")
                    .set("data", ReplacementServer.JSON.createObjectNode().put("userId", user.path("id").asText())));
            ObjectNode data = ReplacementServer.JSON.createObjectNode();
            data.set("userLocation", user.has("location") ? user.get("location") : ReplacementServer.JSON.createObjectNode());
            return UserApi.ok(data);
        });
        try {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("replacement.keystore", "target/replacement-server.p12"))) {
                keys.load(in, "changeit".toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, "changeit".toCharArray());
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
            instance.setWebSocketFactory(new DefaultSSLWebSocketServerFactory(tls));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        instance.setReuseAddr(true);
        instance.setDaemon(true);
        instance.start();
    }

    /** The messages the user's sockets sent since the data was last reset, oldest first. */
    public List<JsonNode> sent(String userId) {
        List<JsonNode> found = new ArrayList<>();
        synchronized (server) {
            for (JsonNode e : server.array("socketLog")) {
                if (e.path("userId").asText().equals(userId)) found.add(e.path("message"));
            }
        }
        return found;
    }

    /** Whether the user has a subscribed socket open. */
    public boolean connected(String userId) {
        return !socketsOf(userId).isEmpty();
    }

    /** Sends the message to each open socket of the user. */
    public void sendTo(String userId, JsonNode message) {
        for (String socketId : socketsOf(userId)) send(socketId, message);
    }

    /** Closes the user's sockets as a server going away does. */
    public void drop(String userId) {
        for (String socketId : socketsOf(userId)) {
            WebSocket socket = sockets.get(socketId);
            if (socket != null) socket.close(1001, "going away");
        }
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        if (SupportApi.open(server, conn, handshake)) return;
        String key = server.data.path("remoteConfig").path("AndroidCredentials").path("WEBSOCKET_API_KEY").asText();
        if (!handshake.getResourceDescriptor().matches("/connection\\?(.*&)?apiKey=" + java.util.regex.Pattern.quote(key) + "(&.*)?")) {
            conn.close(4001, "invalid apiKey");
            return;
        }
        String socketId = UUID.randomUUID().toString();
        conn.setAttachment(socketId);
        sockets.put(socketId, conn);
        send(socketId, ReplacementServer.JSON.createObjectNode().put("type", "server-connect")
                .set("data", ReplacementServer.JSON.createObjectNode().put("socketId", socketId)));
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        if (conn.getAttachment() != null) sockets.remove((String) conn.getAttachment());
    }

    @Override
    public void onMessage(WebSocket conn, String text) {
        String socketId = conn.getAttachment();
        try {
            JsonNode message = ReplacementServer.JSON.readTree(text);
            synchronized (server) {
                String userId = socketId == null ? "" : server.data.with("rtmSockets").path(socketId).asText();
                if (userId.isEmpty()) return;
                server.array("socketLog").addObject().put("userId", userId).set("message", message);
                if (message.path("meta").path("needServerAck").asBoolean()) {
                    send(socketId, ReplacementServer.JSON.createObjectNode().put("type", "server-ack")
                            .set("data", ReplacementServer.JSON.createObjectNode().put("id", message.path("meta").path("id").asText())));
                }
                ObjectNode user = server.findBy("users", "id", userId);
                String account = user == null ? "" : user.path("accountId").asText();
                switch (message.path("type").asText()) {
                    case "message":
                        relay(socketId, userId, message);
                        break;
                    case "presence":
                        presence(socketId, userId, account, message);
                        break;
                    case "server-fetchalluserstatus":
                        send(socketId, presenceList("server-currentsubscribers", account, null));
                        break;
                    case "server-fetchpresencebyids":
                        send(socketId, presenceList("server-presencebyids", account, message.path("meta").path("userIds")));
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        ex.printStackTrace();
    }

    @Override
    public void onStart() {
    }

    /** A chat message to the others of its conversation and the sender's other sockets. */
    private void relay(String fromSocket, String userId, JsonNode message) {
        List<String> to = conversation(userId, message.path("channel").asText());
        if (to.isEmpty()) return;
        ObjectNode out = ((ObjectNode) message).deepCopy();
        out.remove("meta");
        tell(fromSocket, userId, to, out);
    }

    /** The users of the conversation a message of the sender on the channel belongs to (none for a stream the sender is not in). */
    List<String> conversation(String senderId, String channel) {
        String[] parts = channel.split("/");
        List<String> to = new ArrayList<>();
        if (parts.length < 4 || !"chat".equals(parts[0])) return to;
        if ("stream".equals(parts[2])) {
            ObjectNode stream = server.findBy("streams", "id", parts[3]);
            if (stream == null || !contains(stream.path("members"), senderId)) return to;
            for (JsonNode m : stream.path("members")) to.add(m.asText());
        } else {
            to.add(parts[parts.length - 1]);
            to.add(senderId);
        }
        return to;
    }

    /** Sends the message, with userInfo {userId, type} of the user it comes from, to the users' sockets but one. */
    void tell(String fromSocket, String userId, List<String> to, ObjectNode message) {
        ObjectNode sender = server.findBy("users", "id", userId);
        message.putObject("userInfo").put("userId", userId).put("type", sender == null ? "customer" : "staff");
        for (String id : to) {
            for (String socketId : socketsOf(id)) if (!socketId.equals(fromSocket)) send(socketId, message);
        }
    }

    /** Keeps the user's status and tells the account's other users (or, on the user's own channel, the user's other sockets). */
    private void presence(String fromSocket, String userId, String account, JsonNode message) {
        JsonNode status = message.path("data").path("status");
        server.data.with("presence").set(userId, status);
        boolean own = message.path("channel").asText().endsWith("/user/" + userId);
        ObjectNode out = ReplacementServer.JSON.createObjectNode().put("type", "presence");
        out.putObject("userInfo").put("userId", userId);
        out.putObject("data").set("status", statusOf(userId));
        for (JsonNode u : server.array("users")) {
            String id = u.path("id").asText();
            if (!u.path("accountId").asText().equals(account) || own != id.equals(userId)) continue;
            for (String socketId : socketsOf(id)) if (!socketId.equals(fromSocket)) send(socketId, out);
        }
    }

    /** {type, data: [{userInfo: {userId}, status}]} for the account's users (those of ids only, when given). */
    private ObjectNode presenceList(String type, String account, JsonNode ids) {
        ObjectNode out = ReplacementServer.JSON.createObjectNode().put("type", type);
        ArrayNode list = out.putArray("data");
        for (JsonNode u : server.array("users")) {
            String id = u.path("id").asText();
            if (!u.path("accountId").asText().equals(account) || (ids != null && !contains(ids, id))) continue;
            ObjectNode entry = list.addObject();
            entry.putObject("userInfo").put("userId", id);
            entry.set("status", statusOf(id));
        }
        return out;
    }

    private ObjectNode statusOf(String userId) {
        ObjectNode status = ReplacementServer.JSON.createObjectNode().put("connectionStatus", connected(userId) ? "online" : "offline");
        JsonNode stored = server.data.with("presence").get(userId);
        status.set("applicationStatus", stored == null ? ReplacementServer.JSON.createObjectNode() : stored);
        return status;
    }

    private List<String> socketsOf(String userId) {
        List<String> found = new ArrayList<>();
        JsonNode bound = server.data.with("rtmSockets");
        for (String socketId : sockets.keySet()) {
            if (bound.path(socketId).asText().equals(userId)) found.add(socketId);
        }
        return found;
    }

    private void send(String socketId, JsonNode message) {
        WebSocket socket = sockets.get(socketId);
        if (socket != null && socket.isOpen()) socket.send(message.toString());
    }

    private static boolean contains(JsonNode array, String value) {
        for (JsonNode n : array) if (n.asText().equals(value)) return true;
        return false;
    }
}
