/*
 * Drives the text editing panel for one clip: a text size slider, a grid of preset styles, and
 * tabbed sub-pages for color, border, shadow, label, format and position. The clip is looked up
 * through EditorManager using the clip id of the parent TextDetailFragment. A preset click writes
 * fill, shadow, border and background onto the TextClip, syncs the timeline, tells the parent and
 * posts "event_update_color". Slider moves send the computed size to the parent's applyEnabled.
 * Clip updates and parent actions re-read the size, scaled by the current key frame. Listeners
 * registered in initData are removed in onDestroyView.
 */
package text.style;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.soldaza.R;
import com.soldaza.phone.business.track.TrackEventUtils;
import com.soldaza.phone.ui.view.CalibrationSeekBar;
import com.soldaza.phone.ui.view.ClickableTabLayout;
import com.soldaza.phone.ui.view.TabPageLayout;
import com.google.android.material.tabs.TabLayout;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.NonLinearEditingDataSource;
import com.cydalin.mid.base.OnClipDataSourceListener;
import com.cydalin.mid.base.SizeF;
import com.cydalin.mid.text.TextBorder;
import com.cydalin.mid.text.TextClip;
import com.cydalin.mid.text.TextShadow;
import com.cydalin.mid.text.TextTemplateClip;
import com.cydalin.mid.undo.ModifiedClipRecord;
import com.cydalin.mid.utils.CollectionUtils;

import app.textedit.TextDetailFragment;

import app.textcolor.TextColorFragment;

import app.textformat.TextFormatFragment;

import app.position.TextPositionFragment;

import app.dialog.ActionCallback;

import app.media3.EditorManager;

import app.sticker3.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class TextEditFragment extends Fragment implements TabLayout.OnTabSelectedListener, TextDetailFragment.ClipChangeListener, OnClipDataSourceListener, ActionCallback {
    /**
     * Label that follows the slider thumb and shows progress plus one, so it runs from 1 to 100.
     */
    public TextView sizeProgressText;
    public Clip clip;
    public CalibrationSeekBar textSizeSeekBar;
    public RecyclerView styleRecyclerView;
    public TextStylePackAdapter styleAdapter;
    public ClickableTabLayout styleTabLayout;
    public TabPageLayout stylePageLayout;
    /**
     * The size currently shown by the slider; it is written by both the slider callbacks and
     * applyTextSize.
     */
    public int textSize = TextClip.NORMAL_TEXT_SIZE;
    /**
     * Kept across view recreation, so setupTabs only fills it once.
     */
    public final List<TabPageLayout.TabItem> tabPages = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_text_theme, container, false);
    }

    /**
     * Applies the clicked preset to the clip, keeping the alpha values and shadow direction
     * already on the clip.
     */
    private void onTextStyleClicked(com.chad.library.adapter.base.BaseQuickAdapter<?, ?> adapter, View view, int pos) {
        TrackEventUtils.trackEvent("text_data", "button", "text_preset");
        TrackEventUtils.reportEvent("text_data", "button", "text_preset");
        TextClip textClip;
        try {
            // The clip is fetched lazily when initData found none.
            if (clip == null) {
                Clip clip1 = EditorManager.getEditManager().currentDataSource().getClipBy(getClipIndex());
                clip = clip1;
            }
            if (clip instanceof TextTemplateClip) {
                TextTemplateClip templateClip = (TextTemplateClip) clip;
                textClip = templateClip.getClip(-1);
            } else {
                // A clip that is neither a template nor a TextClip fails this cast; the exception
                // is caught and the click is ignored.
                textClip = (TextClip) clip;
            }

            if (textClip == null) {
                return;
            }
        } catch (Exception e) {
            //ignore
            return;
        }
        TextStylePack style = styleAdapter.getItem(pos);
        TextBorder border = textClip.getBorder();
        // A preset with zero border color or zero border width gives a disabled border built from
        // fixed values. Otherwise the preset's width is used for both width arguments, and alpha
        // is 255 for a clip with no border or the existing border's alpha.
        TextBorder newBorder = style.getBorderColor() == 0 || style.getBorderWidth() == 0
                ? new TextBorder(false, 5, 0, 127, 5)
                : border == null
                ? new TextBorder(true, style.getBorderWidth(), style.getBorderColor(), 255, style.getBorderWidth())
                : new TextBorder(true, style.getBorderWidth(), style.getBorderColor(), border.getAlpha(),
                style.getBorderWidth());
        TextShadow shadow = textClip.getShadow();
        // A preset with zero shadow color or zero size disables the shadow. Otherwise the fifth
        // argument is size times 3.4 truncated, for example 7 gives 23.8, then 23. The existing
        // shadow's alpha and direction are kept, with 255 and 0 when the clip has none.
        TextShadow newShadow = style.getShadowColor() == 0 || style.getShadowSize() == 0
                ? new TextShadow(false, 0, 125, 5, 17, 0)
                : shadow == null
                ? new TextShadow(true, style.getShadowColor(), 255,
                style.getShadowSize(), (int) (style.getShadowSize() * 3.4F), 0)
                : new TextShadow(true, style.getShadowColor(), shadow.getAlpha(), style.getShadowSize(),
                (int) (style.getShadowSize() * 3.4F),
                shadow.getDirection());
        textClip.setFillColor(style.getFillColor());
        textClip.setShadow(newShadow);
        textClip.setBorder(newBorder);
        textClip.setTextBackgroundColor(style.getBackgroundColor());
        textClip.setTextStylePath(null);
        // Syncs the timeline after all four properties are set, so the preview picks them up in
        // one pass.
        EditorManager.getEditManager().syncTimeline(true);
        // Failures while notifying the parent are printed and do not stop the color event below.
        try{
            TextDetailFragment textDetailFragment = findEditorCallback();
            textDetailFragment.notifyTemplateUpdate();
        }catch (Exception e){
            e.printStackTrace();
        }
        LiveEventBus.get("event_update_color", Integer.class).post(getClipIndex());
    }


    private void refreshTextSize() {
        refreshKeyFrameTextSize();
    }

    private void onTextSizeEnabled(Boolean enabled) {
        if (this.textSizeSeekBar != null) {
            this.textSizeSeekBar.setEnabled(enabled);
            // When the slider is disabled it is set to 0, and the label gets "0" afterwards. Order
            // matters: setProgress fires onProgressChanged, which writes "1", and that text must
            // be overwritten.
            sizeProgressText.setTextColor(ResourceUtils.getColor(enabled ? R.color.white : R.color.bottom_menu_text_disable));

            if (!enabled) {
                this.textSizeSeekBar.setProgress(0);
                sizeProgressText.setText("0");
            } else {
                refreshTextSize();
            }
        }
    }

    /**
     * Maps slider progress 0..99 to sizes 10..1000 in steps of 10; for example, progress 8 gives
     * 90.
     */
    public final int progressToTextSize(int p) {
        return (int) (((float) p * 10.0f) + 10.0f);
    }

    /**
     * Inverse of progressToTextSize, computing (size - 10) * 99 / 990, which is (size - 10) / 10
     * truncated. For example, 90 gives 8, and 25 gives 1.5, then 1.
     */
    public final int textSizeToProgress(int textSize) {
        return (int) (((float) ((textSize - 10) * 99)) * 1.0f / 990.0F);
    }

    /**
     * The bias places the label along the track; for example, progress 49 of max 99 gives about
     * 0.495.
     */
    public final void updateSizeLabel(int progress, TextView sizeLabel, SeekBar seekBar) {
        sizeLabel.setText(String.valueOf(progress + 1));
        final ConstraintLayout.LayoutParams layoutParams =
                (ConstraintLayout.LayoutParams) sizeLabel.getLayoutParams();
        layoutParams.horizontalBias = ((float) progress) * 1.0f / seekBar.getMax();
        sizeLabel.setLayoutParams(layoutParams);
    }

    /**
     * Returns null when the fragment is not hosted inside a TextDetailFragment, so callers check
     * before using it.
     */
    public final TextDetailFragment findEditorCallback() {
        return getParentFragment() instanceof TextDetailFragment
                ? (TextDetailFragment) getParentFragment()
                : null;
    }

    public final void initLayout() {
    }

    /**
     * Max 99 pairs with the mapping helpers to cover sizes 10..1000 and labels 1..100.
     */
    public final void initTextSizeSlider() {
        textSizeSeekBar.setMax(99);
        textSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                textSize = progressToTextSize(progress);

                updateSizeLabel(progress, sizeProgressText, seekBar);
                TextDetailFragment editorCallback = findEditorCallback();
                // While dragging, only user changes reach the parent, and with false; changes made
                // in code, such as setProgress in applyTextSize, update the label only.
                if (fromUser && editorCallback != null) {
                    editorCallback.applyEnabled(textSize, false);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @SensorsDataInstrumented
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                TrackEventUtils.trackEvent("text_data", "button", "text_size");
                TrackEventUtils.reportEvent("text_data", "button", "text_size");
                TextDetailFragment editorCallback = findEditorCallback();
                if (editorCallback != null) {
                    // On release the size is recomputed from the final progress and sent with
                    // true.
                    editorCallback.applyEnabled(progressToTextSize(seekBar.getProgress()), true);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
            }
        });
        SeekBar seekBar = textSizeSeekBar;
        // textSize was already set by initData through refreshKeyFrameTextSize; that is why
        // initData runs before this method in onViewCreated.
        int i = textSizeToProgress(textSize);
        seekBar.setProgress(i);
        updateSizeLabel(i, sizeProgressText, seekBar);
    }

    /**
     * Returns -1 without a parent fragment; otherwise the parent's clip id.
     */
    public final int getClipIndex() {
        TextDetailFragment textDetailFragment = (TextDetailFragment) getParentFragment();
        if (textDetailFragment == null) {
            return -1;
        } else {
            return textDetailFragment.getClipId();
        }
    }

    @SensorsDataInstrumented
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        sizeProgressText = view.findViewById(R.id.tv_size_progress);
        textSizeSeekBar = view.findViewById(R.id.sb_text_size);
        styleRecyclerView = view.findViewById(R.id.rv_text_style_pack);
        styleTabLayout = view.findViewById(R.id.tl_text_style);
        stylePageLayout = view.findViewById(R.id.text_style_page_layout);
        TextView maxSizeText = view.findViewById(R.id.tv_text_size_max);
        TextView minSizeText = view.findViewById(R.id.tv_text_size_min);
        maxSizeText.setText(String.valueOf(100));
        minSizeText.setText(String.valueOf(1));

        // Views must be bound before initData, because it installs the adapter on
        // styleRecyclerView and may move textSizeSeekBar.
        initData();
        initTextSizeSlider();
        initLayout();
        setupTabs();
        // Observed with the view lifecycle owner, so the subscription ends with the view.
        LiveEventBus.get("event_enable_text_size", Boolean.class).observe(getViewLifecycleOwner(), enabled -> this.onTextSizeEnabled(enabled));
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    /**
     * Tab ids 2208, 2211, 2210, 2218, 2242 and 2215 are matched again in onTabSelected for
     * tracking. The first four pages share TextColorFragment and differ only in the colorType
     * argument.
     */
    public final void setupTabs() {
        if (tabPages.isEmpty()) {
            tabPages.add(TabPageLayout.newItem(2208, TextColorFragment.class, getString(R.string.bottom_text_color)).putArgument("colorType", TextColorFragment.COLOR_TYPE_FILL));
            tabPages.add(TabPageLayout.newItem(2211, TextColorFragment.class, getString(R.string.bottom_text_border)).putArgument("colorType", TextColorFragment.COLOR_TYPE_BORDER));
            tabPages.add(TabPageLayout.newItem(2210, TextColorFragment.class, getString(R.string.bottom_text_shadow)).putArgument("colorType", TextColorFragment.COLOR_TYPE_SHADOW));
            tabPages.add(TabPageLayout.newItem(2218, TextColorFragment.class, getString(R.string.bottom_text_label)).putArgument("colorType", TextColorFragment.COLOR_TYPE_BACKGROUND));
            tabPages.add(TabPageLayout.newItem(2242, TextFormatFragment.class, getString(R.string.bottom_text_format)));
            tabPages.add(TabPageLayout.newItem(2215, TextPositionFragment.class, getString(R.string.bottom_text_position)));

            stylePageLayout.setItems(getChildFragmentManager(), tabPages);
            stylePageLayout.setupWithTabLayout(styleTabLayout, false);
        }
        stylePageLayout.setCurrentItem(0);
        // The listener is added on each call.
        styleTabLayout.addOnTabSelectedListener(this);
    }

    public void resetTextStyle() {
        if (styleAdapter != null) {
            styleAdapter.clearSelection();
        }
    }

    /**
     * Nothing happens without a clip or while the slider is disabled. With key frames, the current
     * key-frame width scale multiplies the size, and a missing scale counts as 1.
     */
    public final void refreshKeyFrameTextSize() {
        if (clip == null) return;
        if (textSizeSeekBar != null && !textSizeSeekBar.isEnabled()) return;
        double scaleX = 1.0f;
        if (!CollectionUtils.isEmpty(clip.getKeyFrameInfoList())) {
            SizeF sizeF = clip.getCurrentKeyFrameScale();
            scaleX = null != sizeF ? sizeF.mWidth : 1.0f;
        }
        applyTextSize(clip, scaleX);
    }

    /**
     * Reads the base size from either clip type, then scales it; the compound assignment truncates
     * back to int. For example, size 60 with scale 1.5 gives 90, which is progress 8.
     */
    public final void applyTextSize(Clip clip, double scaleX) {
        if(clip instanceof TextClip){
            textSize = (int) ((TextClip)clip).getTextSize();
        }
        if(clip instanceof TextTemplateClip){
            textSize = (int) ((TextTemplateClip)clip).getTextSize(-1);
        }
        textSize *= scaleX;
        // textSize is updated even when the slider is missing or disabled; only moving the thumb
        // is skipped.
        if(textSizeSeekBar == null || !textSizeSeekBar.isEnabled()) return;
        int progress = textSizeToProgress(textSize);
        textSizeSeekBar.setProgress(progress);
    }

    @Override
    public void onAction() {
        // Parent actions matter here only for clips with key frames, because only those have a
        // scale that changes the shown size.
        if (clip != null && !CollectionUtils.isEmpty(clip.getKeyFrameInfoList())) {
            refreshKeyFrameTextSize();
        }
    }

    public final void initData() {
        TextDetailFragment editCallback = findEditorCallback();
        if (editCallback != null) editCallback.addListener(this);
        // Registered here and removed in onDestroyView, so clip events stop with the view.
        EditorManager.getEditManager().currentDataSource().addClipDataSourceListener(this);
        clip = EditorManager.getEditManager().currentDataSource().getClipBy(getClipIndex());
        refreshKeyFrameTextSize();
        styleAdapter = new TextStylePackAdapter();
        styleRecyclerView.setAdapter(styleAdapter);
        styleAdapter.setOnItemClickListener((adapter, view, pos) -> {
            onTextStyleClicked(adapter, view, pos);
        });
    }


    @Override
    public void onClipChanged(Clip clip) {
        if (clip == null) return;
        if (textSizeSeekBar != null) {
            // Posted to the slider's message queue, so the refresh runs on the UI thread after the
            // current event.
            textSizeSeekBar.post(() -> refreshTextSize());
        }
    }

    @Override
    public void onClipAdded(NonLinearEditingDataSource nonLinearEditingDataSource, List<Clip> list) {

    }

    @Override
    public void onClipRemoved(NonLinearEditingDataSource nonLinearEditingDataSource, List<Integer> list) {

    }

    @Override
    public void onClipUpdated(NonLinearEditingDataSource nonLinearEditingDataSource, List<Clip> list) {
        // The clip reference is refreshed on every update, but only types 5 and 12 trigger a size
        // refresh.
        clip = EditorManager.getEditManager().getClipById(getClipIndex());
        if (clip != null && (clip.getType() == 5 || clip.getType() == 12)) {
            this.onClipChanged(clip);
        }
    }

    @Override
    public void onClipDataSourceChanged(NonLinearEditingDataSource nonLinearEditingDataSource, ModifiedClipRecord modifiedClipRecord) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes both listeners added in initData.
        TextDetailFragment editCallback = findEditorCallback();
        if (editCallback != null) editCallback.removeListener(this);
        EditorManager.getEditManager().currentDataSource().removeClipDataSourceListener(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onTabSelected(TabLayout.Tab tab) {
        // Tracking only; any exception is printed so tab selection is not interrupted.
        try {
            TabPageLayout.TabItem tabItem = tabPages.get(tab.getPosition());
            switch (tabItem.getId()) {
                case 2208:
                    TrackEventUtils.trackEvent("text_data", "button", "text_color");
                    TrackEventUtils.reportEvent("text_data", "button", "text_color");
                    break;
                case 2211:
                    TrackEventUtils.trackEvent("Text_Data", "Text_click", "text_frame");
                    TrackEventUtils.reportEvent("text_data", "button", "text_frame");
                    break;
                case 2210:
                    TrackEventUtils.trackEvent("Text_Data", "Text_click", "text_shadow");
                    TrackEventUtils.reportEvent("text_data", "button", "text_shadow");
                    break;
                case 2218:
                    TrackEventUtils.trackEvent("Text_Data", "Text_click", "text_label");
                    TrackEventUtils.reportEvent("text_data", "button", "text_label");
                    break;
                case 2242:
                    TrackEventUtils.trackEvent("Text_Data", "Text_click", "Text_format");
                    TrackEventUtils.reportEvent("text_data", "button", "text_format");
                    break;
                case 2215:
                    TrackEventUtils.trackEvent("Text_Data", "Text_click", "text_position");
                    TrackEventUtils.reportEvent("text_data", "button", "text_position");
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        SensorsDataAutoTrackHelper.trackTabLayoutSelected(this, tab);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @SensorsDataInstrumented
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The lifecycle overrides below pass their events on to the analytics helper after the
        // superclass call.
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }

    @SensorsDataInstrumented
    @Override
    public void onResume() {
        super.onResume();
        SensorsDataAutoTrackHelper.trackFragmentResume(this);
    }

    @SensorsDataInstrumented
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
    }
}
