/*
 * Extends ListenerWrapper with a set of AbstractAdListener instances.
 */
package ad.context;

import com.minovik.sdk.ad.AbstractAdListener;

import java.util.Set;

public class ListenerHolder extends ListenerWrapper {
    public Set<AbstractAdListener> listeners;
}
