package app.flags;

/**
 * Bit flags that select which feed a list shows (1: activities of the account, 2: the user's own
 * updates).
 */
public final class ActivityFlags {

    private ActivityFlags() {
    }

    /** Whether value is the given flag (the filters are plain values: 3 is not 1 and 2). */
    public static boolean hasFlag(int value, int flag) {
        return value == flag;
    }
}
