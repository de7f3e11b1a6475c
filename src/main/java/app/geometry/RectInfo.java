/*
 * Pairs an array of rectangles with a separate count that starts at zero.
 */
package app.geometry;

import android.graphics.Rect;

public class RectInfo {
    public Rect[] rects;
    public int count=0;
}
