/*
 * RecyclerView adapter for filter items. It inflates the filter item layout and gives each holder
 * the lifecycle owner passed at construction. Each row is bound with its data, its position, the
 * selection state and both selection LiveData held by the base adapter. Recycled holders get their
 * recycle call after the base class has handled them.
 */
package camera.filter.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.LifecycleOwner;

import app.data.observable.TrackedLiveData;
import app.download.item.SelectParams;

import com.soldaza.R;
import com.soldaza.phone.business.resourcedata.ResourceDataAdapter;
import com.cydalin.mid.utils.CollectionUtils;

import java.util.Objects;

public final class FilterListAdapter extends ResourceDataAdapter<FilterItemHolder, String> {
    public LifecycleOwner lifecycleOwner;

    public FilterListAdapter(TrackedLiveData<SelectParams<String>> selectLiveData, TrackedLiveData<SelectParams<String>> secondarySelectLiveData, LifecycleOwner lifecycleOwner) {
        super(selectLiveData, secondarySelectLiveData);
        this.lifecycleOwner = lifecycleOwner;
    }

    @Override
    public FilterItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.camera_filter_item, parent, false);
        LifecycleOwner owner = this.lifecycleOwner;
        // A null lifecycle owner fails here with NullPointerException when the first row is
        // created, not at construction.
        Objects.requireNonNull(owner);
        return new FilterItemHolder(view, owner);
    }

    @Override
    public void onBindViewHolder(FilterItemHolder holderGroup, int position) {
        holderGroup.bind(this.dataList.get(position), position, this.selectLiveData, getSelectState(), this.secondarySelectLiveData);
    }

    @Override
    public void onViewRecycled(FilterItemHolder holder) {
        super.onViewRecycled(holder);
        holder.recycle();
    }

    @Override
    public int getItemCount() {
        // The size is read only after CollectionUtils.isEmpty has returned false.
        return CollectionUtils.isEmpty(this.dataList) ? 0 : this.dataList.size();
    }
}
