// Part of the replacement server (ReplacementServer): the phone API of the voice SDK (ApiConfig's
// phone-api.service.example), written for this project from what SetupTask, UpdateTokenTask,
// UnregisterTokenTask and CallHistoryTask send and read.
package replacement;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Voice access tokens for a user whose account has a business line (data "voiceLines":
 * {accountId, number}); each token issued is kept in data "voiceTokens" {token, userId, device}
 * and answered with the voice user, whose phone_number is the line. The call log (data "calls",
 * each in the form the app reads plus its "account_id") is answered newest first, in pages of the
 * limit asked for, the cursor being the offset of the next page (null after the last).
 */
final class PhoneApi {
    static final String HOST = "phone-api.service.example";

    private PhoneApi() {
    }

    static void register(ReplacementServer server) {
        server.route("voice.token", "POST", HOST, "/v2/access-tokens", r -> {
            ObjectNode user = server.userOf(r);
            if (user == null) return ReplacementServer.Reply.error(401, "invalid_token");
            ObjectNode line = server.findBy("voiceLines", "accountId", user.path("accountId").asText());
            if (line == null) return ReplacementServer.Reply.ok(answer(false).put("error", "no_voice_line"));
            String token = "vt-" + UUID.randomUUID();
            server.array("voiceTokens").addObject().put("token", token).put("userId", user.path("id").asText())
                    .put("device", r.json().path("device").asText());
            ObjectNode voiceUser = ReplacementServer.JSON.createObjectNode().put("id", user.path("id").asText())
                    .put("email", user.path("login").asText()).put("account_id", user.path("accountId").asText())
                    .put("phone_number", line.path("number").asText());
            ObjectNode out = answer(true).put("access_token", token);
            out.set("user", voiceUser);
            return ReplacementServer.Reply.ok(out);
        });
        server.route("voice.calls", "POST", HOST, "/v1/fetch-call-interaction", r -> {
            ObjectNode user = server.userOf(r);
            if (user == null) return ReplacementServer.Reply.error(401, "invalid_token");
            JsonNode in = r.json();
            String account = in.path("account_id").asText();
            if (!account.equals(user.path("accountId").asText())) return ReplacementServer.Reply.error(403, "forbidden");
            List<JsonNode> calls = new ArrayList<>();
            for (JsonNode call : server.array("calls")) {
                if (call.path("account_id").asText().equals(account)) calls.add(call);
            }
            calls.sort((a, b) -> Long.compare(b.path("start_time").asLong(), a.path("start_time").asLong()));
            int from = Math.max(0, in.path("cursor").asInt(0));
            int limit = Math.max(1, in.path("limit").asInt(20));
            int to = Math.min(calls.size(), from + limit);
            ArrayNode page = ReplacementServer.JSON.createArrayNode();
            for (JsonNode call : calls.subList(Math.min(from, to), to)) page.add(((ObjectNode) call.deepCopy()).without("account_id"));
            ObjectNode out = answer(true);
            out.set("data", page);
            if (to < calls.size()) out.put("cursor", String.valueOf(to));
            else out.putNull("cursor");
            return ReplacementServer.Reply.ok(out);
        });
    }

    /** {"success": success}, the form the phone API answers in. */
    private static ObjectNode answer(boolean success) {
        return ReplacementServer.JSON.createObjectNode().put("success", success);
    }
}
