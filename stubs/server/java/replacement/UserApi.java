// Part of the replacement server (ReplacementServer): the product's user and account endpoints the
// sign-in reads (contacts API "me", the server's clock, the file-access token, the accounts with the user's roles,
// account activation), written for this project from what LoginPresenter and AwApiClient read.
package replacement;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;
import java.util.UUID;

/** Answers for the user whose access token the request carries; 401 without a valid one. */
final class UserApi {
    private UserApi() {
    }

    static void register(ReplacementServer server) {
        server.route("user.me", "GET", "contactsapi.example", "/api/v1\\.0/me", r -> {
            ObjectNode user = server.userOf(r);
            if (user == null) return ReplacementServer.Reply.error(401, "invalid_token");
            ObjectNode profile = ReplacementServer.JSON.createObjectNode();
            for (String field : new String[]{"id", "firstName", "lastName", "login", "title", "brandID"}) {
                profile.set(field, user.get(field));
            }
            profile.putArray("linkedAccounts").add(user.path("accountId").asText());
            // the contact as OnBoardingActivity's sign-in reads it (data.user, with "ok")
            profile.set("user", user.deepCopy().put("userType", "staff").without(List.of("password", "role", "phone", "mfaEnabled")));
            ObjectNode out = ReplacementServer.JSON.createObjectNode().put("success", true).put("ok", true);
            out.set("data", profile);
            return ReplacementServer.Reply.ok(out);
        });
        server.route("util.time", "GET", "api.workspace.example", "/api/v1/util/time",
                r -> ok(ReplacementServer.JSON.createObjectNode().put("curTime", System.currentTimeMillis())));
        server.route("file.authToken", "GET", "api.workspace.example", "/api/v1/file/auth/token", r -> {
            ObjectNode user = server.userOf(r);
            if (user == null) return ReplacementServer.Reply.error(401, "invalid_token");
            String token = "ft-" + UUID.randomUUID();
            server.data.with("fileTokens").put(token, user.path("id").asText());
            return ok(ReplacementServer.JSON.createObjectNode().put("authToken", token));
        });
        server.route("account.list", "GET", "api.workspace.example", "/api/v1/account", r -> {
            ObjectNode user = server.userOf(r);
            if (user == null) return ReplacementServer.Reply.error(401, "invalid_token");
            ObjectNode data = ReplacementServer.JSON.createObjectNode();
            ArrayNode accounts = data.putArray("accounts");
            ArrayNode roles = data.putArray("roles");
            ObjectNode account = server.findBy("accounts", "id", user.path("accountId").asText());
            if (account != null) {
                accounts.addObject().put("id", account.path("id").asText()).put("name", account.path("name").asText())
                        .put("status", account.path("status").asText());
                roles.addObject().put("userId", user.path("id").asText()).put("type", "ACCOUNT")
                        .put("typeId", account.path("id").asText()).put("role", user.path("role").asText());
            }
            return ok(data);
        });
        server.route("account.activate", "PUT", "api.workspace.example", "/api/v1/account/([^/]+)/activate", r -> {
            ObjectNode user = server.userOf(r);
            ObjectNode account = server.findBy("accounts", "id", r.group(1));
            if (user == null || account == null || !account.path("id").asText().equals(user.path("accountId").asText())
                    || !"OWNER".equals(user.path("role").asText())) {
                return ReplacementServer.Reply.error(403, "forbidden");
            }
            account.put("status", "ACTIVE");
            return ok(account);
        });
    }

    /** {"ok": true, "data": data}, the form the product's API answers in. */
    static ReplacementServer.Reply ok(JsonNode data) throws Exception {
        ObjectNode out = ReplacementServer.JSON.createObjectNode().put("ok", true);
        out.set("data", data);
        return ReplacementServer.Reply.ok(out);
    }
}
