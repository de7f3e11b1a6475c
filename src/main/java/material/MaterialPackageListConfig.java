/*
 * Configures a resource group to show its items in a three-column grid. The inner adapter is a
 * MaterialPackageAdapter fed by this group's selection events, change events and lifecycle owner.
 */
package material;

import android.view.ViewGroup;

import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.data.observable.TrackedLiveData;
import app.download.item.ResourceGroupAdapter;
import app.download.item.ResourceGroupViewHolder;
import app.download.item.SelectParams;

import com.soldaza.phone.business.resourcedata.ResourceDataAdapter;

public final class MaterialPackageListConfig extends ResourceGroupAdapter {

    public MaterialPackageListConfig(TrackedLiveData<SelectParams<String>> trackedLiveData,
                                         LifecycleOwner lifecycleOwner) {
        super(trackedLiveData, lifecycleOwner);
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager(ViewGroup parent) {
        // Three columns, matching the third-of-screen width that MaterialPackageAdapter gives each
        // row.
        return new GridLayoutManager(parent.getContext(),3);
    }

    @Override
    public ResourceDataAdapter<ResourceGroupViewHolder, String> createDispatcher() {
        ResourceDataAdapter resourceDataAdapter = new MaterialPackageAdapter(getSelectionEvents(), getChangeEvents(), getLifecycleOwner());
        return resourceDataAdapter;
    }
    @Override
    public int getSpanCount() {
        // This value is separate from the three columns set in createLayoutManager.
        return 27;
    }
}
