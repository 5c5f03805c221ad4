// Part of the replacement server (ReplacementServer): the product's feed and notification endpoints
// of the Status tab (the account's, the user's and the connections' updates in pages, posting,
// cheers, comments, notifications, their read state and unread count), written for this project
// from what StatusFragment, PostFeedActivity, CommentsActivity and FeedJDO send and read.
package replacement;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import static replacement.ReplacementServer.JSON;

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
            return page(server, r, feed -> feed.path("accountId").asText().equals(user.path("accountId").asText()));
        });
        // My Connections: the posts of the people the user shares a stream with (not the account's "all" one)
        server.route("feed.personal", "GET", "api.workspace.example", "/api/v1/feed/personal", r -> {
            ObjectNode user = server.userOf(r);
            if (user == null) return ReplacementServer.Reply.error(401, "invalid_token");
            Set<String> people = new HashSet<>();
            for (JsonNode stream : server.array("streams")) {
                boolean member = false;
                for (JsonNode m : stream.path("members")) member |= m.asText().equals(user.path("id").asText());
                if (member && !stream.path("name").asText().equals("all")) {
                    for (JsonNode m : stream.path("members")) people.add(m.asText());
                }
            }
            return page(server, r, feed -> feed.path("accountId").asText().equals(user.path("accountId").asText())
                    && people.contains(feed.path("userId").asText()));
        });
        // one user's posts (My Updates, a profile's activity)
        server.route("feed.user", "GET", "api.workspace.example", "/api/v1/feed/user/([^/]+)", r -> {
            ObjectNode user = server.userOf(r);
            if (user == null) return ReplacementServer.Reply.error(401, "invalid_token");
            return page(server, r, feed -> feed.path("accountId").asText().equals(user.path("accountId").asText())
                    && feed.path("userId").asText().equals(r.group(1)));
        });
        // a new post of the user: content, mentionedUsers (each gets a notification), attachmentLinks
        server.route("feed.post", "POST", "api.workspace.example", "/api/v1/feed", r -> {
            ObjectNode user = server.userOf(r);
            if (user == null) return ReplacementServer.Reply.error(401, "invalid_token");
            JsonNode body = r.json();
            if (body.path("content").asText().trim().isEmpty()) return ReplacementServer.Reply.error(400, "content_required");
            long now = System.currentTimeMillis();
            ObjectNode feed = server.array("feeds").addObject();
            feed.put("id", "F" + (100 + server.array("feeds").size())).put("accountId", user.path("accountId").asText())
                    .put("userId", user.path("id").asText()).put("type", body.path("type").asText("UPDATE").toUpperCase())
                    .put("actionType", "new_feed").put("content", body.path("content").asText()).put("createdAt", now);
            feed.putArray("cheeredList");
            // each uploaded file (ChatApi's file.upload answer) kept with its link, as the feed's readers take it
            ArrayNode attachments = feed.putArray("attachmentLinks");
            for (JsonNode file : body.path("attachmentLinks")) {
                ObjectNode attachment = attachments.addObject().setAll((ObjectNode) file);
                if (!attachment.has("link")) attachment.put("link", file.path("fileLink").asText());
            }
            // a post that mentions nobody carries no mentionedUsers (a profile's reader takes the first one when the key is there)
            if (body.path("mentionedUsers").size() > 0) feed.set("mentionedUsers", body.path("mentionedUsers"));
            for (JsonNode mentioned : body.path("mentionedUsers")) {
                server.array("notifications").addObject().put("id", "N" + (100 + server.array("notifications").size()))
                        .put("userId", mentioned.asText()).put("srcUserId", user.path("id").asText())
                        .put("typeId", feed.path("id").asText()).put("read", false).put("createdAt", now);
            }
            return UserApi.ok(JSON.createObjectNode().set("feed", withAuthor(server, feed)));
        });
        // one post with its author (a notification's target)
        server.route("feed.get", "GET", "api.workspace.example", "/api/v1/feed/([^/]+)", r -> {
            ObjectNode user = server.userOf(r);
            if (user == null) return ReplacementServer.Reply.error(401, "invalid_token");
            ObjectNode feed = server.findBy("feeds", "id", r.group(1));
            if (feed == null || !feed.path("accountId").asText().equals(user.path("accountId").asText())) {
                return ReplacementServer.Reply.error(404, "feed_not_found");
            }
            return UserApi.ok(JSON.createObjectNode().set("feed", withAuthor(server, feed)));
        });
        // cheer (POST) or take the cheer back (PUT): the user in or out of the post's cheeredList
        for (String action : new String[]{"cheer", "unCheer"}) {
            server.route("feed." + action, action.equals("cheer") ? "POST" : "PUT", "api.workspace.example", "/api/v1/feed/([^/]+)/" + action, r -> {
                ObjectNode user = server.userOf(r);
                if (user == null) return ReplacementServer.Reply.error(401, "invalid_token");
                ObjectNode feed = server.findBy("feeds", "id", r.group(1));
                if (feed == null) return ReplacementServer.Reply.error(404, "feed_not_found");
                ArrayNode cheered = feed.withArray("cheeredList");
                for (int i = cheered.size() - 1; i >= 0; i--) if (cheered.get(i).asText().equals(user.path("id").asText())) cheered.remove(i);
                if (action.equals("cheer")) cheered.add(user.path("id").asText());
                return UserApi.ok(JSON.createObjectNode().set("feed", withAuthor(server, feed)));
            });
        }
        // a post's comments (kept with it as "comments"), oldest first, each with its author's name as "userName"
        server.route("feed.comments", "GET", "api.workspace.example", "/api/v1/feed/([^/]+)/comment", r -> {
            ObjectNode user = server.userOf(r);
            if (user == null) return ReplacementServer.Reply.error(401, "invalid_token");
            ObjectNode feed = server.findBy("feeds", "id", r.group(1));
            if (feed == null || !feed.path("accountId").asText().equals(user.path("accountId").asText())) {
                return ReplacementServer.Reply.error(404, "feed_not_found");
            }
            return UserApi.ok(JSON.createObjectNode().set("comments", feed.withArray("comments")));
        });
        // a new comment of the user on a post: its content
        server.route("feed.comment", "POST", "api.workspace.example", "/api/v1/feed/([^/]+)/comment", r -> {
            ObjectNode user = server.userOf(r);
            if (user == null) return ReplacementServer.Reply.error(401, "invalid_token");
            ObjectNode feed = server.findBy("feeds", "id", r.group(1));
            if (feed == null || !feed.path("accountId").asText().equals(user.path("accountId").asText())) {
                return ReplacementServer.Reply.error(404, "feed_not_found");
            }
            String content = r.json().path("content").asText().trim();
            if (content.isEmpty()) return ReplacementServer.Reply.error(400, "content_required");
            ArrayNode comments = feed.withArray("comments");
            ObjectNode comment = comments.addObject().put("id", feed.path("id").asText() + "-C" + (comments.size() + 1))
                    .put("userId", user.path("id").asText()).put("content", content).put("createdAt", System.currentTimeMillis())
                    .put("userName", (user.path("firstName").asText() + " " + user.path("lastName").asText()).trim());
            return UserApi.ok(JSON.createObjectNode().set("comment", comment));
        });
        // data "notifications": the user's ones created before maxDate, newest first, at most limit
        server.route("notification.list", "GET", "api.workspace.example", "/api/v1/notification", r -> {
            ObjectNode user = server.userOf(r);
            if (user == null) return ReplacementServer.Reply.error(401, "invalid_token");
            long maxDate = Long.parseLong(r.query.getOrDefault("maxDate", String.valueOf(Long.MAX_VALUE)));
            List<JsonNode> found = new ArrayList<>();
            for (JsonNode n : server.array("notifications")) {
                if (n.path("userId").asText().equals(user.path("id").asText()) && n.path("createdAt").asLong() < maxDate) found.add(n);
            }
            found.sort(Comparator.comparingLong((JsonNode n) -> n.path("createdAt").asLong()).reversed());
            ArrayNode out = JSON.createArrayNode();
            out.addAll(found.subList(0, Math.min(Integer.parseInt(r.query.getOrDefault("limit", "50")), found.size())));
            return UserApi.ok(JSON.createObjectNode().set("notifications", out));
        });
        // every notification of the user up to maxDate read
        server.route("notification.allRead", "PUT", "api.workspace.example", "/api/v1/notification/all/read", r -> {
            ObjectNode user = server.userOf(r);
            if (user == null) return ReplacementServer.Reply.error(401, "invalid_token");
            long maxDate = r.json().path("maxDate").asLong(Long.MAX_VALUE);
            for (JsonNode n : server.array("notifications")) {
                if (n.path("userId").asText().equals(user.path("id").asText()) && n.path("createdAt").asLong() <= maxDate) {
                    ((ObjectNode) n).put("read", true);
                }
            }
            return UserApi.ok(JSON.createObjectNode());
        });
        // one notification of the user read
        server.route("notification.read", "PUT", "api.workspace.example", "/api/v1/notification/([^/]+)/read", r -> {
            ObjectNode user = server.userOf(r);
            if (user == null) return ReplacementServer.Reply.error(401, "invalid_token");
            ObjectNode n = server.findBy("notifications", "id", r.group(1));
            if (n == null || !n.path("userId").asText().equals(user.path("id").asText())) {
                return ReplacementServer.Reply.error(404, "notification_not_found");
            }
            return UserApi.ok(JSON.createObjectNode().set("notification", n.put("read", true)));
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

    /** A page of the feeds the filter keeps and of the asked type (ACTIVITY: any, or the filter's), before endTime (0 or none: no bound), newest first unless fetchAsc. */
    private static ReplacementServer.Reply page(ReplacementServer server, ReplacementServer.Request r, Predicate<JsonNode> filter) throws Exception {
        long endTime = Long.parseLong(r.query.getOrDefault("endTime", "0"));
        List<JsonNode> found = new ArrayList<>();
        // a profile's activity (type ACTIVITY): posts of every type, or of the one its filter names
        String type = r.query.getOrDefault("type", "UPDATE"), kind = r.query.getOrDefault("filter", "ALL");
        for (JsonNode feed : server.array("feeds")) {
            if (filter.test(feed) && (type.equals("ACTIVITY") ? kind.equals("ALL") || feed.path("type").asText().equals(kind) : feed.path("type").asText().equals(type))
                    && (endTime == 0 || feed.path("createdAt").asLong() < endTime)) found.add(feed);
        }
        Comparator<JsonNode> byTime = Comparator.comparingLong(f -> f.path("createdAt").asLong());
        found.sort("true".equals(r.query.get("fetchAsc")) ? byTime : byTime.reversed());
        int limit = Integer.parseInt(r.query.getOrDefault("limit", "10"));
        ObjectNode data = JSON.createObjectNode();
        ArrayNode feeds = data.putArray("feeds");
        // the posts' comments only when fetchCmnt asks for them
        for (JsonNode feed : found.subList(0, Math.min(limit, found.size()))) {
            ObjectNode out = feeds.addObject().setAll(withAuthor(server, feed));
            if (!"true".equals(r.query.get("fetchCmnt"))) out.remove("comments");
        }
        return UserApi.ok(data);
    }

    /** A copy of the post with its author as "user". */
    private static ObjectNode withAuthor(ReplacementServer server, JsonNode feed) {
        ObjectNode out = ((ObjectNode) feed).deepCopy();
        ObjectNode author = server.findBy("users", "id", feed.path("userId").asText());
        ObjectNode contact = out.putObject("user");
        for (String field : new String[]{"id", "accountId", "firstName", "lastName", "login", "title"}) {
            if (author != null) contact.set(field, author.get(field));
        }
        return out;
    }
}
