/*
 * Receives adapter positions, from and to, when a dragged row crosses another.
 */
package app.media.util;

public interface OnItemMoveListener {
    void onItemMoved(int fromPosition, int toPosition);
}
