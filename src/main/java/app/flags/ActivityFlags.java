package app.flags;

/**
 * Bit flags that select which feed a list shows (1: activities of the account, 2: the user's own
 * updates).
 */
public final class ActivityFlags {

    private ActivityFlags() {
    }

    /** Whether value carries every bit of flag. */
    public static boolean hasFlag(int value, int flag) {
        return (value & flag) == flag;
    }
}
