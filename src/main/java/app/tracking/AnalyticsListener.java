/*
 * Adds no methods; it types the analytics slot of ListenerRegistry.
 */
package app.tracking;

public interface AnalyticsListener extends EventListener {
}
