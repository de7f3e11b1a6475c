/*
 * Adds no methods; it types the crash slot of ListenerRegistry.
 */
package app.tracking;

public interface CrashListener extends EventListener {
}
