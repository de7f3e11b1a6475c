/*
 * Grid adapter for material package rows. Each row is inflated at a third of the usable screen
 * width and bound with the shared selection and change events. The width is worked out once per
 * adapter and reused for every later row.
 */
package material;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.LifecycleOwner;

import app.ui.base2.AppContext;
import app.data.observable.TrackedLiveData;
import app.download.item.SelectParams;

import com.soldaza.R;
import com.soldaza.phone.business.resourcedata.ResourceDataAdapter;
import com.cydalin.mid.utils.CollectionUtils;

import util.ScreenUtils;

public final class MaterialPackageAdapter extends ResourceDataAdapter<MaterialPackageViewHolder, String> {
    public LifecycleOwner lifecycleOwner;
    /**
     * -1 means not yet computed; onCreateViewHolder fills it on first use.
     */
    public int itemWidth;

    public MaterialPackageAdapter(TrackedLiveData<SelectParams<String>> trackedLiveData,
                           TrackedLiveData<SelectParams<String>> trackedLiveData2, LifecycleOwner lifecycleOwner) {
        super(trackedLiveData,trackedLiveData2);
        this.lifecycleOwner=lifecycleOwner;
        itemWidth=-1;
    }


    @Override
    public int getItemCount() {
        return CollectionUtils.isEmpty(items) ? 0 : items.size();
    }
   @Override
    public void onBindViewHolder(MaterialPackageViewHolder holder, int i) {
        holder.bind(items.get(i),i,selectionEvents,getSelectedKey(),changeEvents);
    }
    @Override
    public MaterialPackageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_material_package, parent, false);
        if (itemWidth <= 0) {
            // Three columns across the screen width minus 23dp on each side
            itemWidth = (ScreenUtils.getScreenWidth(AppContext.get())-
                                            ScreenUtils.dp2px(AppContext.get(), 23.0F) * 2) / (3);
        }
        inflate.getLayoutParams().width = itemWidth;
        return new MaterialPackageViewHolder(inflate, lifecycleOwner);
    }


    @Override
    public void onViewRecycled(MaterialPackageViewHolder holder) {
        super.onViewRecycled(holder);
        // Calls the holder's own recycle hook after the base class has run.
        holder.onRecycled();
    }
}
