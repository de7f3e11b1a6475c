package ad.context;

import com.minovik.sdk.ad.AbstractAdListener;

/**
 * The app's listener of a placement, cast by each manager to its format's listener type.
 */
public class ListenerWrapper {
    public AbstractAdListener listener;
}
