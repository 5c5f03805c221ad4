// Part of the replacement server (ReplacementServer): what home (NavigationActivity) asks for when it
// starts, written for this project from NavigationActivity's tasks, NotifyPrefParser,
// CommonHelper.parseWorkingHours, AnywhereWorksRequests.trackUserInfo and AWAPISyncService.
package replacement;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * A user's notification preference (data "notificationPrefs": {userId, type, muteCollabs}; ALL
 * when none is kept), the working hours of a user or business hours of an account (data "awhours":
 * {type, id, timezone, roundTheClock, weekDayConfig}), the video room a user claims (data
 * "teleportRooms": {userId, room}, claimed once as account name/first name), what the live support
 * service tracks of a user (data "people", one per projectId and userId) and an account's customers
 * changed since a time (data "customers", with updatedAt), in pages. All need a valid Bearer token.
 */
final class HomeApi {
    private HomeApi() {
    }

    static void register(ReplacementServer server) {
        server.route("pref.notification", "GET", SyncApi.HOST, "/api/v2/user/pref/notification", r -> {
            ObjectNode user = server.userOf(r);
            if (user == null) return ReplacementServer.Reply.error(401, "invalid_token");
            ObjectNode kept = server.findBy("notificationPrefs", "userId", user.path("id").asText());
            ObjectNode pref = ReplacementServer.JSON.createObjectNode().put("type", kept == null ? "ALL" : kept.path("type").asText());
            if (kept != null && kept.has("muteCollabs")) pref.putObject("data").set("muteCollabs", kept.get("muteCollabs"));
            ObjectNode data = ReplacementServer.JSON.createObjectNode();
            data.set("notification-preference", pref);
            return UserApi.ok(data);
        });
        server.route("awhours.get", "GET", SyncApi.HOST, "/api/v1/awhours", r -> {
            ObjectNode user = server.userOf(r);
            if (user == null) return ReplacementServer.Reply.error(401, "invalid_token");
            boolean isAccount = "account".equals(r.query.get("type"));
            String id = r.query.getOrDefault(isAccount ? "accountId" : "userId", "");
            ObjectNode owner = isAccount ? server.findBy("accounts", "id", id) : server.findBy("users", "id", id);
            String accountId = owner == null ? null : owner.path(isAccount ? "id" : "accountId").asText();
            if (!user.path("accountId").asText().equals(accountId)) return ReplacementServer.Reply.error(403, "forbidden");
            for (JsonNode h : server.array("awhours")) {
                if (h.path("type").asText().equals(isAccount ? "account" : "user") && h.path("id").asText().equals(id)) {
                    ObjectNode hours = ((ObjectNode) h).deepCopy();
                    hours.put("weekDayConfig", h.path("weekDayConfig").toString());
                    ObjectNode data = ReplacementServer.JSON.createObjectNode();
                    data.set("awhours", hours);
                    return UserApi.ok(data);
                }
            }
            return ReplacementServer.Reply.error(404, "no_hours");
        });
        server.route("teleport.claim", "GET", "video.example", "/api/v3/claim/room", r -> {
            ObjectNode user = server.userOf(r);
            if (user == null) return ReplacementServer.Reply.error(401, "invalid_token");
            ObjectNode claim = server.findBy("teleportRooms", "userId", user.path("id").asText());
            if (claim == null) {
                ObjectNode account = server.findBy("accounts", "id", user.path("accountId").asText());
                String base = (account.path("name").asText() + "/" + user.path("firstName").asText()).replace(" ", "");
                String room = base;
                for (int n = 2; server.findBy("teleportRooms", "room", room) != null; n++) room = base + n;
                claim = server.array("teleportRooms").addObject().put("userId", user.path("id").asText()).put("room", room);
            }
            ObjectNode out = ReplacementServer.JSON.createObjectNode().put("status", "success");
            out.set("data", claim);
            out.putArray("room_names").add(claim.path("room").asText());
            return ReplacementServer.Reply.ok(out);
        });
        server.route("support.people", "POST", "support.example", "/api/contact/people", r -> {
            if (server.userOf(r) == null) return ReplacementServer.Reply.error(401, "invalid_token");
            ObjectNode in = (ObjectNode) r.json();
            ArrayNode people = server.array("people");
            for (int i = 0; i < people.size(); i++) {
                if (people.get(i).path("projectId").equals(in.path("projectId")) && people.get(i).path("userId").equals(in.path("userId"))) {
                    people.remove(i);
                    break;
                }
            }
            people.add(in.put("updatedAt", System.currentTimeMillis()));
            return ReplacementServer.Reply.ok(ReplacementServer.JSON.createObjectNode().put("status", "success").set("data", in));
        });
        server.route("customers.since", "GET", SyncApi.HOST, "/api/v1/account/([^/]+)/customer", r -> {
            ObjectNode user = server.userOf(r);
            if (user == null || !user.path("accountId").asText().equals(r.group(1))) return ReplacementServer.Reply.error(401, "invalid_token");
            long since = Long.parseLong(r.query.getOrDefault("since", "0"));
            // the customer sync worker sends its stored cursor, empty before its first page
            int from = r.query.getOrDefault("cursor", "").isEmpty() ? 0 : Integer.parseInt(r.query.get("cursor"));
            int limit = Integer.parseInt(r.query.getOrDefault("limit", "30"));
            ObjectNode data = ReplacementServer.JSON.createObjectNode();
            ArrayNode out = data.putArray("customers");
            int seen = 0;
            String cursor = "";
            for (JsonNode c : server.array("customers")) {
                if (!c.path("accountId").asText().equals(r.group(1)) || c.path("updatedAt").asLong() < since) continue;
                if (seen++ < from) continue;
                if (out.size() == limit) {
                    cursor = String.valueOf(from + limit);
                    break;
                }
                out.add(c);
            }
            // the last page carries no cursor (the worker pages on while one is there)
            if (!cursor.isEmpty()) data.put("cursor", cursor);
            return UserApi.ok(data);
        });
    }
}
