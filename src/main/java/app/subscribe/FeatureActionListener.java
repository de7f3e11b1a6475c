/*
 * Callback contract for binding a feature item view and handling its action.
 */
package app.subscribe;

import androidx.recyclerview.widget.RecyclerView;

public interface FeatureActionListener {

    void onViewHolderBound(RecyclerView.ViewHolder holder);

    void onAction();
}
