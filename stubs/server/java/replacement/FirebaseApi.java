// Part of the replacement server (ReplacementServer): the two Firebase backends the app's served
// Firebase libraries call, Installations and Remote Config, written for this project.
package replacement;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Map;
import java.util.UUID;

/**
 * Firebase Installations registers the app's installation and gives it an auth token; Remote
 * Config's fetch answers the data file's "remoteConfig" values (objects go out as JSON text, as
 * the console stores them).
 */
final class FirebaseApi {
    private FirebaseApi() {
    }

    static void register(ReplacementServer server) {
        String installations = "firebaseinstallations.googleapis.com";
        server.route("installations.create", "POST", installations, "/v1/projects/([^/]+)/installations", r -> {
            JsonNode in = r.json();
            String fid = in.path("fid").asText(UUID.randomUUID().toString());
            ObjectNode out = ReplacementServer.JSON.createObjectNode();
            out.put("name", "projects/" + r.group(1) + "/installations/" + fid).put("fid", fid)
                    .put("refreshToken", "fis-refresh-" + UUID.randomUUID());
            out.set("authToken", authToken());
            return ReplacementServer.Reply.ok(out);
        });
        server.route("installations.token", "POST", installations,
                "/v1/projects/([^/]+)/installations/([^/]+)/authTokens:generate",
                r -> ReplacementServer.Reply.ok(authToken()));
        server.route("remoteconfig.fetch", "POST", "firebaseremoteconfig.googleapis.com",
                "/v1/projects/([^/]+)/namespaces/([^/:]+):fetch", r -> {
            ObjectNode entries = ReplacementServer.JSON.createObjectNode();
            for (Map.Entry<String, JsonNode> e : server.data.path("remoteConfig").properties()) {
                entries.put(e.getKey(), e.getValue().isTextual() ? e.getValue().asText() : e.getValue().toString());
            }
            ObjectNode out = ReplacementServer.JSON.createObjectNode();
            out.set("entries", entries);
            out.put("state", "UPDATE").put("templateVersion", "1");
            return ReplacementServer.Reply.ok(out);
        });
    }

    private static ObjectNode authToken() {
        return ReplacementServer.JSON.createObjectNode().put("token", "fis-auth-" + UUID.randomUUID())
                .put("expiresIn", "604800s");
    }
}
