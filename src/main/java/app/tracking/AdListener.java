/*
 * Adds no methods; it types the ad slot of ListenerRegistry.
 */
package app.tracking;

public interface AdListener extends EventListener {
}
