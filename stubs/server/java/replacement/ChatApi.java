// Part of the replacement server (ReplacementServer): the product's chat API around the realtime socket
// (deleting and pinning a chat message, uploading a file, a user's recent files), written for this project from
// AwApiClient (deleteMessages, pinMessage, uploadFile, getImageFiles) and what ChatActivity and WebSocketManager read.
package replacement;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * A chat message is one a user's socket sent (RealtimeSocket's data "socketLog", type message, data.type
 * chat). Its sender may delete it and anyone of its conversation may pin or unpin it; the others of the
 * conversation then get {type: message, channel, data: {type: deleted|pin|unpin, data: {msgId, convId}}}
 * on the socket, and the state is kept in data "chatState" (msgId to {deleted, pinned}). An uploaded file
 * (multipart part "file") is kept in data "files" ({fileId, userId, fileName, contentType, size, ...}). Every endpoint
 * needs the Bearer token of a user of the account.
 */
final class ChatApi {
    private ChatApi() {
    }

    static void register(ReplacementServer server) {
        server.route("chat.delete", "DELETE", SyncApi.HOST, "/api/v1/account/([^/]+)/chat", r -> {
            ObjectNode user = server.userOf(r);
            if (user == null || !user.path("accountId").asText().equals(r.group(1))) return ReplacementServer.Reply.error(401, "invalid_token");
            ArrayNode deleted = ReplacementServer.JSON.createArrayNode();
            for (JsonNode id : r.json()) {
                JsonNode entry = message(server, id.asText());
                if (entry == null || !entry.path("userId").asText().equals(user.path("id").asText())) {
                    return ReplacementServer.Reply.error(404, "no_such_message");
                }
                server.data.with("chatState").with(id.asText()).put("deleted", true);
                tell(server, user, entry, "deleted");
                deleted.add(id.asText());
            }
            return UserApi.ok(ReplacementServer.JSON.createObjectNode().set("deleted", deleted));
        });
        ReplacementServer.Handler pin = r -> {
            ObjectNode user = server.userOf(r);
            if (user == null || !user.path("accountId").asText().equals(r.group(1))) return ReplacementServer.Reply.error(401, "invalid_token");
            JsonNode entry = message(server, r.group(2));
            if (entry == null || !RealtimeSocket.get().conversation(entry.path("userId").asText(),
                    entry.path("message").path("channel").asText()).contains(user.path("id").asText())) {
                return ReplacementServer.Reply.error(404, "no_such_message");
            }
            boolean pinned = "mark".equals(r.group(3));
            server.data.with("chatState").with(r.group(2)).put("pinned", pinned);
            tell(server, user, entry, pinned ? "pin" : "unpin");
            return UserApi.ok(ReplacementServer.JSON.createObjectNode().put("msgId", r.group(2)).put("pinned", pinned));
        };
        server.route("chat.pin", "POST", SyncApi.HOST, "/api/v1/account/([^/]+)/chat/message/([^/]+)/(mark)/pin", pin);
        server.route("chat.unpin", "PUT", SyncApi.HOST, "/api/v1/account/([^/]+)/chat/message/([^/]+)/(unmark)/pin", pin);
        server.route("file.upload", "POST", SyncApi.HOST, "/api/v1/file/upload/url", r -> {
            ObjectNode user = server.userOf(r);
            if (user == null) return ReplacementServer.Reply.error(401, "invalid_token");
            java.util.regex.Matcher part = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"\r\nContent-Type: ([^\r]*)\r\n\r\n")
                    .matcher(r.body);
            if (!part.find()) return ReplacementServer.Reply.error(400, "no_file");
            int end = r.body.indexOf("\r\n--", part.end());
            String id = "F-" + java.util.UUID.randomUUID();
            String link = "https://" + SyncApi.HOST + "/api/v1/file/" + id;
            ObjectNode file = server.array("files").addObject().put("fileId", id).put("userId", user.path("id").asText())
                    .put("fileName", part.group(1)).put("contentType", part.group(2)).put("mimeType", part.group(2))
                    .put("size", (end < 0 ? r.body.length() : end) - part.end()).put("fileType", r.query.getOrDefault("type", "PRIVATE"))
                    .put("fileLink", link).put("downloadLink", link + "/download").put("createdAt", System.currentTimeMillis());
            ObjectNode data = file.deepCopy();
            data.putArray("files").add(file);
            return UserApi.ok(data);
        });
        server.route("files.recent", "GET", SyncApi.HOST, "/api/v1/file/recents/me", r -> {
            ObjectNode user = server.userOf(r);
            if (user == null) return ReplacementServer.Reply.error(401, "invalid_token");
            ArrayNode files = ReplacementServer.JSON.createArrayNode();
            String type = r.query.getOrDefault("fileType", "");
            for (JsonNode f : server.array("files")) {
                if (f.path("userId").asText().equals(user.path("id").asText()) && f.path("mimeType").asText().startsWith(type)) files.add(f);
            }
            return UserApi.ok(ReplacementServer.JSON.createObjectNode().set("files", files));
        });
    }

    /** The log entry ({userId, message}) of the chat message with the id, unless deleted; or null. */
    static JsonNode message(ReplacementServer server, String msgId) {
        if (server.data.path("chatState").path(msgId).path("deleted").asBoolean()) return null;
        for (JsonNode e : server.array("socketLog")) {
            JsonNode m = e.path("message");
            if ("chat".equals(m.path("data").path("type").asText()) && msgId.equals(m.path("data").path("data").path("msgId").asText())) return e;
        }
        return null;
    }

    /** Tells the others of the message's conversation what the user did to it. */
    private static void tell(ReplacementServer server, ObjectNode user, JsonNode entry, String type) {
        JsonNode m = entry.path("message");
        ObjectNode out = ReplacementServer.JSON.createObjectNode().put("type", "message").put("channel", m.path("channel").asText());
        out.putObject("data").put("type", type).putObject("data").put("msgId", m.path("data").path("data").path("msgId").asText())
                .put("convId", m.path("data").path("data").path("convId").asText());
        RealtimeSocket socket = RealtimeSocket.get();
        socket.tell("", user.path("id").asText(), socket.conversation(entry.path("userId").asText(), m.path("channel").asText()), out);
    }
}
