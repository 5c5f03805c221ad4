// Part of the replacement server (ReplacementServer): the product's chat API around the realtime socket
// (deleting and pinning a chat message, uploading a file and serving it, a user's recent files, the recent conversations
// and their unread counts), written for this project from AwApiClient (deleteMessages, pinMessage, uploadFile,
// getImageFiles, getDefaults, clearUnreadCount) and what ChatActivity, WebSocketManager and NotificationTask read.
package replacement;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * A chat message is one a user's socket sent (RealtimeSocket's data "socketLog", type message, data.type
 * chat). Its sender may delete it and anyone of its conversation may pin or unpin it; the others of the
 * conversation then get {type: message, channel, data: {type: deleted|pin|unpin, data: {msgId, convId}}}
 * on the socket, and the state is kept in data "chatState" (msgId to {deleted, pinned}). An uploaded file
 * (multipart part "file") is kept in data "files" ({fileId, userId, fileName, contentType, size, ...}), its bytes in data
 * "fileContents"; its link and download link serve them to a file-access token of the uploader's account. The recent
 * conversations (rtm init) are worked out from the log: last message, and unread ones since the user's last read or
 * clearing of the count (data "unreadCleared"). Every endpoint needs the Bearer token of a user of the account.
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
            // one byte a char, so that the part's bytes are cut out as they came
            String raw = new String(r.bytes, StandardCharsets.ISO_8859_1);
            java.util.regex.Matcher part = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"\r\nContent-Type: ([^\r]*)\r\n\r\n")
                    .matcher(raw);
            if (!part.find()) return ReplacementServer.Reply.error(400, "no_file");
            int end = raw.indexOf("\r\n--", part.end());
            byte[] content = Arrays.copyOfRange(r.bytes, part.end(), end < 0 ? r.bytes.length : end);
            String id = "F-" + java.util.UUID.randomUUID();
            String link = "https://" + SyncApi.HOST + "/api/v1/file/" + id;
            server.data.with("fileContents").put(id, content);
            ObjectNode file = server.array("files").addObject().put("fileId", id).put("userId", user.path("id").asText())
                    .put("fileName", new String(part.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8))
                    .put("contentType", part.group(2)).put("mimeType", part.group(2))
                    .put("size", content.length).put("fileType", r.query.getOrDefault("type", "PRIVATE"))
                    .put("fileLink", link).put("downloadLink", link + "/download").put("createdAt", System.currentTimeMillis());
            ObjectNode data = file.deepCopy();
            data.putArray("files").add(file);
            return UserApi.ok(data);
        });
        server.route("file.download", "GET", SyncApi.HOST, "/api/v1/file/([^/]+)(/download)?", r -> {
            // the file-access token, as a header (a download) or the auth_token parameter (an image's link)
            String token = r.bearer().isEmpty() ? r.query.getOrDefault("auth_token", "") : r.bearer();
            ObjectNode reader = server.findBy("users", "id", server.data.path("fileTokens").path(token).asText());
            ObjectNode file = server.findBy("files", "fileId", r.group(1));
            ObjectNode owner = file == null ? null : server.findBy("users", "id", file.path("userId").asText());
            byte[] content = server.data.path("fileContents").path(r.group(1)).binaryValue();
            if (reader == null || owner == null || content == null || !reader.path("accountId").equals(owner.path("accountId"))) {
                return ReplacementServer.Reply.error(404, "no_such_file");
            }
            return new ReplacementServer.Reply(200, content, file.path("contentType").asText());
        });
        server.route("rtm.init", "GET", "new-rtm.workspace.example", "/api/v1/rtm/init", r -> {
            ObjectNode user = server.userOf(r);
            if (user == null) return ReplacementServer.Reply.error(401, "invalid_token");
            String me = user.path("id").asText();
            java.util.Map<String, ObjectNode> recents = new java.util.LinkedHashMap<>();
            int index = 0;
            for (JsonNode e : server.array("socketLog")) {
                boolean cleared = index++ < server.data.path("unreadCleared").path(me + "|" + e.at("/message/data/data/convId").asText()).asInt(-1);
                JsonNode m = e.path("message"), d = m.path("data").path("data");
                String kind = m.path("data").path("type").asText(), from = e.path("userId").asText();
                if (!"chat".equals(kind) && !("read".equals(kind) && from.equals(me))) continue;
                if (!RealtimeSocket.get().conversation(from, m.path("channel").asText()).contains(me)) continue;
                ObjectNode recent = recents.computeIfAbsent(d.path("convId").asText(), id -> ReplacementServer.JSON.createObjectNode()
                        .put("convId", id).put("convType", "stream".equals(d.path("convType").asText()) ? "stream" : "user").put("unreadCount", 0));
                if ("read".equals(kind)) {
                    recent.put("unreadCount", 0);
                } else if (message(server, d.path("msgId").asText()) != null) {
                    recent.put("lastMessage", d.path("msg").path("content").asText()).put("recentChattedTime", d.path("time").asLong());
                    if (!from.equals(me) && !cleared) recent.put("unreadCount", recent.path("unreadCount").asInt() + 1);
                }
            }
            return ReplacementServer.Reply.ok(ReplacementServer.JSON.valueToTree(recents.values()));
        });
        server.route("rtm.clearUnread", "DELETE", "new-rtm.workspace.example", "/api/v1/unread/([^/]+)/([^/]+)", r -> {
            ObjectNode user = server.userOf(r);
            if (user == null) return ReplacementServer.Reply.error(401, "invalid_token");
            String me = user.path("id").asText(), id = r.group(2);
            String convId = !"user".equals(r.group(1)) ? id : me.compareTo(id) > 0 ? id + "," + me : me + "," + id;
            server.data.with("unreadCleared").put(me + "|" + convId, server.array("socketLog").size());
            return UserApi.ok(ReplacementServer.JSON.createObjectNode().put("convId", convId).put("unreadCount", 0));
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
