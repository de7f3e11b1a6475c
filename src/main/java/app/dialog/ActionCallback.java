/*
 * Declares a single callback with no arguments and no result, run for an action.
 */
package app.dialog;

public interface ActionCallback {
    void onAction();
}
