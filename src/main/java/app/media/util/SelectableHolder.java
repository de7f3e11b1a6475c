/*
 * Lets a view holder react when a drag starts and when it ends.
 */
package app.media.util;

public interface SelectableHolder {
    void onItemSelected();

    void onLongPressCleared();
}
