/*
 * A bottom-sheet dialog that edits per-color hue, saturation and brightness on the clip being
 * edited, using eight color swatches and three seek bars. Each bar stores 100 as its neutral
 * point. A user drag turns progress into a signed offset and writes it to the editing clip through
 * AdjustUtils, under a key built from the selected band and the channel. selectedIndex is the
 * shared state: swatch clicks set it, swap the bar gradients and reload the bars from the clip,
 * and every apply method reads it. syncAdjustInfo copies the original clip's keyframes or
 * adjustment list back onto the editing clip and its bridge, then restarts playback.
 */
package app.adapter;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;

import com.soldaza.R;
import com.soldaza.phone.ui.edit.filter.adjust.HslColorView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.cydalin.mid.base.Clip;
import com.cydalin.mid.bridge.MediaClipBridge;
import com.cydalin.mid.media.MediaClip;
import com.cydalin.mid.utils.CollectionUtils;

import dialog.BaseBottomDialog;

import app.media3.EditorManager;
import app.filter.AdjustUtils;
import app.check.KeyFrameUtils;
import app.playback.PlaybackController;

public class HslAdjustFragment extends BaseBottomDialog implements View.OnClickListener {

    public AppCompatSeekBar seekBarHue;
    public AppCompatSeekBar seekBarSaturation;
    public AppCompatSeekBar seekBarBrightness;
    public TextView hueValueText;
    public TextView saturationValueText;
    public TextView brightnessValueText;
    public TextView resetButton;

    public View hueZeroView;
    public View saturationZeroView;
    public View brightnessZeroView;

    /**
     * The swatch order red through magenta matches indices 0 to 7, which onClick,
     * applySeekBarGradients and the three apply methods all use.
     */
    public HslColorView redLayout;
    public HslColorView orangeLayout;
    public HslColorView yellowLayout;
    public HslColorView greenLayout;
    public HslColorView aquaLayout;
    public HslColorView blueLayout;
    public HslColorView purpleLayout;
    public HslColorView magentaLayout;

    /**
     * Band index from 0 (red) to 7 (magenta). It starts at 0 to match the red swatch that initView
     * selects.
     */
    public int selectedIndex = 0;

    @Override
    public int getLayoutId() {
        return R.layout.layout_bottom_hsl;
    }

    @Override
    public void initView(View view) {
        seekBarHue = view.findViewById(R.id.sb_hue);
        seekBarSaturation = view.findViewById(R.id.sb_saturation);
        seekBarBrightness = view.findViewById(R.id.sb_brightness);
        hueValueText = view.findViewById(R.id.tv_hue_value);
        saturationValueText = view.findViewById(R.id.tv_saturation_value);
        brightnessValueText = view.findViewById(R.id.tv_bightness_value);
        resetButton = view.findViewById(R.id.tv_reset);
        hueZeroView = view.findViewById(R.id.v_hue_zero);
        saturationZeroView = view.findViewById(R.id.v_sat_zero);
        brightnessZeroView = view.findViewById(R.id.v_brightness_zero);

        redLayout = view.findViewById(R.id.layout_red);
        // Only the selection state is set here. The bars keep the progress drawable they start
        // with until a swatch click calls applySeekBarGradients.
        redLayout.setSelected(true);

        orangeLayout = view.findViewById(R.id.layout_orange);
        yellowLayout = view.findViewById(R.id.layout_yellow);
        greenLayout = view.findViewById(R.id.layout_green);
        aquaLayout = view.findViewById(R.id.layout_aqua);
        blueLayout = view.findViewById(R.id.layout_blue);
        purpleLayout = view.findViewById(R.id.layout_purple);
        magentaLayout = view.findViewById(R.id.layout_magenta);

        // Label alignment is deferred until after layout. updateSeekBars then loads the red band's
        // current values. Its setProgress calls are not from the user, so the listeners bound next
        // would ignore them even if they were already attached.
        alignValueLabelsLater();
        updateSeekBars();
        bindSeekBarListeners();
        bindHslColorClicks();

        // The reset button puts all three bars, labels and zero markers back to neutral, then
        // hands the whole clip to AdjustUtils.resetAdjust.
        resetButton.setOnClickListener(v -> {
            resetAdjustments();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    @Override
    public void syncAdjustInfo() {
        super.syncAdjustInfo();
        // Both the editing and the original clip must be MediaClip instances, otherwise only the
        // superclass sync runs.
        if (!(getEditingClip() instanceof MediaClip) || !(getOriginalClip() instanceof MediaClip)) {
            return;
        }
        MediaClip clip = (MediaClip) getEditingClip();
        MediaClip origin = (MediaClip) getOriginalClip();
        // The bridge is looked up by the clip's mid. When it is null, the clip data is still
        // restored but nothing is pushed to the bridge and playback is not restarted.
        MediaClipBridge bridge = (MediaClipBridge) EditorManager.getEditManager().getClipBridge(clip.getMid());
        // A clip with keyframes has its keyframe list restored from the original, and its flat
        // adjustment list is left as it is.
        if (KeyFrameUtils.hasKeyFrames(getEditingClip())) {
            clip.setMultiKeyFrameInfoList(origin.getMultiKeyFrameInfoList());
            if (bridge != null) {
                bridge.setMultiKeyFrameInfoList(clip.getMultiKeyFrameInfoList());
                PlaybackController.getInstance().restart();
                PlaybackController.getInstance().restart();
            }
        } else {
            // An original with an empty adjustment list (as judged by CollectionUtils.isEmpty)
            // gives the editing clip the list from AdjustUtils.defaultAdjustList instead.
            if (CollectionUtils.isEmpty(origin.getAdjustInfoList())) {
                clip.setAdjustInfoList(AdjustUtils.defaultAdjustList());
            } else {
                clip.setAdjustInfoList(origin.getAdjustInfoList());
            }
            if (bridge != null) {
                bridge.setAdjustInfoList(clip.getAdjustInfoList());
                PlaybackController.getInstance().restart();
                PlaybackController.getInstance().restart();
            }
        }
    }

    @Override
    public void onClipChanged(Clip<Object> clip) {
        super.onClipChanged(clip);
        // The bars are reloaded for the new clip, and selectedIndex is kept, so the same band
        // stays in view.
        updateSeekBars();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Clears every swatch, but only when the original clip is a MediaClip. The branch below
        // then selects the clicked one.
        clearColorSelection();
        int id = v.getId();
        // Each branch follows the same four steps: it stores the band index, selects the swatch,
        // swaps the three bar gradients, and reloads the bars from the clip for that band.
        if (id == R.id.layout_red) {
            selectedIndex = 0;
            redLayout.setSelected(true);
            applySeekBarGradients(0);
            updateSeekBars();
        } else if (id == R.id.layout_orange) {
            selectedIndex = 1;
            orangeLayout.setSelected(true);
            applySeekBarGradients(1);
            updateSeekBars();
        } else if (id == R.id.layout_yellow) {
            selectedIndex = 2;
            yellowLayout.setSelected(true);
            applySeekBarGradients(2);
            updateSeekBars();
        } else if (id == R.id.layout_green) {
            selectedIndex = 3;
            greenLayout.setSelected(true);
            applySeekBarGradients(3);
            updateSeekBars();
        } else if (id == R.id.layout_aqua) {
            selectedIndex = 4;
            aquaLayout.setSelected(true);
            applySeekBarGradients(4);
            updateSeekBars();
        } else if (id == R.id.layout_blue) {
            selectedIndex = 5;
            blueLayout.setSelected(true);
            applySeekBarGradients(5);
            updateSeekBars();
        } else if (id == R.id.layout_purple) {
            selectedIndex = 6;
            purpleLayout.setSelected(true);
            applySeekBarGradients(6);
            updateSeekBars();
        } else if (id == R.id.layout_magenta) {
            selectedIndex = 7;
            magentaLayout.setSelected(true);
            applySeekBarGradients(7);
            updateSeekBars();
        }
        // Analytics tracking runs for every click, whether or not the view id matched a branch.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    // Centers each value label over the ends of its seek bar track.
    private void alignValueLabels() {
        ConstraintLayout.LayoutParams hueLabelParams = (ConstraintLayout.LayoutParams) hueValueText.getLayoutParams();
        // A start margin of paddingStart minus half the label width puts the label's centre over
        // the track start when the bias is 0. For example, padding 24 and label width 40 give a
        // margin of 4. A label wider than twice the padding gets a negative margin.
        hueLabelParams.setMarginStart(seekBarHue.getPaddingStart() - hueValueText.getWidth() / 2);
        hueLabelParams.setMarginEnd(seekBarHue.getPaddingEnd() - hueValueText.getWidth() / 2);
        hueValueText.setLayoutParams(hueLabelParams);

        ConstraintLayout.LayoutParams satLabelParams = (ConstraintLayout.LayoutParams) saturationValueText.getLayoutParams();
        satLabelParams.setMarginStart(seekBarSaturation.getPaddingStart() - saturationValueText.getWidth() / 2);
        satLabelParams.setMarginEnd(seekBarSaturation.getPaddingEnd() - saturationValueText.getWidth() / 2);
        saturationValueText.setLayoutParams(satLabelParams);

        ConstraintLayout.LayoutParams brightnessLabelParams = (ConstraintLayout.LayoutParams) brightnessValueText.getLayoutParams();
        brightnessLabelParams.setMarginStart(seekBarBrightness.getPaddingStart() - brightnessValueText.getWidth() / 2);
        brightnessLabelParams.setMarginEnd(seekBarBrightness.getPaddingEnd() - brightnessValueText.getWidth() / 2);
        brightnessValueText.setLayoutParams(brightnessLabelParams);
    }

    // Progress 100 is the neutral midpoint; the label shows the offset and follows the thumb.
    public final void showValueLabel(TextView label, int progress, int max) {
        // For example, if the max were 200, progress 150 would show "50" at bias 0.75, and
        // progress 100 would show "0" at the centre.
        label.setText(String.valueOf(progress - 100));
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) label.getLayoutParams();
        // This bias, together with the margins from alignValueLabels, moves the label's centre
        // between the two ends of the track.
        params.horizontalBias = progress * 1.0f / max;
        label.setLayoutParams(params);
    }

    public final void bindSeekBarListeners() {
        seekBarHue.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // setProgress calls from updateSeekBars and resetAdjustments arrive here with
                // fromUser false. They therefore do not write back to the clip, and those callers
                // update the labels themselves.
                if (!fromUser) {
                    return;
                }
                // The offset goes to the band chosen by the last swatch click. For example,
                // progress 130 writes +30.
                applyHue(HslAdjustFragment.this.selectedIndex, progress - 100);
                showValueLabel(HslAdjustFragment.this.hueValueText, progress, HslAdjustFragment.this.seekBarHue.getMax());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            @SensorsDataInstrumented
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The zero marker is updated only when the thumb is released, not during a drag.
                // It is hidden when the bar ends exactly on 100.
                HslAdjustFragment.this.hueZeroView.setVisibility(seekBar.getProgress() == 100 ? View.INVISIBLE : View.VISIBLE);
                SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
            }
        });

        seekBarSaturation.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser) {
                    return;
                }
                applySaturation(HslAdjustFragment.this.selectedIndex, progress - 100);
                showValueLabel(HslAdjustFragment.this.saturationValueText, progress, HslAdjustFragment.this.seekBarSaturation.getMax());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            @SensorsDataInstrumented
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The saturation bar works like the hue bar: the marker is hidden only at progress
                // 100 on release.
                HslAdjustFragment.this.saturationZeroView.setVisibility(seekBar.getProgress() == 100 ? View.INVISIBLE : View.VISIBLE);
                SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
            }
        });

        seekBarBrightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser) {
                    return;
                }
                applyBrightness(HslAdjustFragment.this.selectedIndex, progress - 100);
                showValueLabel(HslAdjustFragment.this.brightnessValueText, progress, HslAdjustFragment.this.seekBarBrightness.getMax());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            @SensorsDataInstrumented
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The brightness bar follows the same release rule as the other two bars.
                HslAdjustFragment.this.brightnessZeroView.setVisibility(seekBar.getProgress() == 100 ? View.INVISIBLE : View.VISIBLE);
                SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
            }
        });
    }

    public final void bindHslColorClicks() {
        // All eight swatches share this fragment's onClick, which tells them apart by view id.
        redLayout.setOnClickListener(this);
        orangeLayout.setOnClickListener(this);
        yellowLayout.setOnClickListener(this);
        greenLayout.setOnClickListener(this);
        aquaLayout.setOnClickListener(this);
        blueLayout.setOnClickListener(this);
        purpleLayout.setOnClickListener(this);
        magentaLayout.setOnClickListener(this);
    }

    // Label widths are only known after layout, so alignment is posted.
    public final void alignValueLabelsLater() {
        // The runnable is posted on the hue label alone, yet alignValueLabels sets the margins of
        // all three labels.
        hueValueText.post(this::alignValueLabels);
    }

    public final void clearColorSelection() {
        // This guard checks the original clip, while the apply, reset and update methods check the
        // editing clip.
        if (!(getOriginalClip() instanceof MediaClip)) {
            return;
        }
        redLayout.setSelected(false);
        orangeLayout.setSelected(false);
        yellowLayout.setSelected(false);
        greenLayout.setSelected(false);
        aquaLayout.setSelected(false);
        blueLayout.setSelected(false);
        purpleLayout.setSelected(false);
        magentaLayout.setSelected(false);
    }

    public final void applySeekBarGradients(int index) {
        // These stay null for an index outside 0 to 7, or when a drawable fails to load. The null
        // checks below then leave that bar's current drawable in place.
        Drawable hueDrawable = null;
        Drawable satDrawable = null;
        Drawable brightnessDrawable = null;
        switch (index) {
            case 0:
                hueDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.seekbar_gradient_red_hue, null);
                satDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.seekbar_gradient_red_sat, null);
                brightnessDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.seekbar_gradient_red_lightness, null);
                break;
            case 1:
                hueDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.seekbar_gradient_orange_hue, null);
                satDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.seekbar_gradient_orange_sat, null);
                brightnessDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.seekbar_gradient_orange_lightness, null);
                break;
            case 2:
                hueDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.seekbar_gradient_yellow_hue, null);
                satDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.seekbar_gradient_yellow_sat, null);
                brightnessDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.seekbar_gradient_yellow_lightness, null);
                break;
            case 3:
                hueDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.seekbar_gradient_green_hue, null);
                satDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.seekbar_gradient_green_sat, null);
                brightnessDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.seekbar_gradient_green_lightness, null);
                break;
            case 4:
                hueDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.seekbar_gradient_aqua_hue, null);
                satDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.seekbar_gradient_aqua_sat, null);
                brightnessDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.seekbar_gradient_aqua_lightness, null);
                break;
            case 5:
                hueDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.seekbar_gradient_blue_hue, null);
                satDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.seekbar_gradient_blue_sat, null);
                brightnessDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.seekbar_gradient_blue_lightness, null);
                break;
            case 6:
                hueDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.seekbar_gradient_purple_hue, null);
                satDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.seekbar_gradient_purple_sat, null);
                brightnessDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.seekbar_gradient_purple_lightness, null);
                break;
            case 7:
                hueDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.seekbar_gradient_magenta_hue, null);
                satDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.seekbar_gradient_magenta_sat, null);
                brightnessDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.seekbar_gradient_magenta_lightness, null);
                break;
            default:
                break;
        }
        // Each bar is replaced on its own, so one missing drawable does not stop the other two
        // from being applied.
        if (hueDrawable != null) {
            seekBarHue.setProgressDrawable(hueDrawable);
        }
        if (satDrawable != null) {
            seekBarSaturation.setProgressDrawable(satDrawable);
        }
        if (brightnessDrawable != null) {
            seekBarBrightness.setProgressDrawable(brightnessDrawable);
        }
    }

    public final void resetAdjustments() {
        // The bars, labels and zero markers change only when the editing clip is a MediaClip.
        // Otherwise the reset leaves the UI untouched.
        if (!(getEditingClip() instanceof MediaClip)) {
            return;
        }
        // These programmatic changes do not reach the clip through the listeners, because fromUser
        // is false. The clip is reset below by AdjustUtils instead.
        seekBarHue.setProgress(100);
        seekBarSaturation.setProgress(100);
        seekBarBrightness.setProgress(100);
        hueZeroView.setVisibility(View.INVISIBLE);
        saturationZeroView.setVisibility(View.INVISIBLE);
        brightnessZeroView.setVisibility(View.INVISIBLE);
        // The labels are placed at progress 100, which shows "0" and centres each label over its
        // track.
        showValueLabel(hueValueText, 100, seekBarHue.getMax());
        showValueLabel(saturationValueText, 100, seekBarSaturation.getMax());
        showValueLabel(brightnessValueText, 100, seekBarBrightness.getMax());
        AdjustUtils.resetAdjust((MediaClip) getEditingClip());
    }

    /**
     * The band index picks the key from "Red_hueVal" through "Magenta_hueVal", and value is the
     * signed offset from the bar. An index outside 0 to 7, or an editing clip that is not a
     * MediaClip, writes nothing.
     */
    public final void applyHue(int hslType, int value) {
        if (!(getEditingClip() instanceof MediaClip)) {
            return;
        }
        switch (hslType) {
            case 0:
                AdjustUtils.applyAdjust((MediaClip) getEditingClip(), "Red_hueVal", value);
                break;
            case 1:
                AdjustUtils.applyAdjust((MediaClip) getEditingClip(), "Orange_hueVal", value);
                break;
            case 2:
                AdjustUtils.applyAdjust((MediaClip) getEditingClip(), "Yellow_hueVal", value);
                break;
            case 3:
                AdjustUtils.applyAdjust((MediaClip) getEditingClip(), "Green_hueVal", value);
                break;
            case 4:
                AdjustUtils.applyAdjust((MediaClip) getEditingClip(), "Aqua_hueVal", value);
                break;
            case 5:
                AdjustUtils.applyAdjust((MediaClip) getEditingClip(), "Blue_hueVal", value);
                break;
            case 6:
                AdjustUtils.applyAdjust((MediaClip) getEditingClip(), "Purple_hueVal", value);
                break;
            case 7:
                AdjustUtils.applyAdjust((MediaClip) getEditingClip(), "Magenta_hueVal", value);
                break;
            default:
                break;
        }
    }

    /**
     * Uses the same band mapping as applyHue, with keys ending in "_satVal". value is progress
     * minus 100 from the saturation bar.
     */
    public final void applySaturation(int hslType, int value) {
        if (!(getEditingClip() instanceof MediaClip)) {
            return;
        }
        switch (hslType) {
            case 0:
                AdjustUtils.applyAdjust((MediaClip) getEditingClip(), "Red_satVal", value);
                break;
            case 1:
                AdjustUtils.applyAdjust((MediaClip) getEditingClip(), "Orange_satVal", value);
                break;
            case 2:
                AdjustUtils.applyAdjust((MediaClip) getEditingClip(), "Yellow_satVal", value);
                break;
            case 3:
                AdjustUtils.applyAdjust((MediaClip) getEditingClip(), "Green_satVal", value);
                break;
            case 4:
                AdjustUtils.applyAdjust((MediaClip) getEditingClip(), "Aqua_satVal", value);
                break;
            case 5:
                AdjustUtils.applyAdjust((MediaClip) getEditingClip(), "Blue_satVal", value);
                break;
            case 6:
                AdjustUtils.applyAdjust((MediaClip) getEditingClip(), "Purple_satVal", value);
                break;
            case 7:
                AdjustUtils.applyAdjust((MediaClip) getEditingClip(), "Magenta_satVal", value);
                break;
            default:
                break;
        }
    }

    /**
     * Uses the same band mapping as applyHue, with keys ending in "_brightnessVal". value is
     * progress minus 100 from the brightness bar.
     */
    public final void applyBrightness(int hslType, int value) {
        if (!(getEditingClip() instanceof MediaClip)) {
            return;
        }
        switch (hslType) {
            case 0:
                AdjustUtils.applyAdjust((MediaClip) getEditingClip(), "Red_brightnessVal", value);
                break;
            case 1:
                AdjustUtils.applyAdjust((MediaClip) getEditingClip(), "Orange_brightnessVal", value);
                break;
            case 2:
                AdjustUtils.applyAdjust((MediaClip) getEditingClip(), "Yellow_brightnessVal", value);
                break;
            case 3:
                AdjustUtils.applyAdjust((MediaClip) getEditingClip(), "Green_brightnessVal", value);
                break;
            case 4:
                AdjustUtils.applyAdjust((MediaClip) getEditingClip(), "Aqua_brightnessVal", value);
                break;
            case 5:
                AdjustUtils.applyAdjust((MediaClip) getEditingClip(), "Blue_brightnessVal", value);
                break;
            case 6:
                AdjustUtils.applyAdjust((MediaClip) getEditingClip(), "Purple_brightnessVal", value);
                break;
            case 7:
                AdjustUtils.applyAdjust((MediaClip) getEditingClip(), "Magenta_brightnessVal", value);
                break;
            default:
                break;
        }
    }

    public void updateSeekBars() {
        if (!(getEditingClip() instanceof MediaClip)) {
            return;
        }
        // Offsets for the selected band come back as hue, saturation and brightness in slots 0, 1
        // and 2. Each is shifted by 100 to get bar progress. The int cast truncates toward zero,
        // so -12.7 becomes -12 and then progress 88.
        double[] hsl = AdjustUtils.getHslValues(selectedIndex, (MediaClip) getEditingClip());
        seekBarHue.setProgress((int) hsl[0] + 100);
        seekBarSaturation.setProgress((int) hsl[1] + 100);
        seekBarBrightness.setProgress((int) hsl[2] + 100);

        // The labels use the same shifted values as the bars. An offset of 0 shows "0" at the
        // track centre.
        showValueLabel(hueValueText, (int) hsl[0] + 100, seekBarHue.getMax());
        showValueLabel(saturationValueText, (int) hsl[1] + 100, seekBarSaturation.getMax());
        showValueLabel(brightnessValueText, (int) hsl[2] + 100, seekBarBrightness.getMax());

        // The markers read back the progress the bars now hold, so each is visible only when its
        // band value is non-zero after truncation.
        hueZeroView.setVisibility(seekBarHue.getProgress() == 100 ? View.INVISIBLE : View.VISIBLE);
        saturationZeroView.setVisibility(seekBarSaturation.getProgress() == 100 ? View.INVISIBLE : View.VISIBLE);
        brightnessZeroView.setVisibility(seekBarBrightness.getProgress() == 100 ? View.INVISIBLE : View.VISIBLE);
    }
}
