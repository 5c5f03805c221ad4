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
 * of the uniquePin's account.
 */
final class InboxApi {
    private static final String CWA = "cwa.example";
    private static final String[] ASSET_FIELDS = {"accountNo", "title", "assetAccountId", "active", "timeZone",
            "callRecordEnabled", "primary", "hipaa"};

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
            for (JsonNode i : found.subList(0, Math.min(size, found.size()))) data.add(((ObjectNode) i.deepCopy()).without("uniquePin"));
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

    /** The caller when its token is valid and it belongs to the account uniquePin names, else null. */
    private static ObjectNode member(ReplacementServer server, ReplacementServer.Request r, String uniquePin) {
        ObjectNode user = server.userOf(r);
        return user != null && user.path("accountId").asText().equals(uniquePin) ? user : null;
    }
}
