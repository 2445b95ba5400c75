package pl.torvavik.base.common.utils.integers;

public class UtilsIntegerFlags {

    private static final int EXAMPLE_FLAG = 0b0110011001100110;

    /**
     * Checks whether the given flag is set in the given flags.
     *
     * @param flags The flags (combination of integers)
     * @param flag  The flag which is to be checked.
     * @return true if the given flag is set in <code>flags</code>.
     */
    public static boolean isFlagSet(int flags, int flag) {
        // True only when every bit of flag is set in flags. A flag of 0 always gives true.
        return (flags & flag) == flag;
    }

    /**
     * @param toFlags The existing flags.
     * @param flags   The additional flags which are added to <code>toFlags</code>.
     * @return the combination of toFlags and flags (which may be gotten by
     * "oring" the flags to the current flags).
     */
    public static int addFlags(int toFlags, int flags) {
        // Same result as setFlag, but here the existing flags come first.
        int retFlag = toFlags | flags;
        return retFlag;
    }

    /**
     * @param value The flag which is to be set.
     * @param flags The integer representing all flags for the current object.
     * @return A new integer representing all flags for the current object
     * with the {@code value} flag set.
     */
    public static int setFlag(int value, int flags) {
        // The argument order is the reverse of addFlags: the flag to set comes first.
        return flags | value;
    }

    /**
     * @param value The flag which is to be unset.
     * @param flags The integer representing all flags for the current object.
     * @return A new integer representing all flags for the current object
     * with the {@code value} flag cleared.
     */
    public static int unsetFlag(int value, int flags) {
        // Clears every bit of value. Bits that were already clear stay clear.
        return flags & ~value;
    }
}
