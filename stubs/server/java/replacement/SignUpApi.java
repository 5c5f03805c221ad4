// Part of the replacement server (ReplacementServer): the product's sign-up endpoints, written for
// this project from what SignUpPresenter, OnBoardingActivity and AwApiClient send and read.
package replacement;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.UUID;

/**
 * Sign-up with a service account's token (AuthApi's jwt_bearer grant) holding the scope named:
 * a lead for a new e-mail (data "leads": {id, email}); the space-name check (answers ok true when an
 * account already holds the name, which the app reads as taken); the sign-up proper, which turns the
 * lead into the OWNER of a new account (data "accounts", "users", and the account's "_all_" stream);
 * the owner's setup (the account's ownerId); and invitations (data "invites", a mail each in "mails").
 */
final class SignUpApi {
    static final String API_HOST = "api.workspace.example";
    static final String CREATE = "awapis.account.create", INVITE = "awapis.users.invite";

    private SignUpApi() {
    }

    static void register(ReplacementServer server) {
        server.route("signup.lead", "POST", API_HOST, "/api/v1/signup/lead", r -> {
            if (service(server, r, CREATE) == null) return ReplacementServer.Reply.error(401, "invalid_token");
            String email = r.json().path("email").asText().trim();
            if (email.isEmpty()) return ReplacementServer.Reply.error(400, "email_required");
            if (server.findBy("users", "login", email) != null) return ReplacementServer.Reply.error(400, "contact already exist");
            ObjectNode lead = server.findBy("leads", "email", email);
            if (lead == null) lead = server.array("leads").addObject().put("id", "U-" + UUID.randomUUID()).put("email", email);
            return UserApi.ok(lead.deepCopy().put("type", "lead"));
        });
        server.route("signup.subdomain", "GET", API_HOST, "/api/v1/signup/check/subdomain", r -> {
            if (service(server, r, CREATE) == null) return ReplacementServer.Reply.error(401, "invalid_token");
            ObjectNode account = server.findBy("accounts", "subDomain", r.query.getOrDefault("name", ""));
            if (account == null) return ReplacementServer.Reply.ok(ReplacementServer.JSON.createObjectNode().put("ok", false));
            return UserApi.ok(ReplacementServer.JSON.createObjectNode().put("subDomain", account.path("subDomain").asText()));
        });
        server.route("signup.indirect", "POST", API_HOST, "/api/v1/signup/indirect", r -> {
            ObjectNode service = service(server, r, CREATE);
            if (service == null) return ReplacementServer.Reply.error(401, "invalid_token");
            JsonNode in = r.json(), contact = in.path("contact");
            String subDomain = in.path("account").path("subDomain").asText().toLowerCase();
            ObjectNode lead = server.findBy("leads", "id", contact.path("id").asText());
            if (lead == null) return ReplacementServer.Reply.error(404, "no_such_lead");
            if (!subDomain.matches("[a-z0-9][a-z0-9-]{2,30}") || server.findBy("accounts", "subDomain", subDomain) != null) {
                return ReplacementServer.Reply.error(409, "subdomain_taken");
            }
            String accountId = "ACC" + (server.array("accounts").size() + 1);
            String userId = lead.path("id").asText();
            String brand = service.path("brandID").asText();
            ObjectNode account = server.array("accounts").addObject().put("id", accountId)
                    .put("name", in.path("account").path("name").asText()).put("subDomain", subDomain)
                    .put("brandID", brand).put("status", "ACTIVE");
            ObjectNode user = server.array("users").addObject().put("id", userId).put("login", lead.path("email").asText())
                    .put("password", contact.path("password").asText()).put("firstName", contact.path("firstName").asText())
                    .put("lastName", contact.path("lastName").asText()).put("title", "").put("brandID", brand)
                    .put("role", "OWNER").put("accountId", accountId).put("status", "ACTIVE");
            ObjectNode all = server.array("streams").addObject().put("id", "_all_" + accountId).put("acctId", accountId)
                    .put("name", "all").put("public", true).put("status", "ACTIVE").put("ownerId", userId);
            all.putArray("members").add(userId);
            server.array("leads").remove(indexOf(server.array("leads"), lead));
            ObjectNode data = ReplacementServer.JSON.createObjectNode();
            data.set("account", account);
            data.set("contact", user.deepCopy().without("password"));
            return UserApi.ok(data);
        });
        server.route("account.setup", "POST", API_HOST, "/api/v1/account/([^/]+)/setup", r -> {
            if (service(server, r, CREATE) == null) return ReplacementServer.Reply.error(401, "invalid_token");
            ObjectNode account = server.findBy("accounts", "id", r.group(1));
            ObjectNode user = server.findBy("users", "id", r.json().path("contactId").asText());
            if (account == null || user == null || !user.path("accountId").asText().equals(account.path("id").asText())) {
                return ReplacementServer.Reply.error(404, "no_such_contact");
            }
            return UserApi.ok(account.put("ownerId", user.path("id").asText()));
        });
        server.route("invite.member", "POST", "workspace.example", "/signup/account/([^/]+)/user/invite/member", r -> {
            // the service account names the inviter (sign-up); a signed-in user invites as itself
            ObjectNode caller = server.userOf(r);
            if (service(server, r, INVITE) == null && caller == null) return ReplacementServer.Reply.error(401, "invalid_token");
            ObjectNode inviter = caller != null ? caller : server.findBy("users", "id", r.query.getOrDefault("userId", ""));
            if (inviter == null || !inviter.path("accountId").asText().equals(r.group(1))) {
                return ReplacementServer.Reply.error(404, "no_such_user");
            }
            ArrayNode invited = ReplacementServer.JSON.createArrayNode();
            ObjectNode data = ReplacementServer.JSON.createObjectNode();
            ArrayNode invitations = data.putArray("invitations");
            for (JsonNode e : r.json().path("emails")) {
                ObjectNode user = server.findBy("users", "login", e.asText());
                if (user != null && user.path("accountId").asText().equals(r.group(1))) continue;
                ObjectNode invite = server.array("invites").addObject().put("accountId", r.group(1)).put("email", e.asText())
                        .put("invitedBy", inviter.path("id").asText());
                // the invite screen's rows may name a role for each address
                for (JsonNode i : r.json().path("invites")) if (i.path("email").asText().equals(e.asText()) && i.has("role")) invite.set("role", i.get("role"));
                server.array("mails").addObject().put("to", e.asText()).put("inviteTo", r.group(1));
                invited.add(e.asText());
                invitations.addObject().put("email", e.asText()).put("msg", "Invitation sent to " + e.asText());
            }
            data.set("invited", invited);
            return UserApi.ok(data);
        });
    }

    /** The service account whose unexpired token the request carries with the scope, or null. */
    private static ObjectNode service(ReplacementServer server, ReplacementServer.Request r, String scope) {
        JsonNode token = server.data.path("tokens").path(r.bearer());
        if (token.path("expires").asLong() < System.currentTimeMillis()
                || !(" " + token.path("scope").asText() + " ").contains(" " + scope + " ")) return null;
        return server.findBy("serviceAccounts", "id", token.path("serviceAccount").asText());
    }

    private static int indexOf(ArrayNode array, JsonNode item) {
        for (int i = 0; i < array.size(); i++) if (array.get(i) == item) return i;
        return -1;
    }
}
