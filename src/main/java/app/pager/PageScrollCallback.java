/*
 * Page callbacks for a scroll's start, updates, ongoing motion and finish. Progress events also
 * carry a fraction and a direction flag.
 */
package app.pager;

public interface PageScrollCallback {
    void onScrollFinished(int index, int count);

    void onScrollStarted(int index, int count);

    void onScrollUpdated(int index, int count, float fraction, boolean forward);

    void onScrolling(int index, int count, float fraction, boolean forward);
}
