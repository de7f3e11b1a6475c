package session;

import java.util.HashSet;
import java.util.Set;

/** The feature flags a session was given (such as "ad_events", "ad_errors"); a flag not given is off. */
public class RemoteConfig {
    private final Set<String> enabled = new HashSet<>();

    public RemoteConfig(Set<String> enabledFlags) {
        if (enabledFlags != null) enabled.addAll(enabledFlags);
    }

    public boolean isEnabled(String flag) {
        return enabled.contains(flag);
    }
}
