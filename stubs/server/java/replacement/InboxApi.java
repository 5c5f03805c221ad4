// Part of the replacement server (ReplacementServer): the answering service's inbox endpoints (client
// web access and its mobile host) that the first sync, home's Inbox tab and the branding sync read,
// written for this project from InboxSyncService, FetchResourceHelper, InboxManager,
// AnywhereWorksRequests and AccountResponseParser.
package replacement;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A business's phone lines (data "assetAccounts", keyed by uniquePin, the account id) and their
 * interactions (data "interactions": calls, voicemails and SMS, each with its uniquePin, folder
 * labelId and time). The folder labels the app sends ("inbox", "archive", "trash") map to label ids
 * through data "interactionLabels". A device added to the inbox pushes is kept in data
 * "inboxDevices" with the sync key it was given; adding the same token again gives the same key. Every endpoint needs the Bearer token of a user
 * of the uniquePin's account. Moves between folders and read marks change the interactions and are
 * kept in data "inboxMoves" ({action, interactionId, userId}); forwards by e-mail in data
 * "inboxForwards"; a search matches the caller's name, number, customer id or the interaction id.
 */
final class InboxApi {
    private static final String CWA = "cwa.example";
    private static final String[] ASSET_FIELDS = {"accountNo", "title", "assetAccountId", "active", "timeZone",
            "callRecordEnabled", "primary", "hipaa"};

    private static final String[][] MOVES = {{"doArchiveMessages", "archive"}, {"doDeleteMessages", "trash"},
            {"doUnArchiveMessages", "inbox"}, {"doUnDeleteMessages", "inbox"}};

    private InboxApi() {
    }

    static void register(ReplacementServer server) {
        server.route("inbox.addDevice", "POST", "mobile.cwa.example", "/addDevice", r -> {
            JsonNode in = r.json();
            ObjectNode user = member(server, r, in.path("uniquePin").asText());
            if (user == null) return ReplacementServer.Reply.error(401, "invalid_token");
            for (JsonNode d : server.array("inboxDevices")) {
                if (d.path("userId").equals(user.path("id")) && d.path("uniquePin").equals(in.path("uniquePin"))
                        && d.path("token").equals(in.path("deviceToken"))) return ReplacementServer.Reply.ok(d);
            }
            ObjectNode device = server.array("inboxDevices").addObject().put("syncKey", "sk-" + UUID.randomUUID())
                    .put("userId", user.path("id").asText()).put("uniquePin", in.path("uniquePin").asText())
                    .put("token", in.path("deviceToken").asText()).put("platform", in.path("platform").asText());
            return ReplacementServer.Reply.ok(device);
        });
        server.route("inbox.assets", "GET", CWA, "/services/getAssets", r -> {
            String pin = r.query.getOrDefault("uniquePin", "");
            ObjectNode user = member(server, r, pin);
            if (user == null) return ReplacementServer.Reply.error(401, "invalid_token");
            ObjectNode out = ReplacementServer.JSON.createObjectNode()
                    .put("accessLevel", "OWNER".equals(user.path("role").asText()) ? "Admin" : "User");
            ArrayNode accounts = out.putArray("accounts");
            for (JsonNode a : server.array("assetAccounts")) {
                if (a.path("uniquePin").asText().equals(pin)) {
                    ObjectNode account = accounts.addObject();
                    for (String f : ASSET_FIELDS) if (a.has(f)) account.set(f, a.get(f));
                }
            }
            return ReplacementServer.Reply.ok(out);
        });
        server.route("inbox.history", "POST", CWA, "/services/fullhistory/v2/doFetchMessages", r -> {
            JsonNode q = r.json();
            String pin = q.path("uniquePin").asText();
            if (member(server, r, pin) == null) return ReplacementServer.Reply.error(401, "invalid_token");
            String labelId = server.data.path("interactionLabels").path(q.path("label").asText()).asText();
            String number = q.path("accountNumber").asText("");
            List<JsonNode> found = new ArrayList<>();
            for (JsonNode i : server.array("interactions")) {
                long time = i.path("time").asLong();
                if (i.path("uniquePin").asText().equals(pin) && i.path("labelId").asText().equals(labelId)
                        && (number.isEmpty() || i.path("accountNumber").asText().endsWith(number))
                        && (q.path("needReadInteraction").asBoolean(true) || !i.path("read").asBoolean())
                        && (!q.hasNonNull("fromDate") || time >= q.path("fromDate").asLong())
                        && (!q.hasNonNull("toDate") || time <= q.path("toDate").asLong())) found.add(i);
            }
            found.sort((a, b) -> Long.compare(b.path("time").asLong(), a.path("time").asLong()));
            ObjectNode out = ReplacementServer.JSON.createObjectNode();
            ArrayNode data = out.putArray("data");
            int size = q.path("size").asInt(20);
            for (JsonNode i : found.subList(0, Math.min(size, found.size()))) data.add(answer(i));
            return ReplacementServer.Reply.ok(out);
        });
        for (String[] move : MOVES) {
            server.route("inbox." + move[0], "POST", CWA, "/services/fullhistory/v2/" + move[0],
                    r -> change(server, r, move[0], "labelId", server.data.path("interactionLabels").path(move[1])));
        }
        server.route("inbox.markRead", "POST", CWA, "/services/fullhistory/v2/doMarkMessagesAsRead",
                r -> change(server, r, "read", "read", ReplacementServer.JSON.getNodeFactory().booleanNode(true)));
        server.route("inbox.markUnread", "POST", CWA, "/services/fullhistory/v2/doMarkMessagesAsUnRead",
                r -> change(server, r, "unread", "read", ReplacementServer.JSON.getNodeFactory().booleanNode(false)));
        server.route("inbox.forward", "POST", CWA, "/services/fullhistory/v2/doForwardMultipleMessages", r -> {
            JsonNode in = r.json();
            ObjectNode user = member(server, r, r.query.getOrDefault("uniquePin", ""));
            if (user == null) return ReplacementServer.Reply.error(401, "invalid_token");
            ObjectNode out = ReplacementServer.JSON.createObjectNode();
            ArrayNode notes = out.putArray("data");
            for (JsonNode item : in.path("interactions")) {
                ObjectNode interaction = server.findBy("interactions", "interactionId", item.path("interactionId").asText());
                if (interaction == null || !interaction.path("uniquePin").equals(user.path("accountId"))) {
                    return ReplacementServer.Reply.error(404, "no_such_interaction");
                }
                server.array("inboxForwards").addObject().put("interactionId", interaction.path("interactionId").asText())
                        .put("userId", user.path("id").asText()).put("subject", in.path("subject").asText())
                        .put("feedback", in.path("feedback").asText()).set("email", in.path("email"));
                notes.addAll((ArrayNode) interaction.withArray("notes"));
            }
            return ReplacementServer.Reply.ok(out);
        });
        server.route("inbox.search", "POST", CWA, "/services/fullhistory/v2/doSearchMessages", r -> {
            JsonNode q = r.json();
            String pin = q.path("uniquePin").asText();
            if (member(server, r, pin) == null) return ReplacementServer.Reply.error(401, "invalid_token");
            String text = q.path("searchText").asText().toLowerCase();
            String number = q.path("accountNumber").asText("");
            List<JsonNode> found = new ArrayList<>();
            for (JsonNode i : server.array("interactions")) {
                boolean matches = false;
                for (String f : new String[]{"interactionId", "customerName", "customerPhoneNumber", "customerId"}) {
                    matches |= !text.isEmpty() && i.path(f).asText().toLowerCase().contains(text);
                }
                if (matches && i.path("uniquePin").asText().equals(pin)
                        && (number.isEmpty() || i.path("accountNumber").asText().endsWith(number))) found.add(i);
            }
            found.sort((a, b) -> Long.compare(b.path("time").asLong(), a.path("time").asLong()));
            int from = Math.min(q.path("from").asInt(0), found.size());
            ObjectNode out = ReplacementServer.JSON.createObjectNode();
            ArrayNode data = out.putArray("data");
            for (JsonNode i : found.subList(from, Math.min(from + q.path("size").asInt(20), found.size()))) {
                data.add(answer(i));
            }
            return ReplacementServer.Reply.ok(out);
        });
        server.route("inbox.brandingToken", "GET", CWA, "/services/token", r -> {
            ObjectNode user = member(server, r, r.query.getOrDefault("uniquePin", ""));
            if (user == null) return ReplacementServer.Reply.error(401, "invalid_token");
            String token = "bt-" + UUID.randomUUID();
            server.data.with("brandingTokens").put(token, user.path("id").asText());
            return ReplacementServer.Reply.ok(ReplacementServer.JSON.createObjectNode().put("token", token));
        });
    }

    /**
     * An interaction as the history answers it: without its uniquePin, with the account it belongs to,
     * its customer ("" for none) and the time it was answered (its time, when the data has none).
     */
    private static ObjectNode answer(JsonNode i) {
        ObjectNode out = ((ObjectNode) i.deepCopy()).without("uniquePin");
        if (!out.has("accountId")) out.put("accountId", i.path("uniquePin").asText());
        if (!out.has("customerId")) out.put("customerId", "");
        if (!out.has("answeredTime")) out.set("answeredTime", i.path("time"));
        return out;
    }

    /**
     * Sets field to value on the interactions {uniquePin, interactionIds} names (all of the caller's
     * account, else 404, nothing changed) and records the action for each.
     */
    private static ReplacementServer.Reply change(ReplacementServer server, ReplacementServer.Request r, String action,
                                                  String field, JsonNode value) throws Exception {
        JsonNode in = r.json();
        ObjectNode user = member(server, r, in.path("uniquePin").asText());
        if (user == null) return ReplacementServer.Reply.error(401, "invalid_token");
        List<ObjectNode> found = new ArrayList<>();
        for (JsonNode id : in.path("interactionIds")) {
            ObjectNode interaction = server.findBy("interactions", "interactionId", id.asText());
            if (interaction == null || !interaction.path("uniquePin").equals(in.path("uniquePin"))) {
                return ReplacementServer.Reply.error(404, "no_such_interaction");
            }
            found.add(interaction);
        }
        for (ObjectNode interaction : found) {
            interaction.set(field, value);
            server.array("inboxMoves").addObject().put("action", action)
                    .put("interactionId", interaction.path("interactionId").asText()).put("userId", user.path("id").asText());
        }
        return ReplacementServer.Reply.ok(ReplacementServer.JSON.createObjectNode().put("status", "success"));
    }

    /** The caller when its token is valid and it belongs to the account uniquePin names, else null. */
    private static ObjectNode member(ReplacementServer server, ReplacementServer.Request r, String uniquePin) {
        ObjectNode user = server.userOf(r);
        return user != null && user.path("accountId").asText().equals(uniquePin) ? user : null;
    }
}
