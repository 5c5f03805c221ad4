package flags;

/**
 * Bit flags of a profile's activity list mode (UserActivityFragment): flag 1 asks for activities
 * of every type, so modes 1 (all) and 3 (learning) carry it and mode 2 (updates) does not.
 */
public final class ActivityFlags {

    private ActivityFlags() {
    }

    /** Whether value carries every bit of flag. */
    public static boolean hasFlag(int value, int flag) {
        return (value & flag) == flag;
    }
}
