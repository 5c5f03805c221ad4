package app.helpers;

import com.dalsanix.anywhereworks.object.ContactMethod;
import com.dalsanix.anywhereworks.object.EntityJDO;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Searches a list of contacts on the device: a contact matches when its name (full, first or
 * last) or one of its contact method values (e-mail, phone) contains the query, ignoring case;
 * for phone numbers, spaces, dashes and brackets are ignored on both sides.
 */
public final class ContactSearcher {

    /** Receives the contacts that matched, in the order of the searched list. */
    public interface SearchCallback {
        void onResult(List<EntityJDO> results);
    }

    /** Searches contacts for query and hands the matches to callback on the calling thread. */
    public void search(String query, List<EntityJDO> contacts, SearchCallback callback) {
        String needle = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        String digits = digitsOf(needle);
        List<EntityJDO> results = new ArrayList<>();
        for (EntityJDO contact : contacts) {
            if (contact != null && matches(contact, needle, digits)) {
                results.add(contact);
            }
        }
        callback.onResult(results);
    }

    private static boolean matches(EntityJDO contact, String needle, String digits) {
        if (needle.isEmpty()) {
            return true;
        }
        if (contains(contact.getName(), needle) || contains(contact.getFirstName(), needle)
                || contains(contact.getLastName(), needle) || contains(contact.getEmailID(), needle)) {
            return true;
        }
        List<ContactMethod> methods = contact.getContactMethods();
        if (methods != null) {
            for (ContactMethod method : methods) {
                String value = method.getValue();
                if (contains(value, needle)) {
                    return true;
                }
                if (!digits.isEmpty() && value != null && digitsOf(value).contains(digits)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean contains(String text, String needle) {
        return text != null && text.toLowerCase(Locale.ROOT).contains(needle);
    }

    /** The text less spaces, dashes, dots and brackets, when what is left is a number; else "". */
    private static String digitsOf(String text) {
        String stripped = text.replaceAll("[\\s\\-().]", "");
        return stripped.matches("\\+?\\d+") ? stripped.replace("+", "") : "";
    }
}
