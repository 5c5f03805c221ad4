// Part of the replacement server (ReplacementServer): what the interaction detail screen calls
// (client notes, agent feedback, call recordings, the interactions' customers and the reminders set
// on an interaction or a chat message, with their scheduling events), written for this project from AddNotesActivity,
// MessageDetailPresenter, CustomAudioPlayer, ContactSyncStore, ReminderFragment, ReminderHelper, UpdateReminderCoroutine,
// ChatActivity, the reminders sheet's fetch and delete workers and ChannelMessageHandler's reminder messages.
package replacement;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.UUID;

/**
 * A note is appended to its interaction's "notes" (the form the history's notes take); feedback is
 * kept on the interaction ("agentFeedback"). Recordings (data "callRecordings": accountId, callId,
 * recordingId) are served through a link to a short silent WAV the server makes. Reminders
 * are kept in data "reminders", their events (keyed by the reminder's id) in data "scheduleEvents"; a conversation's
 * reminders (meta.data.convId) are listed to their user, and an event is deleted by its key. A reminder
 * linked to the event of a chat message (meta.ref.typeId, meta.data) goes to its user's sockets as a "reminder"
 * message when it is linked (PENDING), completed, deleted (CANCELLED) and due ({@link #fireDue}, SENT). Every
 * endpoint needs a valid Bearer token of the account concerned.
 */
public final class InboxDetailApi {
    private static final String CWA = "cwa.example";

    private InboxDetailApi() {
    }

    static void register(ReplacementServer server) {
        server.route("inbox.note", "POST", CWA, "/services/fullhistory/v2/doPersistClientNote", r -> {
            JsonNode in = r.json();
            ObjectNode user = server.userOf(r);
            ObjectNode interaction = server.findBy("interactions", "interactionId", in.path("interactionId").asText());
            if (user == null || interaction == null || !interaction.path("uniquePin").equals(user.path("accountId"))) {
                return ReplacementServer.Reply.error(404, "no_such_interaction");
            }
            if (in.path("decodedNotesString").asText().trim().isEmpty() && !in.has("attachments")) {
                return ReplacementServer.Reply.error(400, "empty_note");
            }
            ObjectNode note = interaction.withArray("notes").addObject().put("id", "N-" + UUID.randomUUID())
                    .put("type", "NOTE").put("title", user.path("firstName").asText() + " " + user.path("lastName").asText())
                    .put("text", in.path("decodedNotesString").asText()).put("userContactId", user.path("id").asText())
                    .put("savedDate", System.currentTimeMillis());
            return UserApi.ok(note);
        });
        server.route("inbox.feedback", "POST", CWA, "/services/fullhistory/v2/doPersistAgentFeedback", r -> {
            JsonNode in = r.json();
            ObjectNode user = server.userOf(r);
            ObjectNode interaction = server.findBy("interactions", "interactionId", in.path("interactionId").asText());
            if (user == null || interaction == null || !interaction.path("uniquePin").asText().equals(r.query.get("uniquePin"))
                    || !user.path("accountId").asText().equals(r.query.get("uniquePin"))) {
                return ReplacementServer.Reply.error(404, "no_such_interaction");
            }
            interaction.put("hasAgentFeedback", true).putObject("agentFeedback").put("emotion", in.path("emotion").asText())
                    .put("feedback", in.path("feedback").asText()).put("userId", user.path("id").asText());
            return UserApi.ok(interaction.path("agentFeedback"));
        });
        server.route("recording.url", "GET", "phone-api.phone.example", "/v1/account/([^/]+)/call/([^/]+)/recording/([^/]+)", r -> {
            ObjectNode user = server.userOf(r);
            if (user == null || !user.path("accountId").asText().equals(r.group(1))) return ReplacementServer.Reply.error(401, "invalid_token");
            for (JsonNode rec : server.array("callRecordings")) {
                if (rec.path("accountId").asText().equals(r.group(1)) && rec.path("callId").asText().equals(r.group(2))
                        && rec.path("recordingId").asText().equals(r.group(3))) {
                    return ReplacementServer.Reply.ok(ReplacementServer.JSON.createObjectNode().put("status", true)
                            .put("data", "https://phone-api.phone.example/v1/audio/" + r.group(3) + ".wav"));
                }
            }
            return ReplacementServer.Reply.error(404, "no_such_recording");
        });
        server.route("recording.audio", "GET", "phone-api.phone.example", "/v1/audio/([^/]+)\\.wav", r -> {
            JsonNode rec = server.findBy("callRecordings", "recordingId", r.group(1));
            return rec == null ? ReplacementServer.Reply.error(404, "no_such_recording")
                    : new ReplacementServer.Reply(200, silentWav());
        });
        server.route("customers.batch", "POST", "api.workspace.example", "/api/v1/account/([^/]+)/customer/id/batch", r -> {
            ObjectNode user = server.userOf(r);
            if (user == null || !user.path("accountId").asText().equals(r.group(1))) return ReplacementServer.Reply.error(401, "invalid_token");
            ObjectNode data = ReplacementServer.JSON.createObjectNode();
            for (JsonNode id : r.json()) {
                ObjectNode customer = server.findBy("customers", "id", id.asText());
                if (customer != null && customer.path("accountId").asText().equals(r.group(1))) data.withArray("customers").add(customer);
            }
            data.withArray("customers");
            return UserApi.ok(data);
        });
        server.route("reminder.set", "POST", "api.workspace.example", "/api/v2/reminder/set", r -> {
            ObjectNode user = server.userOf(r);
            if (user == null) return ReplacementServer.Reply.error(401, "invalid_token");
            JsonNode in = r.json();
            ObjectNode reminder = server.array("reminders").addObject().put("id", "R-" + UUID.randomUUID())
                    .put("userId", user.path("id").asText()).put("time", in.path("time").asLong()).put("note", in.path("note").asText(""));
            reminder.putObject("meta").put("context", in.path("context").asText()).put("contextId", in.path("contextId").asText())
                    .put("contextName", in.path("contextName").asText());
            return UserApi.ok(ReplacementServer.JSON.createObjectNode().set("reminder", reminder));
        });
        server.route("reminder.get", "GET", "api.workspace.example", "/api/v1/reminder/([^/]+)", r -> {
            ObjectNode user = server.userOf(r);
            ObjectNode reminder = server.findBy("reminders", "id", r.group(1));
            if (user == null || reminder == null || !reminder.path("userId").equals(user.path("id"))) {
                return ReplacementServer.Reply.error(404, "no_such_reminder");
            }
            return UserApi.ok(ReplacementServer.JSON.createObjectNode().set("reminder", reminder));
        });
        server.route("reminder.list", "GET", "api.workspace.example", "/api/v1/reminder/account/([^/]+)", r -> {
            // a conversation's reminders (context: its id) of the user named by contextId; every one kept is open, whatever the status asked
            ObjectNode user = server.userOf(r);
            if (user == null || !user.path("accountId").asText().equals(r.group(1)) || !user.path("id").asText().equals(r.query.get("contextId"))) {
                return ReplacementServer.Reply.error(403, "forbidden");
            }
            java.util.List<JsonNode> found = new java.util.ArrayList<>();
            for (JsonNode reminder : server.array("reminders")) {
                if (reminder.path("userId").equals(user.path("id")) && reminder.at("/meta/data/convId").asText().equals(r.query.get("context"))) found.add(reminder);
            }
            found.sort(java.util.Comparator.comparingLong(n -> "true".equals(r.query.get("fetchAsc")) ? n.path("time").asLong() : -n.path("time").asLong()));
            ObjectNode data = ReplacementServer.JSON.createObjectNode();
            data.putArray("reminders").addAll(found);
            return UserApi.ok(data);
        });
        server.route("schedule.delete", "DELETE", "scheduling.example", "/schedule/v1/events", r -> {
            ObjectNode user = server.userOf(r);
            ObjectNode reminder = server.findBy("reminders", "id", r.query.getOrDefault("key", ""));
            if (user == null || reminder == null || !reminder.path("userId").equals(user.path("id"))) {
                return ReplacementServer.Reply.error(404, "no_such_reminder");
            }
            server.array("scheduleEvents").remove(indexOf(server.array("scheduleEvents"), server.findBy("scheduleEvents", "key", reminder.path("id").asText())));
            return ReplacementServer.Reply.ok(ReplacementServer.JSON.createObjectNode().put("response", true));
        });
        server.route("schedule.event", "POST", "scheduling.example", "/schedule/v1/events", r -> {
            ObjectNode user = server.userOf(r);
            ObjectNode reminder = server.findBy("reminders", "id", r.json().path("key").asText());
            if (user == null || reminder == null || !reminder.path("userId").equals(user.path("id"))) {
                return ReplacementServer.Reply.error(404, "no_such_reminder");
            }
            ObjectNode event = ((ObjectNode) r.json()).put("id", "E-" + UUID.randomUUID());
            // one event per key: a reminder moved to another time replaces its event
            server.array("scheduleEvents").remove(indexOf(server.array("scheduleEvents"), server.findBy("scheduleEvents", "key", event.path("key").asText())));
            server.array("scheduleEvents").add(event);
            ObjectNode out = ReplacementServer.JSON.createObjectNode().put("response", true);
            out.putArray("data").add(event);
            return ReplacementServer.Reply.ok(out);
        });
        ReplacementServer.Handler update = r -> {
            ObjectNode user = server.userOf(r);
            ObjectNode reminder = server.findBy("reminders", "id", r.group(1));
            if (user == null || reminder == null || !reminder.path("userId").equals(user.path("id"))) {
                return ReplacementServer.Reply.error(404, "no_such_reminder");
            }
            if (!r.group(2).isEmpty() || "DELETE".equals(r.method)) {
                reminder.put("status", r.group(2).isEmpty() ? "CANCELLED" : "COMPLETED");
                server.array("reminders").remove(indexOf(server.array("reminders"), reminder));
                server.array("scheduleEvents").remove(indexOf(server.array("scheduleEvents"), server.findBy("scheduleEvents", "key", r.group(1))));
            } else {
                JsonNode in = r.json();
                for (String field : new String[]{"time", "note", "eventId"}) if (in.has(field)) reminder.set(field, in.get(field));
                ObjectNode event = server.findBy("scheduleEvents", "id", reminder.path("eventId").asText());
                JsonNode message = event == null ? null : ChatApi.message(server, event.at("/data/messageId").asText());
                if (message != null) {
                    // linked to its event: the reminder of a chat message, pending until the event is due
                    JsonNode d = message.at("/message/data/data");
                    reminder.put("status", "PENDING").put("contextId", event.path("contextId").asText());
                    ((ObjectNode) reminder.get("meta")).putObject("ref").put("type", "chat").put("typeId", d.path("msgId").asText());
                    ((ObjectNode) reminder.get("meta")).putObject("data").put("msgType", d.path("msgType").asText()).put("msg", d.at("/msg/content").asText())
                            .put("senderId", message.path("userId").asText()).put("convType", d.path("convType").asText()).put("convId", d.path("convId").asText())
                            .put("createdAt", d.path("time").asLong()).putObject("msgMeta").put("edited", "false");
                }
            }
            tell(reminder);
            return UserApi.ok(ReplacementServer.JSON.createObjectNode().set("reminder", reminder));
        };
        server.route("reminder.update", "PUT", "api.workspace.example", "/api/v2/reminder/([^/]+)()", update);
        server.route("reminder.delete", "DELETE", "api.workspace.example", "/api/v2/reminder/([^/]+)()", update);
        server.route("reminder.move", "PUT", "api.workspace.example", "/api/v2/reminder/([^/]+)/(complete)", update);
    }

    /**
     * The scheduling engine's clock at now: each event of a reminder due by then is spent, and the
     * reminder is SENT to its user's sockets.
     */
    public static void fireDue(ReplacementServer server, long now) {
        for (JsonNode event : server.array("scheduleEvents").deepCopy()) {
            ObjectNode reminder = server.findBy("reminders", "id", event.path("key").asText());
            if (event.path("time").asLong() > now || reminder == null) continue;
            server.array("scheduleEvents").remove(indexOf(server.array("scheduleEvents"), server.findBy("scheduleEvents", "id", event.path("id").asText())));
            tell(reminder.put("status", "SENT").put("type", "reminder").put("srcType", "CONNECT"));
        }
    }

    /** Tells the reminder's user (a chat message's reminder only) what became of it, in a "reminder" message. */
    private static void tell(ObjectNode reminder) {
        if (!reminder.at("/meta/ref/typeId").isTextual()) return;
        ObjectNode m = ReplacementServer.JSON.createObjectNode().put("type", "message").put("channel", "reminder/" + reminder.path("userId").asText());
        m.putObject("data").put("type", "reminder").putObject("data").set("reminder", reminder.deepCopy());
        RealtimeSocket.get().sendTo(reminder.path("userId").asText(), m);
    }

    private static int indexOf(com.fasterxml.jackson.databind.node.ArrayNode array, JsonNode node) {
        for (int i = 0; i < array.size(); i++) if (array.get(i) == node) return i;
        return -1;
    }

    /**
     * A one-second silent 8 kHz 8-bit mono WAV, every byte below 0x80 so that it passes through the
     * server's text body unchanged (samples at 0x7f, one step below the midpoint).
     */
    private static String silentWav() {
        int samples = 8000;
        StringBuilder wav = new StringBuilder("RIFF").append(le(36 + samples)).append("WAVEfmt ").append(le(16))
                .append("\u0001\u0000\u0001\u0000").append(le(8000)).append(le(8000)).append("\u0001\u0000\u0008\u0000")
                .append("data").append(le(samples));
        for (int i = 0; i < samples; i++) wav.append('\u007f');
        return wav.toString();
    }

    private static String le(int v) {
        return new String(new char[]{(char) (v & 0xff), (char) (v >> 8 & 0xff), (char) (v >> 16 & 0xff), (char) (v >>> 24)});
    }
}
