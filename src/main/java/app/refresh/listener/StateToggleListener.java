/*
 * Single callback that receives an enabled flag together with a preToggled flag.
 */
package app.refresh.listener;

public interface StateToggleListener {
    void setEnabled(boolean enabled, boolean preToggled);
}
