// Part of the replacement server (ReplacementServer): the product's feed and notification endpoints
// the Status tab reads on opening (an account's updates in pages, the unread notification count),
// written for this project from what StatusFragment and FeedJDO read.
package replacement;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** Answers for the user whose access token the request carries; 401 without a valid one. */
final class FeedApi {
    private FeedApi() {
    }

    static void register(ReplacementServer server) {
        // data "feeds": the posts of the user's account of the asked type, before endTime (0: no bound),
        // newest first unless fetchAsc, at most limit; each with its author as "user"
        server.route("feed.account", "GET", "api.workspace.example", "/api/v1/feed/account", r -> {
            ObjectNode user = server.userOf(r);
            if (user == null) return ReplacementServer.Reply.error(401, "invalid_token");
            long endTime = Long.parseLong(r.query.getOrDefault("endTime", "0"));
            List<JsonNode> found = new ArrayList<>();
            for (JsonNode feed : server.array("feeds")) {
                if (feed.path("accountId").asText().equals(user.path("accountId").asText())
                        && feed.path("type").asText().equals(r.query.getOrDefault("type", "UPDATE"))
                        && (endTime == 0 || feed.path("createdAt").asLong() < endTime)) found.add(feed);
            }
            Comparator<JsonNode> byTime = Comparator.comparingLong(f -> f.path("createdAt").asLong());
            found.sort("true".equals(r.query.get("fetchAsc")) ? byTime : byTime.reversed());
            int limit = Integer.parseInt(r.query.getOrDefault("limit", "10"));
            ObjectNode data = ReplacementServer.JSON.createObjectNode();
            ArrayNode feeds = data.putArray("feeds");
            for (JsonNode feed : found.subList(0, Math.min(limit, found.size()))) {
                ObjectNode out = feeds.addObject().setAll((ObjectNode) feed);
                ObjectNode author = server.findBy("users", "id", feed.path("userId").asText());
                ObjectNode contact = out.putObject("user");
                for (String field : new String[]{"id", "accountId", "firstName", "lastName", "login", "title"}) {
                    if (author != null) contact.set(field, author.get(field));
                }
            }
            return UserApi.ok(data);
        });
        // data "notifications": the user's ones not yet read
        server.route("notification.unreadCount", "GET", "api.workspace.example", "/api/v1/notification/unread/count", r -> {
            ObjectNode user = server.userOf(r);
            if (user == null) return ReplacementServer.Reply.error(401, "invalid_token");
            int count = 0;
            for (JsonNode n : server.array("notifications")) {
                if (n.path("userId").asText().equals(user.path("id").asText()) && !n.path("read").asBoolean()) count++;
            }
            return UserApi.ok(ReplacementServer.JSON.createObjectNode().put("count", count));
        });
    }
}
