// Part of the replacement server (ReplacementServer): the product's account endpoints that a user
// reaches outside the signed-in screens, written for this project from what the app sends and
// reads (ForgotPasswordPresenter's reset request, AwApiClient.unregisterDevice at sign-out).
package replacement;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.UUID;

/**
 * The password-reset request (a known login gets a reset mail in data "mails"; any other address
 * gets the "Not a valid contact" error the app looks for) and the removal of a device from data
 * "devices" ({id, userId}) by its owner.
 */
final class AccountApi {
    static final String WEB_HOST = "workspace.example";
    static final String API_HOST = "api.workspace.example";

    private AccountApi() {
    }

    static void register(ReplacementServer server) {
        server.route("password.reset", "POST", WEB_HOST, "/signup/request/reset", r -> {
            ObjectNode user = server.findBy("users", "login", r.query.getOrDefault("email", ""));
            ObjectNode out = ReplacementServer.JSON.createObjectNode();
            if (user == null) {
                out.put("ok", false).putArray("errors").addObject().put("message", "Not a valid contact");
                return ReplacementServer.Reply.ok(out);
            }
            server.array("mails").addObject().put("to", user.path("login").asText())
                    .put("resetToken", UUID.randomUUID().toString());
            return ReplacementServer.Reply.ok(out.put("ok", true));
        });
        server.route("device.unregister", "DELETE", API_HOST, "/api/v1/sync/device/([^/]+)", r -> {
            ObjectNode user = server.userOf(r);
            if (user == null) return ReplacementServer.Reply.error(401, "invalid_token");
            ArrayNode devices = server.array("devices");
            for (int i = 0; i < devices.size(); i++) {
                JsonNode device = devices.get(i);
                if (device.path("id").asText().equals(r.group(1))
                        && device.path("userId").asText().equals(user.path("id").asText())) {
                    devices.remove(i);
                    return ReplacementServer.Reply.ok(ReplacementServer.JSON.createObjectNode().put("ok", true));
                }
            }
            return ReplacementServer.Reply.error(404, "no_such_device");
        });
    }
}
