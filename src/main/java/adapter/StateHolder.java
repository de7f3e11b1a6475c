package adapter;

/**
 * The app's foreground/background state as the ad mediation last saw it.
 */
public class StateHolder {
    public volatile boolean foreground;
}
