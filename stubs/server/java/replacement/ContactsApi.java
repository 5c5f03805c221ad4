// Part of the replacement server (ReplacementServer): the contacts of an account as the directory,
// the customer list, the add-customer screen, the profile and the invite screens use them, written
// for this project from AwApiClient, AnywhereWorksRequests, ViewProfileRepository,
// InviteMemberActivity and the parsers that read their answers.
package replacement;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Locale;

/**
 * Customers (data "customers"): created with their contact methods (409 when a method's value is
 * taken), searched by name or number in pages of {@link #PAGE}, read by ids, blocked (its
 * "blocked") and verified; a contact's details (user or customer, with contact methods); follows
 * (data "follows": {userId, follows}); a user's recent conversations (data "recentConvs": {userId,
 * convId, convType, time}, newest first); vendor invitations (data "invites"); a customer's
 * activities (the account's calls with one of its numbers). All need a valid
 * Bearer token of a user of the account.
 */
final class ContactsApi {
    static final int PAGE = 10;

    private ContactsApi() {
    }

    static void register(ReplacementServer server) {
        server.route("customer.create", "POST", SyncApi.HOST, "/api/v1/account/([^/]+)/customer", r -> {
            ObjectNode user = server.userOf(r);
            if (user == null || !user.path("accountId").asText().equals(r.group(1))) return ReplacementServer.Reply.error(401, "invalid_token");
            JsonNode in = r.json();
            for (JsonNode m : in.path("contactMethods")) {
                if (ownerOf(server, r.group(1), m.path("value").asText()) != null) {
                    return ReplacementServer.Reply.json(409, ReplacementServer.JSON.createObjectNode().put("ok", false).put("isContactExists", true));
                }
            }
            long now = System.currentTimeMillis();
            ArrayNode customers = server.array("customers");
            String id = "C8" + customers.size();
            ObjectNode customer = ReplacementServer.JSON.createObjectNode().put("id", id).put("accountId", r.group(1))
                    .put("firstName", in.path("firstName").asText()).put("lastName", in.path("lastName").asText(""))
                    .put("status", "ACTIVE").put("isVerified", in.path("isVerified").asBoolean())
                    .put("updatedAt", now).put("modifiedAt", now);
            ArrayNode methods = customer.putArray("contactMethods");
            for (JsonNode m : in.path("contactMethods")) {
                methods.addObject().put("id", id + "-M" + methods.size()).put("type", m.path("type").asText())
                        .put("value", m.path("value").asText()).put("status", "ACTIVE");
            }
            customers.add(customer);
            ObjectNode data = ReplacementServer.JSON.createObjectNode();
            data.set("customer", customer);
            return UserApi.ok(data);
        });
        server.route("customer.search", "GET", SyncApi.HOST, "/api/v1/account/([^/]+)/customer/search", r -> {
            ObjectNode user = server.userOf(r);
            if (user == null || !user.path("accountId").asText().equals(r.group(1))) return ReplacementServer.Reply.error(401, "invalid_token");
            String query = r.query.getOrDefault("query", "").toLowerCase(Locale.ROOT);
            String filter = r.query.getOrDefault("filter", "ALL");
            int from = r.query.containsKey("cursor") ? Integer.parseInt(r.query.get("cursor")) : 0;
            ObjectNode data = ReplacementServer.JSON.createObjectNode();
            ArrayNode out = data.putArray("customers");
            int seen = 0;
            String cursor = "";
            for (JsonNode c : server.array("customers")) {
                if (!c.path("accountId").asText().equals(r.group(1)) || !matches(c, query, filter)) continue;
                if (seen++ < from) continue;
                if (out.size() == PAGE) {
                    cursor = String.valueOf(from + PAGE);
                    break;
                }
                out.add(c);
            }
            data.put("cursor", cursor);
            return UserApi.ok(data);
        });
        server.route("contact.block", "POST", "block-contact.contacts-component.example", "/api/v1/contact/block", r -> {
            ObjectNode user = server.userOf(r);
            JsonNode in = r.json();
            String account = in.path("account_id").asText();
            if (user == null || !user.path("accountId").asText().equals(account)) return ReplacementServer.Reply.error(401, "invalid_token");
            ObjectNode customer = server.findBy("customers", "id", in.path("contact_id").asText());
            if (customer == null || !customer.path("accountId").asText().equals(account)) return ReplacementServer.Reply.error(404, "no_such_contact");
            customer.put("blocked", in.path("is_blocked").asBoolean());
            return UserApi.ok(customer);
        });
        server.route("customer.verify", "PUT", SyncApi.HOST, "/api/v1/account/([^/]+)/customer/([^/]+)/(verify|unverify)", r -> {
            ObjectNode user = server.userOf(r);
            if (user == null || !user.path("accountId").asText().equals(r.group(1))) return ReplacementServer.Reply.error(401, "invalid_token");
            ObjectNode customer = server.findBy("customers", "id", r.group(2));
            if (customer == null || !customer.path("accountId").asText().equals(r.group(1))) return ReplacementServer.Reply.error(404, "no_such_contact");
            customer.put("isVerified", r.group(3).equals("verify"));
            return ReplacementServer.Reply.ok(ReplacementServer.JSON.createObjectNode().put("success", true));
        });
        server.route("contact.details", "GET", "contactsapi.example", "/services/data/v2\\.0/objects/Contact/([^/]+)", r -> {
            ObjectNode user = server.userOf(r);
            if (user == null) return ReplacementServer.Reply.error(401, "invalid_token");
            ObjectNode contact = server.findBy("customers", "id", r.group(1));
            if (contact == null) {
                ObjectNode staff = server.findBy("users", "id", r.group(1));
                if (staff == null) return ReplacementServer.Reply.error(404, "no_such_contact");
                contact = ReplacementServer.JSON.createObjectNode().put("id", staff.path("id").asText())
                        .put("firstName", staff.path("firstName").asText()).put("lastName", staff.path("lastName").asText())
                        .put("login", staff.path("login").asText());
                ArrayNode methods = contact.putArray("contactMethods");
                methods.addObject().put("id", staff.path("id").asText() + "-M0").put("type", "email").put("value", staff.path("login").asText()).put("status", "ACTIVE");
                if (staff.has("phone")) methods.addObject().put("id", staff.path("id").asText() + "-M1").put("type", "phone").put("value", staff.path("phone").asText()).put("status", "ACTIVE");
            } else if (!contact.path("accountId").asText().equals(user.path("accountId").asText())) {
                return ReplacementServer.Reply.error(404, "no_such_contact");
            }
            ObjectNode data = ReplacementServer.JSON.createObjectNode();
            data.set("contact", contact);
            return UserApi.ok(data);
        });
        for (String method : new String[]{"GET", "POST", "DELETE"}) {
            server.route("user.follow", method, SyncApi.HOST, "/api/v1/user/([^/]+)/follow", r -> {
                ObjectNode user = server.userOf(r);
                ObjectNode followed = server.findBy("users", "id", r.group(1));
                if (user == null) return ReplacementServer.Reply.error(401, "invalid_token");
                if (followed == null) return ReplacementServer.Reply.error(404, "no_such_user");
                ArrayNode follows = server.array("follows");
                int at = -1;
                for (int i = 0; i < follows.size(); i++) {
                    if (follows.get(i).path("userId").asText().equals(user.path("id").asText())
                            && follows.get(i).path("follows").asText().equals(r.group(1))) at = i;
                }
                if (r.method.equals("POST") && at < 0) follows.addObject().put("userId", user.path("id").asText()).put("follows", r.group(1));
                if (r.method.equals("DELETE") && at >= 0) follows.remove(at);
                boolean following = r.method.equals("GET") ? at >= 0 : r.method.equals("POST");
                return UserApi.ok(ReplacementServer.JSON.createObjectNode().put("following", following));
            });
        }
        server.route("customer.batch", "POST", SyncApi.HOST, "/api/v1/account/([^/]+)/customer/id/batch", r -> {
            ObjectNode user = server.userOf(r);
            if (user == null || !user.path("accountId").asText().equals(r.group(1))) return ReplacementServer.Reply.error(401, "invalid_token");
            ObjectNode data = ReplacementServer.JSON.createObjectNode();
            ArrayNode out = data.putArray("customers");
            for (JsonNode id : r.json()) {
                ObjectNode c = server.findBy("customers", "id", id.asText());
                if (c != null && c.path("accountId").asText().equals(r.group(1))) out.add(c);
            }
            return UserApi.ok(data);
        });
        // a customer's activities (UserActivityFragment): the account's calls (data "calls") from or to one
        // of the customer's numbers, newest first, each as the activity the app reads
        server.route("customer.activities", "GET", "contacts-component.example", "/v1/contacts-component/customer/activities", r -> {
            ObjectNode user = server.userOf(r);
            String account = r.query.getOrDefault("accountId", "");
            if (user == null || !user.path("accountId").asText().equals(account)) return ReplacementServer.Reply.error(401, "invalid_token");
            ObjectNode customer = server.findBy("customers", "id", r.query.getOrDefault("contactId", ""));
            if (customer == null || !customer.path("accountId").asText().equals(account)) return ReplacementServer.Reply.error(404, "contact_not_found");
            java.util.Set<String> numbers = new java.util.HashSet<>();
            for (JsonNode m : customer.path("contactMethods")) numbers.add(m.path("value").asText());
            java.util.List<JsonNode> calls = new java.util.ArrayList<>();
            for (JsonNode c : server.array("calls")) {
                if (c.path("account_id").asText().equals(account) && (numbers.contains(c.path("from").asText()) || numbers.contains(c.path("to").asText()))) calls.add(c);
            }
            calls.sort((a, b) -> Long.compare(b.path("start_time").asLong(), a.path("start_time").asLong()));
            ObjectNode out = ReplacementServer.JSON.createObjectNode();
            ArrayNode activities = out.putArray("activities");
            for (JsonNode c : calls) {
                ObjectNode staff = server.findBy("users", "id", c.path("agent_id").asText());
                activities.addObject().put("actionType", c.path("direction").asText().replace(" Call", "") + "Call")
                        .put("fromNumber", c.path("from").asText()).put("toNumber", c.path("to").asText())
                        .put("staffName", staff == null ? "" : staff.path("firstName").asText() + " " + staff.path("lastName").asText())
                        .put("createdAt", c.path("start_time").asLong());
            }
            return ReplacementServer.Reply.ok(out);
        });
        server.route("recent.convs", "GET", "new-rtm.workspace.example", "/api/v1/recent/convs/begin/own", r -> {
            ObjectNode user = server.userOf(r);
            if (user == null) return ReplacementServer.Reply.error(401, "invalid_token");
            java.util.List<JsonNode> mine = new java.util.ArrayList<>();
            for (JsonNode c : server.array("recentConvs")) if (c.path("userId").asText().equals(user.path("id").asText())) mine.add(c);
            mine.sort((a, b) -> Long.compare(b.path("time").asLong(), a.path("time").asLong()));
            ObjectNode data = ReplacementServer.JSON.createObjectNode();
            ArrayNode out = data.putArray("conversations");
            for (JsonNode c : mine) out.addObject().put("convId", c.path("convId").asText()).put("convType", c.path("convType").asText());
            return UserApi.ok(data);
        });
        server.route("invite.vendor", "POST", SyncApi.HOST, "/api/v1/guest/invite/VENDOR", r -> {
            ObjectNode user = server.userOf(r);
            if (user == null) return ReplacementServer.Reply.error(401, "invalid_token");
            ObjectNode data = ReplacementServer.JSON.createObjectNode();
            ArrayNode invitations = data.putArray("invitations");
            for (JsonNode e : r.json()) {
                server.array("invites").addObject().put("accountId", user.path("accountId").asText()).put("email", e.asText())
                        .put("invitedBy", user.path("id").asText()).put("role", "VENDOR");
                invitations.addObject().put("email", e.asText()).put("msg", "Invitation sent to " + e.asText());
            }
            return UserApi.ok(data);
        });
    }

    /** The account's customer that has a contact method of this value, or null. */
    private static JsonNode ownerOf(ReplacementServer server, String account, String value) {
        for (JsonNode c : server.array("customers")) {
            if (!c.path("accountId").asText().equals(account)) continue;
            for (JsonNode m : c.path("contactMethods")) if (m.path("value").asText().equalsIgnoreCase(value)) return c;
        }
        return null;
    }

    /** Whether the customer's name (NAME), a number (PHONE) or either (ALL) contains the query. */
    private static boolean matches(JsonNode c, String query, String filter) {
        String name = (c.path("firstName").asText() + " " + c.path("lastName").asText()).toLowerCase(Locale.ROOT);
        boolean byName = name.contains(query);
        boolean byNumber = false;
        for (JsonNode m : c.path("contactMethods")) {
            byNumber |= m.path("type").asText().equalsIgnoreCase("phone") && m.path("value").asText().contains(query);
        }
        return filter.equalsIgnoreCase("NAME") ? byName : filter.equalsIgnoreCase("PHONE") ? byNumber : byName || byNumber;
    }
}
