package parser;

import com.dalsanix.anywhereworks.object.ContactCollection;
import com.dalsanix.anywhereworks.object.ContactMethod;
import com.dalsanix.anywhereworks.object.EntityJDO;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import app.parsers.MessageParser;

/**
 * Contacts from the server's JSON: a list of contacts (or one contact) of a given type, or the
 * contact methods of one contact's details.
 */
public final class ContactParser {

    private ContactParser() {
    }

    /**
     * The contacts of a JSON array of contacts (or a single contact) as the given type, with
     * their contact methods; deleted contacts are kept. Text that is no contact list throws
     * IllegalArgumentException.
     */
    public static ContactCollection parseContacts(String json, EntityJDO.ContactType type) {
        return MessageParser.parseContactCollection(json, type, false);
    }

    /**
     * The contact methods of a contact-details reply. The contact is read from data.contact,
     * data.customer or data, or the reply itself when none of these holds an object.
     */
    public static List<ContactMethod> parseContacts(String response) throws JSONException {
        JSONObject root = new JSONObject(response);
        JSONObject contact = root;
        JSONObject data = root.optJSONObject("data");
        if (data != null) {
            if (data.optJSONObject("contact") != null) {
                contact = data.getJSONObject("contact");
            } else if (data.optJSONObject("customer") != null) {
                contact = data.getJSONObject("customer");
            } else {
                contact = data;
            }
        }
        return MessageParser.parseContactCollection(contact.toString(), null, false).getContactMethodList();
    }
}
