/*
 * Bottom sheet that lets the user place one clip at one of ten position types, shown as a
 * horizontal list. A tap flows from PositionAdapter into the listener set in initView, which calls
 * PositionHelper.applyPosition on the clip in the current data source and shows that type's label.
 * applyChanges later copies the edit clip's keyframes and transform onto the clip stored under
 * getClipId(). The highlighted item is always derived from the clip's center via
 * PositionHelper.getPositionType, both when the view is built and when a clip is bound.
 */
package app.position;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soldaza.R;
import com.cydalin.mid.base.Clip;

import app.dialog.BaseBottomDialog2;
import app.dialog.SpacingItemDecoration;
import app.media3.EditorManager;

import app.sticker3.ResourceUtils;
import util.ScreenUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class BottomPositionDialog extends BaseBottomDialog2 {

    public PositionAdapter adapter;

    public BottomPositionDialog() {
    }

    public static BottomPositionDialog newInstance() {
        // Both lists go only to the base dialog's constructor; this class never reads them itself.
        List<Integer> headerVipArray = Collections.singletonList(3);
        List<Integer> invisibleArray = Arrays.asList(2, 14);
        return new BottomPositionDialog(headerVipArray, invisibleArray);
    }

    public BottomPositionDialog(List<Integer> positionLockArray, List<Integer> invisibleArray) {
        super(positionLockArray, invisibleArray);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_bottom_position;
    }

    @Override
    public void initView(View view) {
        RecyclerView rvPosition = view.findViewById(R.id.rv_position);
        adapter = new PositionAdapter(getContext());
        rvPosition.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        rvPosition.setLayoutManager(layoutManager);
        // 18 dp is converted to pixels for the current screen density and used for all three
        // spacing arguments.
        int itemSpace = ScreenUtils.dp2px(getContext(), 18);
        rvPosition.addItemDecoration(new SpacingItemDecoration(itemSpace, itemSpace, itemSpace));

        adapter.setListener(new PositionAdapter.OnPositionSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                Clip<?> clip = getEditClip();
                // Type 0 (free) re-applies the edit clip's center, so it needs one; presets do not.
                if (clip == null || (position == 0 && clip.getTransformCenter() == null)) {
                    return;
                }
                // For the preset types 1–9, applyPosition ignores the x and y passed in, so 0 is
                // an acceptable filler when there is no center.
                boolean hasCenter = clip.getTransformCenter() != null;
                PositionHelper.applyPosition(position,
                        getClipId(),
                        hasCenter ? clip.getTransformCenter().x : 0,
                        hasCenter ? clip.getTransformCenter().y : 0);
                String icon = ResourceUtils.getString(PositionHelper.getPositionLabelRes(position));
                setSelectedText(icon);
                // The label is set before the timeline sync, and the sync runs after every
                // accepted tap, including a re-tap of the already selected type.
                EditorManager.getEditManager().syncTimeline(false);
            }
        });

        // The highlight comes from the clip stored in the editor, not from the edit clip, so
        // reopening shows the stored position.
        Clip<?> clip = EditorManager.getEditManager().getClipById(getClipId());
        updatePosition(clip);
    }

    /**
     * Runs the base apply first, then copies keyframes, angle, scale and center from the edit clip
     * onto the stored clip. It does nothing further when either clip is missing.
     */
    @Override
    public void applyChanges() {
        super.applyChanges();
        Clip<?> destClip = EditorManager.getEditManager().getClipById(getClipId());
        if (getEditClip() == null || destClip == null) {
            return;
        }
        destClip.setKeyFrameInfoList(getEditClip().getKeyFrameInfoList());
        destClip.setTransformAngle(getEditClip().getTransformAngle());
        destClip.setTransformScale(getEditClip().getTransformScale());
        destClip.setTransformCenter(getEditClip().getTransformCenter());
        EditorManager.getEditManager().syncTimeline(false);
    }

    @Override
    public void onClipBound(Clip<Object> clip) {
        super.onClipBound(clip);
        updatePosition(clip);
    }

    /**
     * Work is posted to the base dialog's imageView, so the refresh runs on the UI thread after
     * pending layout. If the image view or adapter does not exist yet, the call does nothing, and
     * initView's own call sets the highlight instead. Example: a clip centered at (0.25, 0.5)
     * gives type 8, so item 8 is highlighted.
     */
    public final void updatePosition(Clip<?> clip) {
        if (clip != null) {
            int selectPosition = PositionHelper.getPositionType(clip);
            ImageView imageView = this.imageView;
            if (imageView != null && adapter != null) {
                imageView.post(() -> refreshSelection(selectPosition));
            }
        }
    }

    /**
     * notifyDataSetChanged rebinds all ten items, which clears the old highlight and draws the new
     * one in one pass.
     */
    private void refreshSelection(int index) {
        //先更新选中下标
        adapter.setSelectedPosition(index);
        //再刷新列表
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onApplyAllChecked() {
        super.onApplyAllChecked();
        Clip<?> clip = EditorManager.getEditManager().getClipById(getClipId());
        if (clip == null) return;
        // "Apply to all": spreads the stored clip's center to all text and sticker clips before
        // updating the label.
        PositionHelper.setCenterForClips(clip.getTransformCenter().x, clip.getTransformCenter().y);
        if (adapter != null) {
            // The label comes from the adapter's current selection rather than the clip's new
            // center, so it keeps showing the last chosen type.
            setSelectedText(ResourceUtils.getString(PositionHelper.getPositionLabelRes(adapter.getSelectedPosition())));
        }
    }

}
