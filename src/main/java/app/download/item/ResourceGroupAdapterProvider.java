/*
 * Hooks a group adapter subclass supplies for each group's inner list: column count, layout
 * manager and inner adapter.
 */
package app.download.item;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.soldaza.phone.business.resourcedata.ResourceDataAdapter;

public interface ResourceGroupAdapterProvider<VH extends RecyclerView.ViewHolder, T>
{
    int getSpanCount();

    RecyclerView.LayoutManager createLayoutManager(ViewGroup parent);

    ResourceDataAdapter<VH, T> createDispatcher();
}
