/*
 * Adds no methods; it types the push slot of ListenerRegistry.
 */
package app.tracking;

public interface PushListener extends EventListener {
}
