// Part of the replacement server (ReplacementServer): the account API (v2) behind the removal and
// deactivation of an account, written for this project from what AccountDeletionService and the
// view models of app/viewmodel send and read.
package replacement;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Random;

/**
 * For the signed-in user's own account: the deletion task (data "deletionTasks": {id, accountId,
 * userId, createdAt}, one per account), the metrics shown before leaving (data "directChats" with
 * a message in the asked time window, the account's active streams), the reasons to choose from
 * (data "deletionReasons"), a deactivation code mailed to the user (data "mails", pending in
 * "deactivations" by account) and its check, and the deactivation itself, which needs a checked
 * code of the owner and sets the account INACTIVE with the reason.
 */
final class DeletionApi {
    private static final String HOST = "api.workspace.example";
    private static final String BASE = "/api/v2/account/([^/]+)";
    private static final Random OTP = new Random();

    private DeletionApi() {
    }

    static void register(ReplacementServer server) {
        // the task lookup and the metrics share one path; the metrics carry their time window
        server.route("deletion.get", "GET", HOST, BASE, r -> {
            ObjectNode user = ownUser(server, r);
            if (user == null) return ReplacementServer.Reply.error(403, "forbidden");
            ObjectNode data = ReplacementServer.JSON.createObjectNode();
            if (r.query.containsKey("startTime")) {
                long from = Long.parseLong(r.query.get("startTime")), to = Long.parseLong(r.query.getOrDefault("endTime", "0"));
                long chats = 0, streams = 0;
                for (JsonNode c : server.array("directChats")) {
                    long at = c.path("lastMessageAt").asLong();
                    if (c.path("acctId").asText().equals(r.group(1)) && at >= from && at <= to) chats++;
                }
                for (JsonNode s : server.array("streams")) {
                    if (s.path("acctId").asText().equals(r.group(1)) && "ACTIVE".equals(s.path("status").asText())) streams++;
                }
                data.putObject("metrics").put("chatCount", chats).put("streamCount", streams);
            } else {
                ObjectNode task = server.findBy("deletionTasks", "accountId", r.group(1));
                if (task != null) data.set("task", task);
            }
            return UserApi.ok(data);
        });
        server.route("deletion.task.create", "POST", HOST, BASE, r -> {
            ObjectNode user = ownUser(server, r);
            if (user == null) return ReplacementServer.Reply.error(403, "forbidden");
            if (server.findBy("deletionTasks", "accountId", r.group(1)) != null) return ReplacementServer.Reply.error(409, "task_exists");
            ObjectNode task = server.array("deletionTasks").addObject().put("id", "DT" + (server.array("deletionTasks").size()))
                    .put("accountId", r.group(1)).put("userId", user.path("id").asText()).put("createdAt", System.currentTimeMillis());
            return UserApi.ok(ReplacementServer.JSON.createObjectNode().set("task", task));
        });
        server.route("deletion.reasons", "GET", HOST, BASE + "/inactive/reasons", r -> {
            if (ownUser(server, r) == null) return ReplacementServer.Reply.error(403, "forbidden");
            return UserApi.ok(ReplacementServer.JSON.createObjectNode().set("reasons", server.array("deletionReasons")));
        });
        server.route("deletion.otp.generate", "POST", HOST, BASE + "/inactive/otp/generate", r -> {
            ObjectNode user = ownUser(server, r);
            if (user == null) return ReplacementServer.Reply.error(403, "forbidden");
            String otp = String.format("%06d", OTP.nextInt(1_000_000));
            server.data.with("deactivations").putObject(r.group(1)).put("userId", user.path("id").asText()).put("otp", otp);
            server.array("mails").addObject().put("to", user.path("login").asText()).put("subject", "Account deactivation code").put("otp", otp);
            return UserApi.ok(ReplacementServer.JSON.createObjectNode());
        });
        server.route("deletion.otp.validate", "POST", HOST, BASE + "/inactive/otp/validate", r -> {
            ObjectNode user = ownUser(server, r);
            JsonNode pending = server.data.with("deactivations").path(r.group(1));
            if (user == null || !pending.path("userId").asText().equals(user.path("id").asText())) {
                return ReplacementServer.Reply.error(403, "forbidden");
            }
            if (!pending.path("otp").asText().equals(r.json().path("otp").asText())) return ReplacementServer.Reply.error(400, "invalid_otp");
            ((ObjectNode) pending).put("verified", true);
            return UserApi.ok(ReplacementServer.JSON.createObjectNode());
        });
        server.route("deletion.deactivate", "DELETE", HOST, BASE + "/", r -> {
            ObjectNode user = ownUser(server, r);
            JsonNode pending = server.data.with("deactivations").path(r.group(1));
            if (user == null || !"OWNER".equals(user.path("role").asText()) || !pending.path("verified").asBoolean()
                    || !pending.path("userId").asText().equals(user.path("id").asText())) {
                return ReplacementServer.Reply.error(403, "forbidden");
            }
            server.data.with("deactivations").remove(r.group(1));
            ObjectNode account = server.findBy("accounts", "id", r.group(1));
            account.put("status", "INACTIVE").put("reasonForCancellation", r.json().path("reasonForCancellation").asText());
            return UserApi.ok(ReplacementServer.JSON.createObjectNode());
        });
    }

    /** The signed-in user when the path's account is the user's own, else null. */
    private static ObjectNode ownUser(ReplacementServer server, ReplacementServer.Request r) {
        ObjectNode user = server.userOf(r);
        return user != null && user.path("accountId").asText().equals(r.group(1)) ? user : null;
    }
}
