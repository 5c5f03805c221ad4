/*
 * Holds the fixed set of allowed OAuth scope strings as a raw, mutable HashSet built once at class
 * load.
 */
package app.config2;

import java.util.Arrays;
import java.util.HashSet;

public final class OAuthScopes {
    public static HashSet allowedScopes = new HashSet(Arrays.asList(
        "fullhistory.read",
        "fullhistory.write",
        "contacts-api.full_access",
        "awapis.fullaccess",
        "synclio.voice",
        "anywherecontacts.read",
        "scheduling.events.manage.self"
    ));

}
