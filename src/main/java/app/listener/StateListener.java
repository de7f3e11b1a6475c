/*
 * Callback interface with start and stop events and a setter for two commit-related flags.
 */
package app.listener;

public interface StateListener {
    void setFlags(boolean commitWithState, boolean commitWithLocks);
    void onStart();
    void onStop();
}
