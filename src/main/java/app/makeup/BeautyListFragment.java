package app.makeup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.base2.FragmentHolder;

import com.soldaza.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the camera's beauty dialog: the items of one group list (beauty or makeup) in a
 * horizontal list; a tap selects the item and tells the dialog.
 */
public class BeautyListFragment extends FragmentHolder {

    public interface ItemChangeListener {
        void onItemSelected(MakeupDataSource.MakeupGroup.MakeupItem item);
    }

    public int groupType;
    public List<MakeupDataSource.MakeupGroup> groups = new ArrayList<>();
    public ItemChangeListener itemChangeListener;
    public MakeupAdapter adapter;
    public RecyclerView recyclerView;

    public BeautyListFragment() {
        super(0);
    }

    public final void setGroup(int type, List<MakeupDataSource.MakeupGroup> groupList) {
        groupType = type;
        groups = groupList == null ? new ArrayList<>() : groupList;
    }

    public final void setItemChangeListener(ItemChangeListener listener) {
        itemChangeListener = listener;
    }

    /**
     * Shows the items of every group of the given type (all groups when none has that type).
     */
    public final void showGroup(int type) {
        groupType = type;
        if (adapter == null) return;
        List<MakeupDataSource.MakeupGroup.MakeupItem> items = new ArrayList<>();
        for (MakeupDataSource.MakeupGroup group : groups) {
            if (group.getItems() != null && group.getType() == type) items.addAll(group.getItems());
        }
        if (items.isEmpty()) {
            for (MakeupDataSource.MakeupGroup group : groups) {
                if (group.getItems() != null) items.addAll(group.getItems());
            }
        }
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows the slider's new value on the selected item.
     */
    public final void setProgress(int progress) {
        if (adapter == null || adapter.getItems() == null) return;
        int position = adapter.getSelectedPosition();
        if (position >= 0 && position < adapter.getItems().size()) {
            adapter.getItems().get(position).sortOrder = progress;
            adapter.notifyItemChanged(position);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_beauty_list, container, false);
        recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext(), LinearLayoutManager.HORIZONTAL, false));
        adapter = new MakeupAdapter(inflater.getContext());
        adapter.setOnItemClickListener((item, position) -> {
            if (itemChangeListener != null) itemChangeListener.onItemSelected(item);
        });
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showGroup(groupType);
    }

    @Override
    public void updateData(Object o) {
        showGroup(groupType);
    }
}
