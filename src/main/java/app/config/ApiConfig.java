/*
 * Holds endpoint URLs and analytics identifiers as static strings, all set once in the static
 * initializer when the class first loads, plus a two-state call status enum.
 */
package app.config;

public final class ApiConfig {
    public static final String callerIdsUrl;
    public static final String killCallUrl;
    public static final String redirectOptionsUrl;
    public static final String analyticsIdPrimary = "UA-000000000-1";
    public static final String analyticsIdSecondary = "UA-000000000-2";
    public static final String accessTokenUrl;

    /**
     * Must stay declared above the static block, because static initializers run in textual order;
     * below it, this would still be null when the fetch and get-name URLs are built, and those
     * strings would begin with "null".
     */
    private static String baseUrl = "https://phone-api.service.example/";
    public static String fetchCallInteractionUrl;

    public static final String createMappingUrl;
    public static String getNameUrl;

    static {
        accessTokenUrl = "https://phone-api.service.example/" + "v2/access-tokens";
        createMappingUrl = "https://phone-api.service.example/" + "create-mapping-for-outbound";

        redirectOptionsUrl = "https://phone-api.service.example/" + "v1/incoming-calls/redirect-options";
        callerIdsUrl = "https://phone-api.service.example/" + "v1/caller-ids";
        killCallUrl = "https://phone-api.service.example/" + "v1/kill-call-for-user";

        StringBuilder sb = new StringBuilder();
        sb.append(baseUrl);
        // noinspection SpellCheckingInspection
        sb.append("v1/fetch-call-interaction");
        fetchCallInteractionUrl = sb.toString();

        sb = new StringBuilder();
        sb.append(baseUrl);
        // noinspection SpellCheckingInspection
        sb.append("v1/get-name");
        getNameUrl = sb.toString();
    }

    public enum CallStatus {
        STARTED, ENDED
    }
}
