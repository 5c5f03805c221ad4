// Part of the replacement server (ReplacementServer): the support chat's service (the hosts of
// chat/config/ChatConfig: api.chat-service.example, and its socket at realtime.example, served by
// RealtimeSocket's address) and the product API's support contact (Endpoints.visitorMeUrl), written for
// this project from ChatSupportContactHelper, support.AppInstanceHolder and connection.ConnectionRegistry.
package replacement;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Data "supportChat": the socket's apiKey and the support desks, one per brand (brandID, accountId,
 * photoId, status). A user is the visitor of the desk of the user's brand: visitor/me answers
 * {ok, data: {visitor: {id, accountId, photoId, status}}} (404 for a brand without a desk). The visitor
 * details the app sends (getcontact) are kept in data "supportVisitors" by id. The socket
 * wss://realtime.example/connection?apiKey=&amp;socketId=&lt;visitor id&gt; needs that apiKey and a socket
 * id; it gets {type: server-connect, data: {socketId}}.
 */
public final class SupportApi {
    private static final Pattern QUERY = Pattern.compile("/connection\\?(?:.*&)?apiKey=([^&]*)&(?:.*&)?socketId=([^&]+).*");
    private static final Map<String, WebSocket> sockets = new ConcurrentHashMap<>();

    private SupportApi() {
    }

    static void register(ReplacementServer server) {
        server.route("support.visitorMe", "GET", "api.workspace.example", "/api/v1/user/visitor/me", r -> {
            ObjectNode user = server.userOf(r);
            if (user == null) return ReplacementServer.Reply.error(401, "invalid_token");
            for (JsonNode desk : server.data.path("supportChat").path("desks")) {
                if (!desk.path("brandID").asText().equals(user.path("brandID").asText())) continue;
                ObjectNode visitor = ReplacementServer.JSON.createObjectNode().put("id", user.path("id").asText())
                        .put("accountId", desk.path("accountId").asText()).put("photoId", desk.path("photoId").asText())
                        .put("status", desk.path("status").asText());
                return UserApi.ok(ReplacementServer.JSON.createObjectNode().set("visitor", visitor));
            }
            return ReplacementServer.Reply.error(404, "no_support_desk");
        });
        server.route("support.contact", "POST", "api.chat-service.example", "/api/contact/getcontact", r -> {
            JsonNode contact = r.json();
            String id = contact.path("id").asText();
            if (id.isEmpty()) return ReplacementServer.Reply.error(400, "id_required");
            ObjectNode stored = server.data.with("supportVisitors").with(id);
            stored.setAll((ObjectNode) contact);
            return UserApi.ok(stored);
        });
    }

    /** Takes a socket opened at realtime.example (false for another host): a visitor's, with the apiKey. */
    static boolean open(ReplacementServer server, WebSocket conn, ClientHandshake handshake) {
        if (!"realtime.example".equals(handshake.getFieldValue("Host").replaceFirst(":\\d+$", ""))) return false;
        Matcher m = QUERY.matcher(handshake.getResourceDescriptor());
        if (!m.matches() || !m.group(1).equals(server.data.path("supportChat").path("apiKey").asText())) {
            conn.close(4001, "invalid apiKey");
            return true;
        }
        sockets.put(m.group(2), conn);
        conn.send(ReplacementServer.JSON.createObjectNode().put("type", "server-connect")
                .set("data", ReplacementServer.JSON.createObjectNode().put("socketId", m.group(2))).toString());
        return true;
    }

    /** Whether the visitor's support socket is open. */
    public static boolean connected(String visitorId) {
        WebSocket socket = sockets.get(visitorId);
        return socket != null && socket.isOpen();
    }
}
