/*
 * Picks one of two fixed project ids from Endpoints.environment, once when the class loads.
 */
package app.config2;

public final class ClientIds {
    public static String projectId;

    static {
        if (Endpoints.environment == 1) {
            projectId = "5677751478517760";
        } else {
            projectId = "5639274879778816";
        }
    }
}
