/*
 * Fragment page of the text editor that shows position presets as a horizontal icon list and
 * applies the chosen one through the host TextDetailFragment. It caches the text clip's center and
 * preset type. It updates them when the host reports a clip change or the data source reports an
 * update, and converts the type to a list index to move the highlight. Listeners are registered on
 * the host and the data source in initData and removed in onDestroyView, so those two calls must
 * stay paired.
 */
package app.position;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.soldaza.R;
import com.soldaza.phone.business.track.TrackEventUtils;
import com.soldaza.phone.ui.edit.bean.BottomMenu;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.NonLinearEditingDataSource;
import com.cydalin.mid.base.OnClipDataSourceListener;
import com.cydalin.mid.text.TextClip;
import com.cydalin.mid.undo.ModifiedClipRecord;

import java.util.List;

import app.textedit.TextDetailFragment;
import app.edit.presenter.EditPresenter;
import app.media3.EditorManager;
import text.style.TextEditFragment;

public class TextPositionFragment extends Fragment implements TextDetailFragment.ClipChangeListener, OnClipDataSourceListener {

    public TextPositionAdapter adapter;
    /**
     * Holds a menu type, not a list index; findPositionIndex converts it before anything is
     * highlighted.
     */
    public int selectedType = 2231;
    public RecyclerView recyclerView;
    /**
     * Cached center of the text clip, passed to the host on every menu selection.
     */
    public double clipCenterX;
    public double clipCenterY;
    public final EditPresenter helper = new EditPresenter();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_text_position, container, false);
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.rv_text_position);
        adapter = new TextPositionAdapter(R.layout.item_text_position, helper.getPositionMenus());
        adapter.setOnItemClickListener(this::onItemClick);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);
        // initData must run before the index lookup below, because it replaces selectedType with
        // the clip's preset.
        initData();
        adapter.setSelectedPosition(findPositionIndex(selectedType));
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    /**
     * Registers both listeners before the clip checks, so they are active even when no text clip
     * is found. On a missing or non-text clip it returns early and leaves selectedType and the
     * cached center unchanged.
     */
    public final void initData() {
        TextDetailFragment header = getPositionHost();
        if (header != null) {
            header.addListener(this);
        }
        EditorManager.getEditManager().getCurrentDataSource().addClipDataSourceListener(this);
        Clip<?> clip = EditorManager.getEditManager().getCurrentDataSource().getClipBy(getCurrentClipId());
        if (clip == null) {
            return;
        }
        if (!(clip instanceof TextClip)) {
            return;
        }
        clipCenterX = clip.getTransformCenter().x;
        clipCenterY = clip.getTransformCenter().y;
        selectedType = helper.getPositionPreset((TextClip) clip);
        // A preset of 0 is replaced with 2233 before it is used for the lookup.
        if (selectedType == 0) {
            selectedType = 2233;
        }
    }

    /**
     * Returns -1 when the fragment is not nested under the expected host, so clip lookups find
     * nothing.
     */
    public final int getCurrentClipId() {
        TextDetailFragment header = getPositionHost();
        if (header == null) return -1;
        return header.getClipId();
    }

    private void onItemClick(BaseQuickAdapter<?, ?> ada, View view, int position) {
        BottomMenu item = (BottomMenu) ada.getItem(position);
        onMenuSelected(position, item);
    }

    /**
     * Stores the type and moves the highlight before calling the host. The host receives the
     * cached center, not one read from the clip at this moment.
     */
    public final void onMenuSelected(int position, BottomMenu menu) {
        selectedType = menu.getType();
        adapter.setSelectedPosition(position);
        TextDetailFragment header = getPositionHost();
        if (header != null) {
            header.applyTransform(selectedType, menu.getIconTextId(), clipCenterX, clipCenterY, false);
        }
    }

    /**
     * Linear scan that returns the first item whose menu type matches, or -1 when none does. For
     * example, if type 2233 is the third menu, it returns 2. A result of -1 leaves no item
     * highlighted.
     */
    public final int findPositionIndex(int type) {
        for (int i = 0, n = adapter.getItemCount(); i < n; i++) {
            if (type == adapter.getItem(i).getType()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Non-text clips are ignored. For text clips, the center and type are refreshed at once, but
     * the highlight change is queued on the RecyclerView so it runs on the UI thread after current
     * work.
     */
    @Override
    public void onClipChanged(Clip clip) {
        if (!(clip instanceof TextClip)) {
            return;
        }
        clipCenterX = clip.getTransformCenter().x;
        clipCenterY = clip.getTransformCenter().y;
        selectedType = helper.getPositionPreset((TextClip) clip);
        if (selectedType == 0) {
            selectedType = 2233;
        }
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                adapter.setSelectedPosition(findPositionIndex(selectedType));
            }
        });
    }

    /**
     * The clips passed in are not read. Instead the current clip is fetched again, and only types
     * 5 and 12 are forwarded; onClipChanged then still requires a TextClip.
     */
    @Override
    public void onClipUpdated(NonLinearEditingDataSource dataSource, List<Clip> clips) {
        Clip<?> current = EditorManager.getEditManager().getClipById(getCurrentClipId());
        if (current == null) return;
        if (current.getType() == 5 || current.getType() == 12) {
            onClipChanged(current);
        }
    }

    /**
     * The host must be exactly two levels up: a TextEditFragment parent whose own parent is a
     * TextDetailFragment. Any other nesting gives null.
     */
    public final TextDetailFragment getPositionHost() {
        if (getParentFragment() instanceof TextEditFragment) {
            TextEditFragment parentTextFragment = (TextEditFragment) getParentFragment();
            return (parentTextFragment.getParentFragment() instanceof TextDetailFragment) ?
                    (TextDetailFragment) parentTextFragment.getParentFragment() : null;
        }
        return null;
    }

    @Override
    public void onDestroyView() {
        // Unregisters before super.onDestroyView and reports the last selected type as a string
        // analytics value.
        TextDetailFragment header = getPositionHost();
        if (header != null) {
            header.removeListener(this);
        }
        EditorManager.getEditManager().getCurrentDataSource().removeClipDataSourceListener(this);
        TrackEventUtils.trackEvent("Text_Data", "Text_Position", "" + selectedType);
        super.onDestroyView();
    }

    public static class TextPositionAdapter extends BaseQuickAdapter<BottomMenu, BaseViewHolder> {

        /**
         * Adapter position of the highlighted icon; -1 means none.
         */
        public int selectedPosition = -1;

        public TextPositionAdapter(int layoutResId, List<BottomMenu> data) {
            super(layoutResId, data);
        }

        /**
         * Only the old and new rows are rebound. For example, moving from 2 to 5 refreshes items 2
         * and 5, and negative values are skipped.
         */
        public void setSelectedPosition(int position) {
            int oldPosition = this.selectedPosition;
            this.selectedPosition = position;

            if (oldPosition >= 0) {
                notifyItemChanged(oldPosition);
            }
            if (selectedPosition >= 0) {
                notifyItemChanged(selectedPosition);
            }
        }

        @Override
        public void convert(BaseViewHolder holder, BottomMenu menu) {
            ImageView itemView = (ImageView) holder.findView(R.id.iv_text_position);
            itemView.setImageResource(menu.getIconId());
            // The highlight is decided by comparing with the holder's current adapter position, so
            // recycled views are reset on every bind.
            itemView.setSelected(selectedPosition == holder.getAdapterPosition());
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        // Each of these lifecycle overrides calls super first and then reports the event to the
        // Sensors analytics helper.
        super.onHiddenChanged(hidden);
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();
        SensorsDataAutoTrackHelper.trackFragmentResume(this);
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }

    /**
     * Only onClipUpdated drives this fragment; adds, removes and data source changes are ignored.
     */
    @Override
    public void onClipAdded(NonLinearEditingDataSource dataSource, List<Clip> clips) {
        //no-op
    }

    @Override
    public void onClipRemoved(NonLinearEditingDataSource dataSource, List<Integer> ids) {
        //no-op
    }

    @Override
    public void onClipDataSourceChanged(NonLinearEditingDataSource dataSource, ModifiedClipRecord record) {

    }
}
