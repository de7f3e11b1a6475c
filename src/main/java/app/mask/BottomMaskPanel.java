/*
 * Bottom dialog for choosing a mask shape for the clip that getClipId names, and for inverting
 * that mask. onViewCreated calls initViews, which builds the horizontal list around a
 * MaskTypeAdapter and wires the listeners. It then loads the clip from EditorManager and passes it
 * to onClipChanged, which moves the adapter highlight to match the clip's mask image. Picking an
 * item applies its mask path through ClipMaskHelper, reports an edit labelled with the mask string
 * and refreshes the preview. maskAdapter and maskRecyclerView must be assigned by initViews before
 * their getters run, or the getters throw.
 */
package app.mask;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soldaza.R;
import com.soldaza.phone.business.track.TrackEventUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.cydalin.mid.base.Clip;
import com.cydalin.mid.media.MediaClip;

import java.util.List;

import app.dialog.BaseBottomDialog2;
import app.dialog.SpacingItemDecoration;
import app.media3.EditorManager;

import app.sticker3.ResourceUtils;
import util.ScreenUtils;

import kotlin.jvm.internal.Intrinsics;

/**
 * Bottom panel for selecting mask shape.
 */
public final class BottomMaskPanel extends BaseBottomDialog2 {
    /**
     * Null until initViews runs. The getter throws while it is null, so code that runs earlier
     * must not touch it.
     */
    public MaskTypeAdapter maskAdapter;
    public RecyclerView maskRecyclerView;

    /**
     * Secondary constructor forwarding item lists to the base dialog.
     */
    public BottomMaskPanel(List<Integer> firstTabList, List<Integer> secondTabList) {
        this();
        setFirstTabList(firstTabList);
        setSecondTabList(secondTabList);
    }

    public BottomMaskPanel() {
    }

    /**
     * Static click handler bound in initViews. It inverts the mask only when the clip is a
     * MediaClip that already has a mask image. In every other case the click is only tracked.
     */
    @SensorsDataInstrumented
    public static final void onReverseClick(BottomMaskPanel this$0, View view) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        // The clip is looked up by id on each click, so the handler acts on whatever clip the id
        // names at that moment.
        Clip clip = EditorManager.getEditManager().getClipById(this$0.getClipId());
        if ((clip instanceof MediaClip) && ((MediaClip) clip).getMaskImage() != null) {
            String resourcesString = ResourceUtils.getResourcesString(R.string.bottom_text_mask);
            Intrinsics.checkNotNullExpressionValue(resourcesString, "getResourcesString(R.string.bottom_text_mask)");
            // The edit change is reported before the toggle, with the same label used for mask
            // selection.
            this$0.notifyEditChanged(resourcesString);
            ClipMaskHelper.toggleMaskInvert(this$0.getClipId());
            EditorManager.getEditManager().refreshPreview(false);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Moves only the adapter highlight. It is called through a post from onClipChanged and does
     * not apply a mask.
     */
    public static final void applyMaskIndex(BottomMaskPanel this$0, int maskIndex) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.getMaskAdapter().updateSelection(maskIndex);
    }

    @Override
    public void onRestoreClip() {
        // After the base restore, mask settings are copied between the current and original clips
        // only when both are MediaClips. The preview is then redrawn.
        super.onRestoreClip();
        Clip curClip = getCurrentClip();
        if (curClip instanceof MediaClip) {
            Clip originalClip = getOriginalClip();
            if (originalClip instanceof MediaClip) {
                ClipMaskHelper.copyMaskSettings(curClip, originalClip);
                EditorManager.getEditManager().refreshPreview(false);
            }
        }
    }

    @Override
    public void onViewCreated(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        // initViews must run before onClipChanged, because onClipChanged reads maskRecyclerView
        // through a getter that throws while the field is unset.
        initViews(view);
        Clip<Object> clip = EditorManager.getEditManager().getClipById(getClipId());
        onClipChanged(clip);
    }

    @Override
    public void onClipChanged(Clip<Object> currentClip) {
        super.onClipChanged(currentClip);
        if ((Object) currentClip instanceof MediaClip) {
            MediaClip mediaClip = (MediaClip) (Object) currentClip;
            // A clip with no mask image maps to index 0, so the first item is highlighted. That is
            // the item the selection listener tracks as "none".
            final int maskIndex = mediaClip.getMaskImage() != null ? ClipMaskHelper.INSTANCE.getMaskType(mediaClip.getMaskImage()) : 0;
            // The highlight update is posted to the list's view thread rather than run inside this
            // call. maskIndex is final so the lambda can capture it.
            getMaskRecyclerView().post(() -> applyMaskIndex(BottomMaskPanel.this, maskIndex));
        }
    }

    public final MaskTypeAdapter getMaskAdapter() {
        MaskTypeAdapter maskTypeAdapter = maskAdapter;
        if (maskTypeAdapter != null) {
            return maskTypeAdapter;
        }
        // The Kotlin intrinsic always throws, so the null return after it is never reached.
        Intrinsics.throwUninitializedPropertyAccessException("maskAdapter");
        return null;
    }

    public final RecyclerView getMaskRecyclerView() {
        RecyclerView recyclerView = maskRecyclerView;
        if (recyclerView != null) {
            return recyclerView;
        }
        // The exception message names the property "rvMask" rather than the field name.
        Intrinsics.throwUninitializedPropertyAccessException("rvMask");
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_bottom_mask;
    }

    public final void initViews(View rootView) {
        Integer spacing;
        Intrinsics.checkNotNullParameter(rootView, "rootView");
        View reversalView = rootView.findViewById(R.id.tv_reversal);
        if (reversalView != null) {
            reversalView.setOnClickListener((view) -> onReverseClick(BottomMaskPanel.this, view));
        }
        // A new adapter is created on each initViews call and replaces the previous one.
        setMaskAdapter(new MaskTypeAdapter(getContext()));
        View maskView = rootView.findViewById(R.id.rv_mask);
        Intrinsics.checkNotNullExpressionValue(maskView, "rootView.findViewById(R.id.rv_mask)");
        setMaskRecyclerView((RecyclerView) maskView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        RecyclerView maskRecyclerView1 = getMaskRecyclerView();
        if (maskRecyclerView1 != null) {
            maskRecyclerView1.setAdapter(getMaskAdapter());
        }
        RecyclerView maskRecyclerView2 = getMaskRecyclerView();
        if (maskRecyclerView2 != null) {
            maskRecyclerView2.setLayoutManager(layoutManager);
        }
        Context context = getContext();
        if (context == null) {
            spacing = null;
        } else {
            // 18 dp is converted to pixels only when a context exists. Without one, no spacing
            // decoration is added.
            spacing = ScreenUtils.dpToPx(context, 18);
        }
        if (spacing != null) {
            int space = spacing.intValue();
            RecyclerView recyclerView2 = getMaskRecyclerView();
            if (recyclerView2 != null) {
                // The same pixel value is passed for all three SpacingItemDecoration arguments.
                recyclerView2.addItemDecoration(new SpacingItemDecoration(space, space, space));
            }
        }
        // The adapter calls this listener before it moves its own highlight. Index 0 is tracked as
        // mask_data/none, and every other index as mask_click with that mask's name. Both branches
        // apply the path that getMaskPath returns for the index.
        getMaskAdapter().setListener(new MaskTypeAdapter.MaskSelectListener() {
            @Override
            public void onSelected(int index) {
                if (index == 0) {
                    TrackEventUtils.trackEvent("mask_data", "button", "none");
                    TrackEventUtils.reportEvent("mask_data", "button", "none");
                    ClipMaskHelper.applyMask(getClipId(), ClipMaskHelper.INSTANCE.getMaskPath(index));
                } else {
                    TrackEventUtils.trackEvent("mask_click", "mask_type", ClipMaskHelper.getMaskName(index));
                    TrackEventUtils.reportEvent("mask_click", "mask_type", ClipMaskHelper.getMaskName(index));
                    ClipMaskHelper.applyMask(getClipId(), ClipMaskHelper.INSTANCE.getMaskPath(index));
                }
                BaseBottomDialog2 baseBottomDialog2 = BottomMaskPanel.this;
                String resourcesString = ResourceUtils.getResourcesString(R.string.bottom_text_mask);
                Intrinsics.checkNotNullExpressionValue(resourcesString, "getResourcesString(R.string.bottom_text_mask)");
                // After the mask is applied, the edit is reported and the preview refreshed, in
                // the same order as for the reverse button.
                baseBottomDialog2.notifyEditChanged(resourcesString);
                EditorManager.getEditManager().refreshPreview(false);
            }
        });
    }

    /**
     * Both setters reject null through checkNotNullParameter, so once assigned the fields cannot
     * be set back to null.
     */
    public final void setMaskAdapter(MaskTypeAdapter maskTypeAdapter) {
        Intrinsics.checkNotNullParameter(maskTypeAdapter, "<set-?>");
        maskAdapter = maskTypeAdapter;
    }

    public final void setMaskRecyclerView(RecyclerView recyclerView) {
        Intrinsics.checkNotNullParameter(recyclerView, "<set-?>");
        maskRecyclerView = recyclerView;
    }
}
