// Part of the replacement server (ReplacementServer): the platform API's directory endpoints that
// the first sync (InitialSyncService's chat steps) reads, and its device registration, written for
// this project from AwApiClient, FetchResourceHelper, MessageParser and InboxSyncService.
package replacement;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of an account's streams (with the caller's roles in them), users, guests and bots, as
 * {ok, data: {streams|users|guests|bots, roles, cursor}}; the cursor is the offset of the next
 * page, "" after the last. A guest is a user of another account invited into the caller's (data
 * "guests": {userId, guestOf: [accountId]}). A device registered for chat pushes is kept in data "devices" as
 * {id, userId, token, platform}. Every endpoint needs the Bearer token of a user of the account.
 */
final class SyncApi {
    static final String HOST = "api.workspace.example";
    private static final String[] CONTACT_FIELDS = {"id", "accountId", "login", "firstName", "lastName", "title", "status", "photoId"};

    private SyncApi() {
    }

    static void register(ReplacementServer server) {
        server.route("streams.list", "GET", HOST, "/api/v1/account/([^/]+)/stream", r -> {
            ObjectNode user = member(server, r, r.group(1));
            if (user == null) return ReplacementServer.Reply.error(401, "invalid_token");
            boolean wantPublic = Boolean.parseBoolean(r.query.get("public"));
            String userId = user.path("id").asText();
            List<JsonNode> found = new ArrayList<>();
            for (JsonNode s : server.array("streams")) {
                boolean isMember = contains(s.path("members"), userId);
                if (s.path("acctId").asText().equals(r.group(1)) && s.path("public").asBoolean() == wantPublic
                        && statusMatches(s, r) && (wantPublic || isMember)) found.add(s);
            }
            ObjectNode data = page(found, r, "streams", new String[]{"id", "acctId", "name", "imageUrl", "members", "guestStream", "colorCode"});
            ArrayNode roles = data.putArray("roles");
            for (JsonNode s : data.path("streams")) {
                JsonNode stream = server.findBy("streams", "id", s.path("id").asText());
                if (!contains(stream.path("members"), userId)) continue;
                roles.addObject().put("userId", userId).put("type", "stream").put("typeId", s.path("id").asText())
                        .put("role", userId.equals(stream.path("ownerId").asText()) ? "OWNER" : "MEMBER");
            }
            return ok(data);
        });
        server.route("users.list", "GET", HOST, "/api/v1/account/([^/]+)/user", r -> {
            if (member(server, r, r.group(1)) == null) return ReplacementServer.Reply.error(401, "invalid_token");
            List<JsonNode> found = new ArrayList<>();
            for (JsonNode u : server.array("users")) {
                if (u.path("accountId").asText().equals(r.group(1)) && statusMatches(u, r)) found.add(u);
            }
            return ok(page(found, r, "users", CONTACT_FIELDS));
        });
        server.route("guests.list", "GET", HOST, "/api/v1/guest/user", r -> {
            ObjectNode user = server.userOf(r);
            if (user == null) return ReplacementServer.Reply.error(401, "invalid_token");
            List<JsonNode> found = new ArrayList<>();
            for (JsonNode g : server.array("guests")) {
                if (contains(g.path("guestOf"), user.path("accountId").asText())) found.add(server.findBy("users", "id", g.path("userId").asText()));
            }
            return ok(page(found, r, "guests", CONTACT_FIELDS));
        });
        server.route("bots.list", "GET", HOST, "/api/v1/account/([^/]+)/bot", r -> {
            if (member(server, r, r.group(1)) == null) return ReplacementServer.Reply.error(401, "invalid_token");
            ArrayNode bots = ReplacementServer.JSON.createArrayNode();
            for (JsonNode b : server.array("bots")) {
                if (b.path("accountId").asText().equals(r.group(1))) bots.add(pick(b, CONTACT_FIELDS));
            }
            ObjectNode data = ReplacementServer.JSON.createObjectNode();
            data.set("bots", bots);
            return ok(data);
        });
        server.route("devices.register", "POST", HOST, "/api/v1/sync/device", r -> {
            ObjectNode user = server.userOf(r);
            if (user == null) return ReplacementServer.Reply.error(401, "invalid_token");
            JsonNode in = r.json();
            String id = in.path("deviceId").asText();
            if (id.isEmpty()) return ReplacementServer.Reply.error(400, "deviceId_required");
            ObjectNode device = server.findBy("devices", "id", id);
            if (device == null) device = server.array("devices").addObject().put("id", id);
            device.put("userId", user.path("id").asText()).put("token", in.path("deviceToken").asText())
                    .put("platform", in.path("platform").asText());
            return ok(device);
        });
    }

    /** The caller when its token is valid and it belongs to the account, else null. */
    private static ObjectNode member(ReplacementServer server, ReplacementServer.Request r, String accountId) {
        ObjectNode user = server.userOf(r);
        return user != null && user.path("accountId").asText().equals(accountId) ? user : null;
    }

    /** True when the query's status (if any) is the item's, ignoring case. */
    private static boolean statusMatches(JsonNode item, ReplacementServer.Request r) {
        String status = r.query.get("status");
        return status == null || status.equalsIgnoreCase(item.path("status").asText());
    }

    private static boolean contains(JsonNode array, String value) {
        for (JsonNode n : array) if (n.asText().equals(value)) return true;
        return false;
    }

    /** One page (query limit and cursor) of the items under key, each with the fields given. */
    private static ObjectNode page(List<JsonNode> items, ReplacementServer.Request r, String key, String[] fields) {
        int from = r.query.containsKey("cursor") && !r.query.get("cursor").isEmpty() ? Integer.parseInt(r.query.get("cursor")) : 0;
        int limit = r.query.containsKey("limit") ? Integer.parseInt(r.query.get("limit")) : 30;
        int to = Math.min(items.size(), from + limit);
        ObjectNode data = ReplacementServer.JSON.createObjectNode();
        ArrayNode out = data.putArray(key);
        for (int i = from; i < to; i++) out.add(pick(items.get(i), fields));
        data.put("cursor", to < items.size() ? String.valueOf(to) : "");
        return data;
    }

    private static ObjectNode pick(JsonNode item, String[] fields) {
        ObjectNode out = ReplacementServer.JSON.createObjectNode();
        for (String f : fields) if (item.has(f)) out.set(f, item.get(f));
        return out;
    }

    private static ReplacementServer.Reply ok(JsonNode data) throws Exception {
        ObjectNode body = ReplacementServer.JSON.createObjectNode().put("ok", true);
        body.set("data", data);
        return ReplacementServer.Reply.ok(body);
    }
}
