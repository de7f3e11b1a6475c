/*
 * Drives a color-editing panel for the current text clip in one of four modes chosen by the
 * colorType argument: fill, border, shadow or background. On view creation it registers with the
 * enclosing TextDetailFragment and loadSelection reads the clip's style into selectedIndex, alpha
 * and the blur fields. It then wires the two seek bars and the horizontal palette list. Palette
 * picks and slider moves flow through applyColor, applyAlpha and the style methods into the
 * parent's apply methods, each followed by notifyHost. Clip changes, from the parent listener or
 * the event bus, rerun loadSelection, refreshSelection and updateControls in that order.
 */
package app.textcolor;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soldaza.R;
import com.soldaza.phone.business.track.TrackEventUtils;
import com.soldaza.phone.ui.view.CalibrationSeekBar;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.cydalin.mid.base.Clip;
import com.cydalin.mid.text.TextBorder;
import com.cydalin.mid.text.TextClip;
import com.cydalin.mid.text.TextShadow;
import com.cydalin.mid.text.TextTemplateClip;

import app.media3.EditorManager;
import app.textedit.TextDetailFragment;
import text.style.TextEditFragment;

/**
 * Adapter position 0 is a clear entry and position n shows palette[n - 1]. refreshSelection and
 * onColorSelected convert between list positions and selectedIndex with a shift of one.
 */
public class TextColorFragment extends Fragment implements TextDetailFragment.ClipChangeListener {

    /**
     * Argument key read in onViewCreated to pick the editing mode.
     */
    private static final String BUNDLE_KEY_COLOR_TYPE_INDEX = "colorType";

    /**
     * Every mode-dependent method branches on these values through colorType.
     */
    public static final int COLOR_TYPE_FILL = 1;
    public static final int COLOR_TYPE_BORDER = 2;
    public static final int COLOR_TYPE_SHADOW = 3;
    public static final int COLOR_TYPE_BACKGROUND = 4;

    /**
     * The same array object that ColorPalette holds, not a copy.
     */
    public final int[] palette = ColorPalette.getColors();

    public TextView radiusLabel;
    public TextView alphaLabel;
    public CalibrationSeekBar radiusSeekBar;
    public CalibrationSeekBar alphaSeekBar;
    public Group radiusGroup;
    public Group colorAlphaGroup;
    public RecyclerView colorList;

    /**
     * Reused border object that applyBorderParams overwrites field by field before each call to
     * the parent's applyBorder. The constructor values are only a starting state.
     */
    public final TextBorder border = new TextBorder(true, 0, 0, 0, 5);
    /**
     * Blur radius last read from the clip's border and used as the radius slider position. It is 0
     * when the border is missing or disabled.
     */
    public int borderBlur = 0;
    /**
     * Radius slider position as a fraction of its max, from 0 to 1. applyBorderStyle multiplies it
     * by 50 for both size and blur.
     */
    public double borderScale = 1;

    /**
     * Reused shadow object that applyShadowParams overwrites before each call to the parent's
     * applyShadow.
     */
    public final TextShadow shadow = new TextShadow(true, 0, 0, 5, 0, 0);
    public int shadowBlur = 0;
    /**
     * Radius slider fraction for shadows, scaled by 10 for blur and by 34 for distance in
     * applyShadowStyle.
     */
    public double shadowScale = 1;

    /**
     * Alpha, 0 to 255, of the last non-transparent color passed to findPaletteIndex.
     * updateControls turns it into the alpha slider position.
     */
    public int alpha = 255;
    /**
     * Index into palette, or -1 when no palette color is selected.
     */
    public int selectedIndex = -1;
    public ColorPickerAdapter colorAdapter;
    public int colorType = COLOR_TYPE_FILL;

    public TextColorFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_text_color, container, false);
    }

    @Override
    public void onDestroyView() {
        TextDetailFragment parent = getTextDetailFragment();
        if (parent != null) {
            parent.removeListener(this);
        }

        //埋点
        trackColorEvent();
        // This reset must come after trackColorEvent, which branches on colorType; resetting first
        // would log the event under fill mode.
        colorType = COLOR_TYPE_FILL;
        super.onDestroyView();
    }

    /**
     * Logs the selected palette color as its decimal int, plus the blur value for border and
     * shadow. Nothing is logged in background mode or when no palette color is selected.
     */
    public final void trackColorEvent() {
        if (colorType == COLOR_TYPE_FILL) {
            if (selectedIndex >= 0) {
                TrackEventUtils.trackEvent("Text_Data", "Text_Color", "" + palette[selectedIndex]);
            }
        } else if (colorType == COLOR_TYPE_BORDER) {
            if (selectedIndex >= 0) {
                TrackEventUtils.trackEvent("Text_Data", "Text_Border_Color", "" + palette[selectedIndex]);
                TrackEventUtils.trackEvent("Text_Data", "Text_Border_Width", TextDetailFragment.formatValue(borderBlur, 1));
            }
        } else if (colorType == COLOR_TYPE_SHADOW && selectedIndex >= 0) {
            TrackEventUtils.trackEvent("Text_Data", "Text_Shadow_Color", "" + palette[selectedIndex]);
            TrackEventUtils.trackEvent("Text_Data", "Text_Shadow_length", TextDetailFragment.formatValue(shadowBlur, 1));
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // An arguments bundle must be set before the view is created. A missing colorType key
        // falls back to fill.
        colorType = getArguments().getInt(BUNDLE_KEY_COLOR_TYPE_INDEX, COLOR_TYPE_FILL);
        radiusLabel = view.findViewById(R.id.tv_radius_progress);
        alphaLabel = view.findViewById(R.id.tv_alpha_progress);
        alphaSeekBar = view.findViewById(R.id.sb_color_alpha);
        radiusSeekBar = view.findViewById(R.id.sb_radius);
        radiusGroup = view.findViewById(R.id.radius_group);
        colorAlphaGroup = view.findViewById(R.id.color_alpha_group);
        colorList = view.findViewById(R.id.rv_colors);
        TextDetailFragment parent = getTextDetailFragment();
        if (parent != null) {
            parent.addListener(this);
        }

        // Must run before initSeekBars and initColorList, since updateControls and
        // refreshSelection read the alpha, blur and selectedIndex values it fills in.
        loadSelection();

        initSeekBars();
        initColorList();
        // The observer is tied to this fragment's view lifecycle. The id is resolved through
        // getClipById, but the getters below reread the clip by getTargetIndex, so the passed clip
        // itself is unused.
        LiveEventBus.get("event_update_color", Integer.class).observe(getViewLifecycleOwner(), this::onColorUpdated);
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    private void onColorUpdated(Integer clipId) {
        Clip clip = EditorManager.getEditManager().getClipById(clipId);
        onClipChanged(clip);
    }

    /**
     * This override and the two that follow only forward lifecycle changes to the analytics
     * helper.
     */
    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();
        SensorsDataAutoTrackHelper.trackFragmentResume(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }

    @Override
    public void onClipChanged(Clip clip) {
        // The clip argument is ignored and state is reread from the editor. updateControls runs
        // last so the sliders show the freshly loaded blur values.
        loadSelection();
        refreshSelection();
        updateControls();
    }

    /**
     * Returns the parent's clip id, or -1 when there is no TextDetailFragment. Each style getter
     * passes this value to getClipBy.
     */
    public final int getTargetIndex() {
        TextDetailFragment parent = getTextDetailFragment();
        if (parent == null) {
            return -1;
        }
        return parent.getClipId();
    }

    /**
     * For a plain text clip this is its own border, and for a template clip it is getBorder(-1). A
     * missing clip or any other clip type gives null.
     */
    public final TextBorder getTextBorder() {
        Clip clip = EditorManager.getEditManager().currentDataSource().getClipBy(getTargetIndex());
        if (clip == null) return null;
        if (clip instanceof TextClip) {
            TextClip textClip = (TextClip) clip;
            return textClip.getBorder();
        } else if (clip instanceof TextTemplateClip) {
            TextTemplateClip textClip = (TextTemplateClip) clip;
            return textClip.getBorder(-1);
        }
        return null;
    }

    /**
     * For a template clip the color comes from the inner clip returned by getClip(-1), and only if
     * that is a TextClip. Otherwise the result is 0, which equals Color.TRANSPARENT, so
     * findPaletteIndex reports no selection.
     */
    public final int getBackgroundColor() {
        Clip clip = EditorManager.getEditManager().currentDataSource().getClipBy(getTargetIndex());
        if (clip == null) return 0;
        if (clip instanceof TextClip) {
            TextClip textClip = (TextClip) clip;
            return textClip.getTextBackgroundColor();
        } else if (clip instanceof TextTemplateClip) {
            TextTemplateClip textClip = (TextTemplateClip) clip;
            Clip textClip1= textClip.getClip(-1);
            if (textClip1 instanceof TextClip) {
                return ((TextClip) textClip1).getTextBackgroundColor();
            }
        }
        return 0;
    }

    public final TextShadow getTextShadow() {
        Clip clip = EditorManager.getEditManager().currentDataSource().getClipBy(getTargetIndex());
        if (clip == null) return null;
        if (clip instanceof TextClip) {
            TextClip textClip = (TextClip) clip;
            return textClip.getShadow();
        } else if (clip instanceof TextTemplateClip) {
            TextTemplateClip textClip = (TextTemplateClip) clip;
            return textClip.getShadow(-1);
        }
        return null;
    }

    /**
     * Falls back to white when there is no clip or the clip is of another type.
     */
    public final int getFillColor() {
        Clip clip = EditorManager.getEditManager().currentDataSource().getClipBy(getTargetIndex());
        if (clip == null) return Color.WHITE;
        if (clip instanceof TextClip) {
            TextClip textClip = (TextClip) clip;
            return textClip.getFillColor();
        } else if (clip instanceof TextTemplateClip) {
            TextTemplateClip textClip = (TextTemplateClip) clip;
            return textClip.getFillColor(-1);
        }
        return Color.WHITE;
    }

    /**
     * Matches on RGB only. For 0x80FF0000 it stores alpha 128, compares 0xFFFF0000 against the
     * palette and returns the first equal index. A fully transparent 0 returns -1 before alpha is
     * touched.
     */
    public final int findPaletteIndex(int color) {
        if (color == Color.TRANSPARENT) {
            return -1;
        }
        // This side effect happens even when no palette entry matches.
        alpha = Color.alpha(color);

        int colorNoAlpha = Color.argb(0xff, Color.red(color), Color.green(color), Color.blue(color));
        for (int i = 0; i < palette.length; i++) {
            if (colorNoAlpha == palette[i]) {
                return i;
            }
        }
        //not found
        return -1;
    }

    /**
     * Copies the clip's current style for the active mode into selectedIndex and the matching blur
     * field. A missing or disabled border or shadow means no selection and blur 0.
     */
    public final void loadSelection() {
        if (COLOR_TYPE_FILL == colorType) {
            int color = getFillColor();
            selectedIndex = findPaletteIndex(color);
        } else if (COLOR_TYPE_BORDER == colorType) {
            TextBorder border = getTextBorder();
            if (border != null && border.isEnable()) {
                int color = border.getColor();
                selectedIndex = findPaletteIndex(color);
                borderBlur = border.getBlurRadius();
            } else {
                selectedIndex = -1;
                borderBlur = 0;
            }
        } else if (COLOR_TYPE_SHADOW == colorType) {
            TextShadow shadow = getTextShadow();
            if (shadow != null && shadow.isEnable()) {
                int color = shadow.getColor();
                selectedIndex = findPaletteIndex(color);
                shadowBlur = shadow.getBlurRadius();
            } else {
                selectedIndex = -1;
                shadowBlur = 0;
            }
        } else if (COLOR_TYPE_BACKGROUND == colorType) {
            int color = getBackgroundColor();
            selectedIndex = findPaletteIndex(color);
        }
    }

    /**
     * Walks up exactly two levels: this fragment inside a TextEditFragment inside a
     * TextDetailFragment. Any other nesting returns null, and each apply method then skips the
     * parent update.
     */
    public final TextDetailFragment getTextDetailFragment() {
        if (getParentFragment() instanceof TextEditFragment) {
            TextEditFragment fragment = (TextEditFragment) getParentFragment();
            if (fragment.getParentFragment() instanceof TextDetailFragment) {
                return (TextDetailFragment) fragment.getParentFragment();
            }
        }
        return null;
    }

    /**
     * Shows the value and sets the label's horizontal bias to value / max. For example, 25 of 50
     * gives bias 0.5, placing the label midway along its constraint span.
     */
    public final void setProgressLabel(final TextView textView, int value, int max) {
        textView.setText(String.valueOf(value));
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) textView.getLayoutParams();
        float bias = value * 1.0f / max;
        layoutParams.horizontalBias = bias;
        textView.setLayoutParams(layoutParams);
    }

    /**
     * Removing the item animator means setSelectedIndex changes redraw the list without change
     * animations.
     */
    public final void initColorList() {
        colorAdapter = new ColorPickerAdapter(requireContext());
        colorAdapter.setColorListener((index, color) -> {
            onColorSelected(index, color);
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false);
        colorList.setLayoutManager(layoutManager);
        colorList.setAdapter(colorAdapter);
        colorList.setItemAnimator(null);

        // Runs after the adapter is attached so the loaded selection is highlighted and scrolled
        // into view.
        refreshSelection();
    }

    private void scrollToItem(final int index) {
        colorList.scrollToPosition(index);
    }

    /**
     * index is the adapter position. Position 0 clears, and any other position n applies palette[n
     * - 1]; for example, position 3 applies palette[2].
     */
    private void onColorSelected(int index, Integer color) {
        if (index == 0) {
            clearSelection();
        } else {
            selectedIndex = index - 1;
            applyColor(palette[selectedIndex]);
            //update selected state
            colorAdapter.setSelectedIndex(index);
        }
    }

    public final void initSeekBars() {
        // This also fires with fromUser false when updateControls or clearSelection call
        // setProgress. Those calls refresh only the label and the scale, without changing the
        // clip.
        radiusSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setProgressLabel(radiusLabel, progress, radiusSeekBar.getMax());
                if (COLOR_TYPE_BORDER == colorType) {
                    // For example, progress 20 of max 50 gives 0.4, so applyBorderStyle sends size
                    // 20 and blur 20.
                    borderScale = progress * 1.0 / radiusSeekBar.getMax();
                    if (fromUser) {
                        applyBorderStyle(false);
                    }
                } else if (COLOR_TYPE_SHADOW == colorType) {
                    // For example, progress 5 of max 10 gives 0.5, which sends blur 5 and distance
                    // 17.
                    shadowScale = progress * 1.0 / radiusSeekBar.getMax();
                    if (fromUser) {
                        applyShadowStyle(false);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            @SensorsDataInstrumented
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Releasing the slider reapplies the style with finish true, after the
                // intermediate drag updates sent with finish false.
                if (COLOR_TYPE_BORDER == colorType) {
                    applyBorderStyle(true);
                } else if (COLOR_TYPE_SHADOW == colorType) {
                    applyShadowStyle(true);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
            }
        });
        alphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setProgressLabel(alphaLabel, progress, alphaSeekBar.getMax());
                // Maps progress onto 0 to 255 with rounding. For example, with max 100, 50 becomes
                // (int)(127.5 + 0.5) = 128. Only user changes are applied, and applyAlpha also
                // ignores non-fill types and empty selections.
                if (fromUser) {
                    applyAlpha((int) (progress * 255f / alphaSeekBar.getMax() + 0.5f), 0, false);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            @SensorsDataInstrumented
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Release uses the same mapping with finish true, whether or not the progress
                // changed during the drag.
                applyAlpha((int) (seekBar.getProgress() * 255f / seekBar.getMax() + 0.5f), 0, true);
                SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
            }
        });
        updateControls();
    }

    /**
     * Asks the enclosing TextEditFragment to reset its text style. It does nothing when the parent
     * is of another type.
     */
    public final void notifyHost() {
        if (getParentFragment() instanceof TextEditFragment) {
            TextEditFragment fragment = (TextEditFragment) getParentFragment();
            fragment.resetTextStyle();
        }
    }

    //已经选中的更新alpha
    //没有选中的不更新
    public final void applyAlpha(int alpha, int durationUs, boolean finish) {

        if (selectedIndex < 0 || selectedIndex >= palette.length) {
            return;
        }
        if (colorType == COLOR_TYPE_FILL) {
            // Places alpha in the top byte over the palette RGB. Alpha 128 over RGB 0x00FF00 gives
            // 0x8000FF00, and the shift runs into the sign bit as packed ARGB ints do.
            int alphaColor = (alpha << 24) + (0xffffff & palette[selectedIndex]);
            TextDetailFragment fragment = getTextDetailFragment();
            if (fragment != null) {
                fragment.applyAlignment(alphaColor);
            }
        } else {
            //暂时不处理其他类型
            return;
        }
        notifyHost();
    }

    /**
     * Sends a chosen color to the clip by mode: fill goes to applyAlignment, background to
     * applySpacing, and border or shadow through the style methods using the current
     * selectedIndex.
     */
    public final void applyColor(int color) {

        if (COLOR_TYPE_FILL == colorType) {
            TextDetailFragment fragment = getTextDetailFragment();
            if (fragment != null) {
                fragment.applyAlignment(color);
            }
        } else if (COLOR_TYPE_BORDER == colorType) {
            TextBorder border = getTextBorder();
            if (border != null) {
                if (!border.isEnable()) {
                    // A disabled border gets blur radius 5 written onto the clip's own border
                    // object. With the border slider max of 50 this gives scale 0.1, so the first
                    // pick sends size 5.
                    border.mBlurRadius = 5;
                }
                borderScale = (double) border.getBlurRadius() / radiusSeekBar.getMax();
            }
            applyBorderStyle(true);
        } else if (COLOR_TYPE_SHADOW == colorType) {
            TextShadow shadow = getTextShadow();
            if (shadow != null) {
                if (!shadow.isEnable()) {
                    // Same rule for shadows: 5 of the shadow max of 10 gives scale 0.5, which
                    // sends blur 5 and distance 17.
                    shadow.mBlurRadius = 5;
                }
                shadowScale = (double) shadow.getBlurRadius() / radiusSeekBar.getMax();
            }
            applyShadowStyle(true);
        } else if (COLOR_TYPE_BACKGROUND == colorType) {
            TextDetailFragment fragment = getTextDetailFragment();
            if (fragment != null) {
                fragment.applySpacing(color);
            }
        }
        // Controls are refreshed from the clip after the change. In border and shadow modes the
        // host is notified twice, because applyBorderParams and applyShadowParams also call
        // notifyHost.
        updateControls();
        notifyHost();
    }

    public final void applyBorderStyle(boolean finish) {
        // Size and blur share one value. Without a selection the color sent is transparent.
        applyBorderParams(true, (int) (borderScale * 50), selectedIndex < 0 ? Color.TRANSPARENT : palette[selectedIndex],
                255, (int) (borderScale * 50), finish);
    }

    public final void applyShadowStyle(boolean finish) {
        applyShadowParams(true, selectedIndex < 0 ? Color.TRANSPARENT : palette[selectedIndex], 255, (int) (10 * shadowScale), (int) (34 * shadowScale), finish);
    }

    public final void clearSelection() {
        if (COLOR_TYPE_FILL == colorType) {
            // Fill mode has no empty state: it resets to opaque white with the slider at max. The
            // highlight comes from searching the palette for white, which through findPaletteIndex
            // also sets alpha back to 255.
            selectedIndex = 0;
            alphaSeekBar.setProgress(alphaSeekBar.getMax());
            alphaSeekBar.setEnabled(true);
            setProgressLabel(alphaLabel, 100, alphaSeekBar.getMax());
            TextDetailFragment fragment = getTextDetailFragment();
            if (fragment != null) {
                fragment.applyAlignment(Color.WHITE);
            }
            //update selected state
            colorAdapter.setSelectedIndex(findPaletteIndex(Color.WHITE) + 1);
        } else {
            // The other modes disable the radius controls and move them to zero before sending the
            // cleared style.
            radiusSeekBar.setProgress(0);
            radiusSeekBar.setEnabled(false);
            radiusLabel.setEnabled(false);
            setProgressLabel(radiusLabel, 0, radiusSeekBar.getMax());
            if (COLOR_TYPE_BORDER == colorType) {
                selectedIndex = -1;
                // Sends a disabled border with size 5, color 0, alpha 127 and blur 5.
                applyBorderParams(false, 5, 0, 127, 5, true);
            } else if (COLOR_TYPE_SHADOW == colorType) {
                selectedIndex = -1;
                applyShadowParams(false, 0, 127, 5, 17, true);
            } else if (COLOR_TYPE_BACKGROUND == colorType) {
                selectedIndex = -1;
                // Background is cleared through applyColor with transparent, which calls
                // applySpacing and then updateControls.
                applyColor(Color.TRANSPARENT);
            }
            colorAdapter.setSelectedIndex(0);
        }
    }

    /**
     * A selectedIndex of -1 maps to position 0, the clear entry. The scroll is posted to run after
     * pending layout, and the null checks cover calls made before initColorList.
     */
    public final void refreshSelection() {
        final int index = selectedIndex + 1;
        if (null != colorList) {
            colorList.post(() -> scrollToItem(index));
        }
        if (null != colorAdapter) {
            colorAdapter.setSelectedIndex(index);
        }
    }

    /**
     * Shows and syncs the controls for the current mode. The radius max is switched to 50 for
     * borders and 10 for shadows, and each setProgress here also recomputes the scale through the
     * slider listener.
     */
    public final void updateControls() {

        if (COLOR_TYPE_FILL == colorType) {
            colorAlphaGroup.setVisibility(View.VISIBLE);
            radiusGroup.setVisibility(View.GONE);
            // Maps alpha onto 0 to 100 with truncation. For example, alpha 128 gives (int)(50.196)
            // = 50.
            alphaSeekBar.setProgress((int) (alpha / 255.0f * 100));
            setProgressLabel(alphaLabel, alphaSeekBar.getProgress(), alphaSeekBar.getMax());
        } else if (COLOR_TYPE_BORDER == colorType) {
            // The max is set before setProgress because SeekBar clamps progress to the current
            // max. A border blur of 30 would otherwise be cut to 10 if the shadow max were still
            // in place.
            radiusSeekBar.setMax(50);
            colorAlphaGroup.setVisibility(View.GONE);
            radiusGroup.setVisibility(View.VISIBLE);
            TextBorder border = getTextBorder();
            if (border != null && border.isEnable()) {
                borderBlur = border.getBlurRadius();
                radiusSeekBar.setEnabled(true);
                radiusLabel.setEnabled(true);
            } else {
                borderBlur = 0;
                radiusSeekBar.setEnabled(false);
                radiusLabel.setEnabled(false);
            }
            radiusSeekBar.setProgress(borderBlur);
            setProgressLabel(radiusLabel, borderBlur, radiusSeekBar.getMax());
        } else if (COLOR_TYPE_SHADOW == colorType) {
            radiusSeekBar.setMax(10);
            colorAlphaGroup.setVisibility(View.GONE);
            radiusGroup.setVisibility(View.VISIBLE);
            TextShadow shadow = getTextShadow();
            if (shadow != null && shadow.isEnable()) {
                shadowBlur = shadow.getBlurRadius();
                radiusSeekBar.setEnabled(true);
                radiusLabel.setEnabled(true);
            } else {
                shadowBlur = 0;
                radiusSeekBar.setEnabled(false);
                radiusLabel.setEnabled(false);
            }
            radiusSeekBar.setProgress(shadowBlur);
            setProgressLabel(radiusLabel, shadowBlur, radiusSeekBar.getMax());
        } else if (COLOR_TYPE_BACKGROUND == colorType) {
            colorAlphaGroup.setVisibility(View.GONE);
            radiusGroup.setVisibility(View.GONE);
        }
    }

    /**
     * Overwrites every field of the shared border object and hands it to the parent together with
     * the finish flag. Without a parent the hand-off is skipped, but notifyHost still runs.
     */
    public final void applyBorderParams(boolean enable, int size, int color, int alpha, int blur, boolean finish) {
        border.mEnable = enable;
        border.mSize = size;
        border.mColor = color;
        border.mAlpha = alpha;
        border.mBlurRadius = blur;
        TextDetailFragment fragment = getTextDetailFragment();
        if (fragment != null) {
            fragment.applyBorder(border, finish);
        }
        notifyHost();
    }

    public final void applyShadowParams(boolean enable, int color, int alpha, int blurRadius, int distance, boolean finish) {
        shadow.mEnable = enable;
        shadow.mColor = color;
        shadow.mAlpha = alpha;
        shadow.mBlurRadius = blurRadius;
        shadow.mDistance = distance;
        // The direction is fixed at 3 for every shadow sent from here.
        shadow.mDirection = 3;
        TextDetailFragment fragment = getTextDetailFragment();
        if (fragment != null) {
            fragment.applyShadow(shadow, finish);
        }
        notifyHost();
    }

}
