package app.common;

import com.dalsanix.anywhereworks.http.HttpHelper;
import com.dalsanix.anywhereworks.http.HttpMethod;

import java.util.HashMap;

/**
 * Pieces of the contact and customer requests: the search filter for a query, the query
 * parameters, and a request's method and header map.
 */
public final class ContactFilterFactory {

    /** Search by name. */
    public static final int FILTER_NAME = 1;
    /** Search by phone number. */
    public static final int FILTER_NUMBER = 2;

    private ContactFilterFactory() {
    }

    /** The filter the contact search takes: 2 searches numbers, any other value names. */
    public static String getFilterName(int type) {
        return type == FILTER_NUMBER ? "PHONE" : "NAME";
    }

    /** Sets the request's method and returns a new, empty header map for it. */
    public static HashMap initRequest(HttpHelper helper, HttpMethod method) {
        helper.setRequestMethod(method);
        return new HashMap();
    }

    /** url + key + value, e.g. ("…/users", "?cursor=", "abc"). */
    public static String appendParam(String url, String key, Object value) {
        return url + key + value;
    }

    /** prefix + code + number, e.g. ("+", 91, "98765") gives "+9198765". */
    public static String addPrefix(String prefix, int code, String number) {
        return prefix + code + number;
    }
}
