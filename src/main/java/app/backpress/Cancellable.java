/*
 * One-method contract for something that can be cancelled on request.
 */
package app.backpress;

public interface Cancellable {
    void cancel();
}
