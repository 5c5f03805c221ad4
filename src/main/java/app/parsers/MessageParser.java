package app.parsers;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Patterns;

import com.dalsanix.anywhereworks.database.ContactMethodDatabase;
import com.dalsanix.anywhereworks.database.ContactTable;
import com.dalsanix.anywhereworks.database.LinkPreviewDatabase;
import com.dalsanix.anywhereworks.http.HttpConnectionUtil;
import com.dalsanix.anywhereworks.http.HttpHelper;
import com.dalsanix.anywhereworks.http.HttpMethod;
import com.dalsanix.anywhereworks.object.Contact;
import com.dalsanix.anywhereworks.object.ContactCollection;
import com.dalsanix.anywhereworks.object.ContactMethod;
import com.dalsanix.anywhereworks.object.EntityJDO;
import com.dalsanix.anywhereworks.object.FileTransferMessageJDO;
import com.dalsanix.anywhereworks.object.PreviewJDO;
import com.dalsanix.anywhereworks.object.RoleJDONew;
import com.dalsanix.anywhereworks.object.StreamJDO;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;

import app.config2.Endpoints;
import app.helpers.SentryLogger;

/**
 * Reads the platform API's replies into the app's objects: pages of users, guests, bots and
 * customers (stored in ContactTable and ContactMethodDatabase where asked), pages of streams with
 * the user's roles in them, the accounts and roles of the signed-in user, an uploaded chat file,
 * and the links in a post with their previews.
 */
public final class MessageParser {

    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /** One page of streams and the user's roles in them. */
    public static final class StreamPage {
        private final List<StreamJDO> streamJDOList = new ArrayList<>();
        private final List<RoleJDONew> roleJDOList = new ArrayList<>();

        public List<StreamJDO> getStreamJDOList() {
            return streamJDOList;
        }

        public List<RoleJDONew> getRoleJDOList() {
            return roleJDOList;
        }
    }

    /** An account the signed-in user belongs to. */
    public static final class AWAccountJDO {
        private String id;
        private String name;
        private String status;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }

    /** The accounts of the signed-in user and the user's roles in them. */
    public static final class AccountCollection {
        private final List<AWAccountJDO> awAccountJDOList = new ArrayList<>();
        private final List<RoleJDONew> roleJDOList = new ArrayList<>();

        public List<AWAccountJDO> getAwAccountJDOList() {
            return awAccountJDOList;
        }

        public List<RoleJDONew> getRoleJDOList() {
            return roleJDOList;
        }
    }

    /** The page's "streams" and "roles" arrays. */
    public StreamPage parseStreams(JSONObject data) throws JSONException, IOException {
        StreamPage page = new StreamPage();
        readArray(data.optJSONArray("streams"), StreamJDO.class, page.streamJDOList);
        readArray(data.optJSONArray("roles"), RoleJDONew.class, page.roleJDOList);
        return page;
    }

    /** The accounts ("accounts") and roles ("roles") of the account API's reply data. */
    public AccountCollection parseCollection(JSONObject data) throws JSONException, IOException {
        AccountCollection collection = new AccountCollection();
        readArray(data.optJSONArray("accounts"), AWAccountJDO.class, collection.awAccountJDOList);
        readArray(data.optJSONArray("roles"), RoleJDONew.class, collection.roleJDOList);
        return collection;
    }

    /**
     * The contacts of one page of users (key "users"), guests ("guests"), bots ("bots") or
     * customers ("customers"), as that type, in accountNo when it is given.
     */
    public List<Contact> parseContacts(JSONObject data, EntityJDO.ContactType type, String accountNo) throws JSONException, IOException {
        String key;
        switch (type) {
            case GUEST:
                key = "guests";
                break;
            case BOT:
                key = "bots";
                break;
            case CUSTOMER:
                key = "customers";
                break;
            default:
                key = "users";
                break;
        }
        JSONArray array = data.optJSONArray(key);
        List<Contact> contacts = new ArrayList<>();
        if (array == null) {
            return contacts;
        }
        for (Contact contact : parseContactCollection(array.toString(), type, false).getContactList()) {
            if (accountNo != null) {
                contact.setAccountId(accountNo);
            }
            contacts.add(contact);
        }
        return contacts;
    }

    /**
     * Contacts of the given type from a JSON array of contacts (or a single contact), with their
     * contact methods and display entities. activeOnly drops contacts whose status is DELETED.
     * Text that is no contact list throws IllegalArgumentException.
     */
    public static ContactCollection parseContactCollection(String json, EntityJDO.ContactType type, boolean activeOnly) {
        try {
            return readContacts(json, type, activeOnly);
        } catch (JSONException | IOException e) {
            throw new IllegalArgumentException("Not a contact list: " + e.getMessage(), e);
        }
    }

    private static ContactCollection readContacts(String json, EntityJDO.ContactType type, boolean activeOnly) throws JSONException, IOException {
        ContactCollection collection = new ContactCollection();
        String trimmed = json.trim();
        JSONArray array = trimmed.startsWith("[") ? new JSONArray(trimmed) : new JSONArray().put(new JSONObject(trimmed));
        for (int i = 0; i < array.length(); i++) {
            Contact contact = MAPPER.readValue(array.getJSONObject(i).toString(), Contact.class);
            if (activeOnly && "DELETED".equalsIgnoreCase(contact.getStatus())) {
                continue;
            }
            contact.setUserType(type);
            for (ContactMethod method : contact.getContactMethods()) {
                method.setContactId(contact.getId());
                collection.getContactMethodList().add(method);
            }
            collection.getContactList().add(contact);
            collection.getEntityList().add(toEntity(contact));
        }
        return collection;
    }

    /**
     * Parses contacts as {@link #parseContactCollection} does and stores them, with their contact
     * methods, on the device.
     */
    public static ContactCollection saveContacts(String json, EntityJDO.ContactType type, Context context, boolean activeOnly) {
        ContactCollection collection = parseContactCollection(json, type, activeOnly);
        new ContactTable(context).insertContacts(collection.getContactList());
        new ContactMethodDatabase(context).insertContactMethods(collection.getContactMethodList());
        return collection;
    }

    /** The file of a finished chat upload, from the upload reply (its "data", or the reply itself). */
    public static FileTransferMessageJDO parseFileTransferMessage(String response) throws JSONException, IOException {
        JSONObject root = new JSONObject(response);
        JSONObject data = root.optJSONObject("data");
        return MAPPER.readValue((data != null ? data : root).toString(), FileTransferMessageJDO.class);
    }

    /** The web links in text, in order of appearance. */
    public static ArrayList<String> extractUrls(String text) {
        ArrayList<String> urls = new ArrayList<>();
        if (text == null) {
            return urls;
        }
        Matcher matcher = Patterns.WEB_URL.matcher(text);
        while (matcher.find()) {
            String url = matcher.group();
            String lower = url.toLowerCase();
            if (lower.startsWith("http://") || lower.startsWith("https://") || lower.startsWith("www.")) {
                urls.add(url);
            }
        }
        return urls;
    }

    /**
     * Fetches the page title and image of each link not previewed yet (through the platform's URL
     * meta service) and keeps them in LinkPreviewDatabase. Blocks; run it off the main thread.
     */
    public void generatePreviews(Context context, ArrayList<String> urls) {
        LinkPreviewDatabase previews = new LinkPreviewDatabase(context);
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        String token = prefs.getString("fullAuth_accessToken", "");
        for (String url : urls) {
            if (!previews.getPreviews(Collections.singletonList(url)).isEmpty()) {
                continue;
            }
            try {
                HttpHelper helper = new HttpHelper();
                helper.setURL(Endpoints.urlMetaUrl + "?url=" + URLEncoder.encode(url, StandardCharsets.UTF_8.name()));
                helper.setRequestMethod(HttpMethod.GET);
                java.util.HashMap<String, String> headers = new java.util.HashMap<>();
                headers.put("Authorization", "Bearer " + token);
                helper.setHeaders(headers);
                helper = HttpConnectionUtil.sendRequest(helper);
                if (helper.getResponseStatusCode() == 200) {
                    JSONObject root = new JSONObject(helper.getResponseData());
                    JSONObject data = root.optJSONObject("data");
                    JSONObject meta = data != null ? data : root;
                    PreviewJDO preview = new PreviewJDO();
                    preview.setTitle(meta.optString("title", ""));
                    preview.setImage(meta.optString("image", ""));
                    previews.savePreview(url, preview);
                }
            } catch (Exception e) {
                SentryLogger.SentryReporter.reportException(e);
            }
        }
    }

    private static <T> void readArray(JSONArray array, Class<T> type, List<T> into) throws JSONException, IOException {
        if (array == null) {
            return;
        }
        for (int i = 0; i < array.length(); i++) {
            into.add(MAPPER.readValue(array.getJSONObject(i).toString(), type));
        }
    }

    private static EntityJDO toEntity(Contact contact) {
        EntityJDO entity = new EntityJDO();
        entity.setID(contact.getId());
        entity.setAccountID(contact.getAccountId());
        entity.setFirstName(contact.getFirstName());
        entity.setLastName(contact.getLastName());
        String lastName = contact.getLastName() == null ? "" : contact.getLastName();
        entity.setName(((contact.getFirstName() == null ? "" : contact.getFirstName()) + " " + lastName).trim());
        entity.setPhotoID(contact.getPhotoID());
        entity.setEmailID(contact.getLogin());
        entity.setCustomerTitle(contact.getTitle());
        entity.setContactActiveStatus(contact.getStatus());
        entity.setScope(contact.getScope());
        entity.setCustomerVerified(contact.getContactIsVerifiedOrNot());
        entity.setType(EntityJDO.EntityType.CONTACT);
        entity.setUserType(contact.getUserType());
        entity.setContactMethods(contact.getContactMethods());
        return entity;
    }
}
