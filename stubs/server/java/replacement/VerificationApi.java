// Part of the replacement server (ReplacementServer): the phone API's mobile-number verification,
// written for this project from what MobileNoPresenter, OtpVerificationPresenter and
// OtpVerificationCoroutine send and read.
package replacement;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Random;
import java.util.UUID;

/**
 * A code by SMS to the signed-in user's mobile number (each text kept in data "sms": {to, otp,
 * verificationId, userId}) and its check: the right code for the verification id stores the number
 * as the user's "mobile"; a wrong one answers {success: false, valid: false}.
 */
final class VerificationApi {
    static final String HOST = "phone-api.phone.example";
    private static final Random OTP = new Random();

    private VerificationApi() {
    }

    static void register(ReplacementServer server) {
        server.route("mobile.send", "POST", HOST, "/v1/mobile-verification/send", r -> {
            ObjectNode user = server.userOf(r);
            if (user == null) return ReplacementServer.Reply.error(401, "invalid_token");
            String number = r.json().path("mobile_number").asText();
            if (!number.matches("\\+\\d{8,15}")) return ReplacementServer.Reply.ok(answer(false).put("error", "invalid_number"));
            String id = "mv-" + UUID.randomUUID();
            server.array("sms").addObject().put("to", number).put("otp", String.format("%06d", OTP.nextInt(1_000_000)))
                    .put("verificationId", id).put("userId", user.path("id").asText());
            return ReplacementServer.Reply.ok(answer(true).put("verification_id", id));
        });
        server.route("mobile.validate", "POST", HOST, "/v1/mobile-verification/validate", r -> {
            ObjectNode user = server.userOf(r);
            if (user == null) return ReplacementServer.Reply.error(401, "invalid_token");
            JsonNode in = r.json();
            ObjectNode sms = server.findBy("sms", "verificationId", in.path("verification_id").asText());
            if (sms == null || !sms.path("userId").asText().equals(user.path("id").asText())) {
                return ReplacementServer.Reply.error(404, "no_such_verification");
            }
            boolean valid = !sms.has("verified") && sms.path("otp").asText().equals(in.path("verification_code").asText());
            if (valid) {
                sms.put("verified", true);
                user.put("mobile", sms.path("to").asText());
            }
            return ReplacementServer.Reply.ok(answer(valid).put("valid", valid));
        });
    }

    /** {"success": success}, the form the phone API answers in. */
    private static ObjectNode answer(boolean success) {
        return ReplacementServer.JSON.createObjectNode().put("success", success);
    }
}
