package util.flags;

import java.util.HashMap;

/**
 * Set of string flags; a flag is set once present, and there is no way to unset a single flag.
 */
public final class FlagStore {

    public final HashMap<String, Boolean> flags = new HashMap<>();

    /**
     * Set a flag
     * @param flag flagId
     */
    public void setFlag(String flag) {
        flags.put(flag, true);
    }

    /**
     * Determine if a flag has been set
     * @param flag FlagId
     * @return flag set or not
     */
    public boolean isFlagSet(String flag) {
        Boolean flagVal = flags.get(flag);
        // A missing key counts as not set.
        return flagVal != null && flagVal;
    }

    /**
     * Remove all set flags
     */
    public void clearFlags() {
        flags.clear();
    }
}
