// Part of the replacement server (ReplacementServer): what the More tab's screens save and read,
// written for this project from EditProfileActivity, NotificationPreferenceActivity (NotifyPrefParser),
// EditWorkingWorkActivity/EditCompanyPresenter, NoteToReceptionistViewModel and FeedbackActivity.
package replacement;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * The signed-in user's profile edit (first and last name, title, phone numbers, an uploaded
 * photo's link as "photoID"), the user's notification preference (data "notificationPrefs"),
 * a user's working hours or the account's
 * business hours (data "awhours", the account's only for its OWNER or ADMIN) and the note for the
 * receptionist of a business line (data "receptionistNotes": {assetId, instruction, startTime,
 * endTime, timeZone, login}), shown until it expires; feedback sent from Help (data "feedback") and
 * the live support service's record of the user's events (data "peopleEvents"). All need a valid
 * Bearer token.
 */
final class SettingsApi {
    private SettingsApi() {
    }

    static void register(ReplacementServer server) {
        server.route("user.update", "PUT", SyncApi.HOST, "/api/v1/user", r -> {
            ObjectNode user = server.userOf(r);
            if (user == null) return ReplacementServer.Reply.error(401, "invalid_token");
            if (!user.path("id").asText().equals(r.query.get("userId"))) return ReplacementServer.Reply.error(403, "forbidden");
            JsonNode in = r.json();
            if (in.path("firstName").asText().isBlank()) return ReplacementServer.Reply.error(400, "first_name_required");
            user.put("firstName", in.path("firstName").asText()).put("lastName", in.path("lastName").asText(""));
            if (in.has("title")) user.put("title", in.path("title").asText());
            if (in.has("phoneNumbers")) user.set("phoneNumbers", in.get("phoneNumbers"));
            if (in.has("photoID")) user.put("photoID", in.path("photoID").asText());
            return UserApi.ok(user.deepCopy().without("password"));
        });
        server.route("pref.notification.put", "PUT", SyncApi.HOST, "/api/v2/user/pref/notification", r -> {
            ObjectNode user = server.userOf(r);
            if (user == null) return ReplacementServer.Reply.error(401, "invalid_token");
            String type = r.json().path("type").asText();
            if (!type.matches("ALL|FOCUS|NONE")) return ReplacementServer.Reply.error(400, "invalid_type");
            ObjectNode kept = server.findBy("notificationPrefs", "userId", user.path("id").asText());
            if (kept == null) kept = server.array("notificationPrefs").addObject().put("userId", user.path("id").asText());
            kept.put("type", type);
            ObjectNode data = ReplacementServer.JSON.createObjectNode();
            data.putObject("notification-preference").put("type", type);
            return UserApi.ok(data);
        });
        server.route("awhours.put", "PUT", SyncApi.HOST, "/api/v1/awhours", r -> {
            ObjectNode user = server.userOf(r);
            if (user == null) return ReplacementServer.Reply.error(401, "invalid_token");
            JsonNode in = r.json();
            boolean isAccount = "account".equals(in.path("type").asText());
            if (isAccount && !user.path("role").asText().matches("OWNER|ADMIN")) return ReplacementServer.Reply.error(403, "forbidden");
            String id = user.path(isAccount ? "accountId" : "id").asText();
            ObjectNode hours = null;
            for (JsonNode h : server.array("awhours")) {
                if (h.path("type").asText().equals(in.path("type").asText()) && h.path("id").asText().equals(id)) hours = (ObjectNode) h;
            }
            if (hours == null) hours = server.array("awhours").addObject().put("type", in.path("type").asText()).put("id", id);
            hours.put("timezone", in.path("timezone").asText(hours.path("timezone").asText()));
            hours.put("roundTheClock", in.path("roundTheClock").asBoolean());
            // a PUT replaces the hours: 24/7 comes without any
            hours.set("weekDayConfig", in.has("weekDayConfig") ? in.get("weekDayConfig") : ReplacementServer.JSON.createObjectNode());
            ObjectNode echo = hours.deepCopy();
            echo.put("weekDayConfig", hours.path("weekDayConfig").toString());
            ObjectNode data = ReplacementServer.JSON.createObjectNode();
            data.set("awhours", echo);
            return UserApi.ok(data);
        });
        String note = "/services/noteForReceptionist/([^/]*)";
        server.route("note.get", "GET", "cwa.example", note, r -> {
            if (server.userOf(r) == null) return ReplacementServer.Reply.error(401, "invalid_token");
            ObjectNode kept = server.findBy("receptionistNotes", "assetId", r.group(1));
            if (kept == null || kept.path("endTime").asLong() < System.currentTimeMillis()) {
                return ReplacementServer.Reply.ok(ReplacementServer.JSON.createObjectNode().put("success", false));
            }
            return ReplacementServer.Reply.ok(kept.deepCopy().put("success", true));
        });
        server.route("note.put", "PUT", "cwa.example", note, r -> {
            ObjectNode user = server.userOf(r);
            if (user == null) return ReplacementServer.Reply.error(401, "invalid_token");
            JsonNode in = r.json();
            if (r.group(1).isEmpty() || in.path("instruction").asText().isBlank()) {
                return ReplacementServer.Reply.ok(ReplacementServer.JSON.createObjectNode().put("success", false));
            }
            ArrayNode notes = server.array("receptionistNotes");
            for (int i = 0; i < notes.size(); i++) if (notes.get(i).path("assetId").asText().equals(r.group(1))) notes.remove(i--);
            ObjectNode kept = notes.addObject().put("assetId", r.group(1));
            for (String f : new String[]{"instruction", "startTime", "endTime", "timeZone", "login"}) kept.set(f, in.get(f));
            return ReplacementServer.Reply.ok(ReplacementServer.JSON.createObjectNode().put("success", true));
        });
        server.route("note.delete", "DELETE", "cwa.example", note, r -> {
            if (server.userOf(r) == null) return ReplacementServer.Reply.error(401, "invalid_token");
            ArrayNode notes = server.array("receptionistNotes");
            boolean removed = false;
            for (int i = 0; i < notes.size(); i++) {
                if (notes.get(i).path("assetId").asText().equals(r.group(1))) {
                    notes.remove(i--);
                    removed = true;
                }
            }
            return ReplacementServer.Reply.ok(ReplacementServer.JSON.createObjectNode().put("success", removed));
        });
        server.route("feedback.create", "POST", "cwa.example", "/CreateFeedbackLoopAndTask", r -> {
            ObjectNode user = server.userOf(r);
            if (user == null) return ReplacementServer.Reply.error(401, "invalid_token");
            JsonNode in = r.json();
            if (in.path("feedBacktext").asText().isBlank()) return ReplacementServer.Reply.ok(ReplacementServer.JSON.createObjectNode().put("status", "error"));
            server.array("feedback").addObject().put("userId", user.path("id").asText()).put("login", in.path("userLogin").asText())
                    .put("uniquePin", in.path("uniquePin").asText()).put("text", in.path("feedBacktext").asText());
            return ReplacementServer.Reply.ok(ReplacementServer.JSON.createObjectNode().put("status", "success"));
        });
        server.route("support.people.event", "POST", "support.example", "/api/contact/people/event", r -> {
            if (server.userOf(r) == null) return ReplacementServer.Reply.error(401, "invalid_token");
            ObjectNode event = ((ObjectNode) r.json()).put("time", System.currentTimeMillis());
            server.array("peopleEvents").add(event);
            return ReplacementServer.Reply.ok(ReplacementServer.JSON.createObjectNode().put("status", "success").set("data", event));
        });
    }
}
