/*
 * Abstract RecyclerView holder: subclasses fill their views from a payload in bind and free
 * resources in release.
 */
package giphy.smartlist;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.Unit;

public abstract class SmartViewHolder extends RecyclerView.ViewHolder {

    public SmartViewHolder(View view) {
        super(view);
    }

    public abstract void bind(Object payload);

    /**
     * By default it never calls onLoad and returns false; holders that can load more override it.
     */
    public boolean loadMore(kotlin.jvm.functions.Function0<Unit> onLoad) {
        return false;
    }

    public abstract void release();
}
