// Part of the replacement server (ReplacementServer): the sign-in service the FullAuth stand-in
// (stubs/fullauth) talks to, written for this project from the protocol at the top of
// FullAuthOauthService.java.
package replacement;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashSet;
import java.util.Set;
import java.util.Random;
import java.util.UUID;

/**
 * Token grants (password, Google ID token, refresh, a service account's signed JWT), revocation and
 * the e-mail OTP exchange of a user with "mfaEnabled". Access tokens are kept in data "tokens"
 * (token: {userId, expires}, or {serviceAccount, scope, expires} for a service account of data
 * "serviceAccounts"), refresh tokens in "refreshTokens"; a mailed OTP is kept in "mfaSessions" and in "mails".
 */
final class AuthApi {
    static final String HOST = "auth.workspace.example";
    private static final long LIFETIME = 3600;
    private static final Random OTP = new Random();

    private AuthApi() {
    }

    static void register(ReplacementServer server) {
        server.route("oauth.token", "POST", HOST, "/v1/oauth/token", r -> token(server, r.json()));
        server.route("oauth.revoke", "POST", HOST, "/v1/oauth/revoke", r -> {
            JsonNode in = r.json();
            if (!knownClient(server, in)) return ReplacementServer.Reply.error(401, "invalid_client");
            String token = in.path("token").asText();
            server.data.with("refreshTokens").remove(token);
            server.data.with("tokens").remove(token);
            server.array("revoked").add(token);
            return ok();
        });
        server.route("mfa.send", "POST", HOST, "/v1/mfa/(send|resend)", r -> {
            ObjectNode session = (ObjectNode) server.data.with("mfaSessions").get(r.json().path("mfa_code").asText());
            if (session == null) return ReplacementServer.Reply.error(401, "invalid_mfa_session");
            String otp = String.format("%06d", OTP.nextInt(1_000_000));
            session.put("otp", otp);
            ObjectNode user = server.findBy("users", "id", session.path("userId").asText());
            server.array("mails").addObject().put("to", user.path("login").asText()).put("otp", otp);
            return ok();
        });
        server.route("mfa.verify", "POST", HOST, "/v1/mfa/verify", r -> {
            JsonNode in = r.json();
            String code = in.path("mfa_code").asText();
            JsonNode session = server.data.with("mfaSessions").get(code);
            if (session == null) return ReplacementServer.Reply.error(401, "invalid_mfa_session");
            if (!session.path("otp").asText().equals(in.path("otp").asText())) {
                return ReplacementServer.Reply.error(400, "invalid_otp");
            }
            server.data.with("mfaSessions").remove(code);
            ObjectNode out = issue(server, session.path("userId").asText(), session.path("offline").asBoolean());
            out.put("ok", true);
            return ReplacementServer.Reply.ok(out);
        });
    }

    private static ReplacementServer.Reply token(ReplacementServer server, JsonNode in) throws Exception {
        if (!knownClient(server, in)) return ReplacementServer.Reply.error(401, "invalid_client");
        boolean offline = "offline".equals(in.path("access_type").asText());
        ObjectNode user;
        switch (in.path("grant_type").asText()) {
            case "password":
                user = server.findBy("users", "login", in.path("username").asText());
                if (user == null || !user.path("password").asText().equals(in.path("password").asText())) {
                    return ReplacementServer.Reply.error(401, "invalid_credentials");
                }
                break;
            case "google_token":
                user = server.findBy("users", "login", googleEmail(in.path("google_token").asText()));
                if (user == null) return ReplacementServer.Reply.error(401, "invalid_grant");
                break;
            case "refresh_token":
                JsonNode owner = server.data.with("refreshTokens").get(in.path("refresh_token").asText());
                if (owner == null) return ReplacementServer.Reply.error(401, "invalid_grant");
                return ReplacementServer.Reply.ok(issue(server, owner.asText(), false));
            case "jwt_bearer":
                return serviceToken(server, in.path("assertion").asText());
            default:
                return ReplacementServer.Reply.error(400, "unsupported_grant_type");
        }
        if (user.path("mfaEnabled").asBoolean()) {
            String code = UUID.randomUUID().toString();
            server.data.with("mfaSessions").putObject(code).put("userId", user.path("id").asText()).put("offline", offline);
            ObjectNode challenge = ReplacementServer.JSON.createObjectNode().put("error", "mfa_required")
                    .put("mfa_code", code);
            return ReplacementServer.Reply.json(401, challenge);
        }
        return ReplacementServer.Reply.ok(issue(server, user.path("id").asText(), offline));
    }

    /** New access token (and refresh token when offline) for the user. */
    private static ObjectNode issue(ReplacementServer server, String userId, boolean offline) {
        String access = "at-" + UUID.randomUUID();
        server.data.with("tokens").putObject(access).put("userId", userId)
                .put("expires", System.currentTimeMillis() + LIFETIME * 1000);
        ObjectNode out = ReplacementServer.JSON.createObjectNode().put("access_token", access)
                .put("token_type", "Bearer").put("expires_in", LIFETIME);
        if (offline) {
            String refresh = "rt-" + UUID.randomUUID();
            server.data.with("refreshTokens").put(refresh, userId);
            out.put("refresh_token", refresh);
        }
        return out;
    }

    /**
     * An access token for a service account whose JWT (HS256 with the account's secret, see the
     * FullAuth stand-in's ServiceAccountCredentials) is unexpired and asks only for scopes it holds.
     */
    private static ReplacementServer.Reply serviceToken(ReplacementServer server, String jwt) throws Exception {
        String[] parts = jwt.split("\\.");
        if (parts.length != 3) return ReplacementServer.Reply.error(401, "invalid_grant");
        JsonNode claims = ReplacementServer.JSON.readTree(Base64.getUrlDecoder().decode(parts[1]));
        ObjectNode account = server.findBy("serviceAccounts", "id", claims.path("iss").asText());
        if (account == null || claims.path("exp").asLong() * 1000 < System.currentTimeMillis()) {
            return ReplacementServer.Reply.error(401, "invalid_grant");
        }
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(account.path("secret").asText().getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        byte[] signature = mac.doFinal((parts[0] + "." + parts[1]).getBytes(StandardCharsets.US_ASCII));
        if (!Base64.getUrlEncoder().withoutPadding().encodeToString(signature).equals(parts[2])) {
            return ReplacementServer.Reply.error(401, "invalid_grant");
        }
        String scope = claims.path("scope").asText();
        Set<String> held = new HashSet<>();
        account.path("scopes").forEach(n -> held.add(n.asText()));
        for (String s : scope.split(" ")) {
            if (!s.isEmpty() && !held.contains(s)) {
                return ReplacementServer.Reply.error(400, "invalid_scope");
            }
        }
        String access = "st-" + UUID.randomUUID();
        server.data.with("tokens").putObject(access).put("serviceAccount", account.path("id").asText())
                .put("scope", scope).put("expires", System.currentTimeMillis() + LIFETIME * 1000);
        return ReplacementServer.Reply.ok(ReplacementServer.JSON.createObjectNode().put("access_token", access)
                .put("token_type", "Bearer").put("expires_in", LIFETIME));
    }

    /** The e-mail claim of a Google ID token (a JWT: header.payload.signature). */
    private static String googleEmail(String idToken) {
        String[] parts = idToken.split("\\.");
        if (parts.length < 2) return "";
        try {
            byte[] payload = Base64.getUrlDecoder().decode(parts[1]);
            return ReplacementServer.JSON.readTree(new String(payload, StandardCharsets.UTF_8)).path("email").asText();
        } catch (Exception e) {
            return "";
        }
    }

    private static boolean knownClient(ReplacementServer server, JsonNode in) {
        if (!in.has("client_id")) return true;
        ObjectNode client = server.findBy("clients", "id", in.path("client_id").asText());
        return client != null && client.path("secret").asText().equals(in.path("client_secret").asText(""));
    }

    private static ReplacementServer.Reply ok() throws Exception {
        return ReplacementServer.Reply.ok(ReplacementServer.JSON.createObjectNode().put("ok", true));
    }
}
