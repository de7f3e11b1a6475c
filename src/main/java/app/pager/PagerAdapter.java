/*
 * Abstract source of pages for a pager. Subclasses supply the page count, a callback object for
 * each page index and a change listener. Observers registered on the shared DataSetObservable are
 * told of changes through notifyDataSetChanged.
 */
package app.pager;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;

public abstract class PagerAdapter {
    public final DataSetObservable observable = new DataSetObservable();

    public abstract PagerChangeListener createPageListener(Context context);

    public abstract PageScrollCallback createPageView(Context context, int index);

    public abstract int getCount();

    /**
     * Subclasses may override this; the base ignores both arguments and gives every page the same
     * width.
     */
    public float getPageWidth(Context context, int index) {
        return 1.0f;
    }

    public final void notifyDataSetChanged() {
        observable.notifyChanged();
    }

    public final void registerDataSetObserver(DataSetObserver dataSetObserver) {
        observable.registerObserver(dataSetObserver);
    }

    public final void unregisterDataSetObserver(DataSetObserver dataSetObserver) {
        observable.unregisterObserver(dataSetObserver);
    }
}
