package session;

/** An ad session and the remote config it runs under. */
public class AdSession {
    private final RemoteConfig config;

    public AdSession(RemoteConfig config) {
        this.config = config;
    }

    public RemoteConfig getConfig() {
        return config;
    }
}
