/*
 * Edits the colour adjustments of the current MediaClip from a bottom panel that has a selectable
 * list, a seek bar, a compare button and an apply-all check. Slider positions are kept in
 * progressMap as the adjust value plus 100, keyed by the ids that toAdjustId produces.
 * loadAdjustValues fills the map from the clip's keyframe bridge or from its adjust list. The seek
 * bar listener writes user edits back through AdjustUtils. The compare button strips adjustments
 * only while it is held, resetAdjust zeroes them, and refresh copies them to every main-track clip
 * when apply-all is checked. The tracking methods send the values as analytics events.
 */
package app.adapter;

import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.soldaza.R;
import com.soldaza.phone.business.track.TrackEventUtils;
import com.soldaza.phone.ui.view.CalibrationSeekBar;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.MultiKeyFrameInfo;
import com.cydalin.mid.bridge.EffectClipBridge;
import com.cydalin.mid.bridge.MediaClipBridge;
import com.cydalin.mid.media.AdjustInfo;
import com.cydalin.mid.media.MediaClip;
import com.cydalin.mid.utils.CollectionUtils;

import app.sticker3.ResourceUtils;
import util.ScreenUtils;
import app.dialog.BaseBottomDialog2;
import app.dialog.SpacingItemDecoration;
import app.check.KeyFrameUtils;
import app.filter.AdjustUtils;
import app.filter.FilterAdjustDialog;
import app.media3.EditorManager;
import app.playback.PlaybackController;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Companion fragment for adjust/HSL tools in the filter dialog.
 * Handles adjust list selection, slider updates, compare preview, reset and apply-all logic.
 */
public class EffectFragment extends BaseBottomDialog2 implements
        FilterAdjustDialog.Refreshable {
    /**
     * Bound once in initViews; every other method assumes these views are non-null.
     */
    public ImageView compareView;
    public TextView progressText;
    public CalibrationSeekBar adjustSeekBar;
    public RecyclerView adjustList;
    public CheckedTextView applyAllCheck2;

    /**
     * Slider progress per adjust id, stored as value + 100, so 100 means no change. A value of -30
     * is stored as 70. Lookups default to 100 when an id is absent.
     */
    public final SparseIntArray progressMap = new SparseIntArray(11);
    /**
     * Its selected position is used directly as the adjust id when reading and writing
     * progressMap.
     */
    public AdjustMenuAdapter adapter;
    /**
     * Deep copy of the clip's adjust list taken on compare press and restored on release; null
     * when the clip had no list.
     */
    public List<AdjustInfo> savedAdjustInfos;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_adjust_new;
    }

    /**
     * The order matters here: loadAdjustValues reads both adapter and adjustSeekBar, so
     * initAdapter and initSeekBar must run before it.
     */
    @Override
    public void initViews(View view) {
        compareView = view.findViewById(R.id.iv_compare);
        progressText = view.findViewById(R.id.tv_progress);
        adjustSeekBar = view.findViewById(R.id.sb_adjust);
        adjustList = view.findViewById(R.id.rv_adjust_list);
        applyAllCheck2 = view.findViewById(R.id.check_apply_all);
        applyAllCheck2.setOnClickListener(this::onApplyAllClick);

        initAdapter();
        initSeekBar();

        compareView.setOnTouchListener(this::onCompareTouch);

        // When hosted by the filter dialog, the clip is looked up by the dialog's clip id;
        // otherwise whatever getCurrentClip already returns is loaded.
        if (getParentFragment() instanceof FilterAdjustDialog) {
            int clipId = ((FilterAdjustDialog) getParentFragment()).getClipId();
            Clip clip = EditorManager.getEditManager().getClipById(clipId);
            setCurrentClip(clip);
        }

        loadAdjustValues(getCurrentClip());
    }

    /**
     * Reloads the sliders so they show the new clip's values rather than the previous clip's.
     */
    @Override
    public void updateCurrentClip(Clip<?> mCurrentClip2) {
        super.updateCurrentClip(mCurrentClip2);
        loadAdjustValues(mCurrentClip2);
    }

    /**
     * Load existing adjust data (including keyframes) into the UI progress map.
     */
    public void loadAdjustValues(Clip currentClip) {
        // Only MediaClip carries adjust data; for any other clip the map and slider are left
        // untouched.
        if (!(currentClip instanceof MediaClip)) return;
        // The map is cleared first, so an id missing from the source falls back to the default
        // 100, which means zero.
        progressMap.clear();

        // 4 is the keyframe type used for adjust values
        if (KeyFrameUtils.hasKeyFrameOfType(MultiKeyFrameInfo.TYPE_ADJUST, currentClip)) {
            // With adjust keyframes present, values come from the bridge's per-key effect bridges
            // at the current keyframe position, not from the clip's static list.
            MediaClipBridge clipBridge = (MediaClipBridge) EditorManager.getEditManager().getClipBridge2(currentClip.getMid());
            if (clipBridge != null && clipBridge.getAdjustMap() != null) {
                Set<String> keys = clipBridge.getAdjustMap().keySet();
                for (String key : keys) {
                    // HSL values are edited elsewhere and have no slider id here.
                    if (key.equals("hsl")) continue;

                    EffectClipBridge adjustClipBridge = (EffectClipBridge) clipBridge.getAdjustMap().get(key);
                    if (adjustClipBridge == null) continue;

                    // The "tint" bridge holds two properties, so one entry fills both the tint id
                    // (12) and the temperature id (11).
                    if (key.equals("tint")) {
                        int adjustId = toAdjustId("tint");
                        int adjustId2 = toAdjustId("temperature");
                        double value = adjustClipBridge.getCurrentAdjustKeyFrameValue("tint");
                        double value2 = adjustClipBridge.getCurrentAdjustKeyFrameValue("temperature");
                        value += 100.0;
                        value2 += 100.0;
                        progressMap.put(adjustId, (int) value);
                        progressMap.put(adjustId2, (int) value2);
                    } else if (key.equals("vignette")) {
                        int adjustId3 = toAdjustId("amount");
                        double value3 = adjustClipBridge.getCurrentAdjustKeyFrameValue("amount");
                        value3 += 100.0;
                        progressMap.put(adjustId3, (int) value3);
                    } else {
                        // Here the bridge key itself is the property name; an unrecognised key
                        // maps to -1 and is stored under that id.
                        int adjustId4 = toAdjustId(key);
                        double value4 = adjustClipBridge.getCurrentAdjustKeyFrameValue(key);
                        value4 += 100.0;
                        progressMap.put(adjustId4, (int) value4);
                    }
                }
            }

        } else {
            // The list is copied before iteration. HSL or unknown property names map to id -1 and
            // so never reach a visible slider.
            if (((MediaClip) currentClip).getAdjustInfoList() != null) {
                ArrayList<AdjustInfo> infos = new ArrayList<>(((MediaClip) currentClip).getAdjustInfoList());
                for (AdjustInfo adjustInfo : infos) {
                    int index = toAdjustId(adjustInfo.propName);
                    double progress = adjustInfo.value;
                    progress += 100.0;

                    // The int cast truncates toward zero: a value of -30.7 gives 69.3, which is
                    // stored as 69.
                    progressMap.put(index, (int) progress);
                }
            }
        }

        // setProgress fires onProgressChanged with fromUser false, so the label and map update but
        // nothing is written back to the clip.
        adjustSeekBar.setProgress(progressMap.get(adapter.getSelectedPosition(), 100));
        updateProgressLabel(progressMap.get(adapter.getSelectedPosition(), 100));
    }

    /**
     * Applies only when apply-all is checked. Each MediaClip on the main track, the current one
     * included, receives the current clip's adjust list.
     */
    @Override
    public void refresh() {
        Clip mCurrentClip2 = getCurrentClip();
        if (!(mCurrentClip2 instanceof MediaClip)) return;

        if (applyAllCheck2.isChecked()) {
            for (Clip clip : EditorManager.getEditManager().getMainTrack().getClip()) {
                if (clip instanceof MediaClip) {
                    // The argument order is target first, then source.
                    copyAdjustsTo((MediaClip) clip, (MediaClip) mCurrentClip2);
                }
            }
            if (getParentFragment() instanceof FilterAdjustDialog) {
                ((FilterAdjustDialog) getParentFragment()).setTitle(ResourceUtils.getString(R.string.bottom_toolbar_adjust));
            }
            TrackEventUtils.trackValue("Filter_Data", "Adjust_click", "Adjust_apply_all");
        }
    }

    /**
     * Always sends the apply-all flag as 1 or 0. It then sends one event per non-HSL entry with
     * its display name and truncated value, and gathers HSL entries for one grouped report. It
     * stops after the flag event if the clip has no adjust list or an empty one.
     */
    public void reportAdjustTracking() {
        try {
            JSONObject itemApplyAll = new JSONObject();
            itemApplyAll.put("button", "ApplyAll");
            itemApplyAll.put("strength", applyAllCheck2.isChecked() ? 1 : 0);
            TrackEventUtils.trackJson("adjust_data", itemApplyAll);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Clip clip2 = getCurrentClip();
        if (!(clip2 instanceof MediaClip))
            return;
        if (CollectionUtils.isEmpty(((MediaClip) clip2).getAdjustInfoList()))
            return;

        List<AdjustInfo> hslAdjustInfo = new ArrayList<>();
        // The clip's list is iterated under the MediaClip class lock, the same lock the other
        // methods hold while copying the list.
        synchronized (MediaClip.class) {
            for (AdjustInfo oldInfo : ((MediaClip) clip2).getAdjustInfoList()) {
                if (AdjustUtils.isHslProp(oldInfo.propName)) {
                    // HSL entries are copied so they can be reported after the lock is released.
                    hslAdjustInfo.add(oldInfo.copy());
                    continue;
                }
                String name = getAdjustDisplayName(oldInfo.propName);
                // The cast drops the fraction, so 12.9 is reported as 12.
                int strength = (int) oldInfo.value;
                try {
                    JSONObject item = new JSONObject();
                    item.put("button", name);
                    item.put("strength", strength);
                    TrackEventUtils.trackJson("adjust_data", item);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // HSL events are sent only when at least one HSL property exists.
        if (hslAdjustInfo.size() > 0)
            reportHslTracking(hslAdjustInfo);
    }

    /**
     * Copy the source clip's adjust list onto the target clip.
     */
    public final void copyAdjustsTo(MediaClip mediaClip, MediaClip clip) {
        mediaClip.setAdjustInfoList(clip.getAdjustInfoList() != null ? new ArrayList<>(clip.getAdjustInfoList()) : new ArrayList<>());
        EditorManager.getEditManager().syncTimeline(false);
    }

    /**
     * Folds the HSL entries into eight colour triples of hue, saturation and brightness, then
     * always sends eight events. Each event carries a strength string of the form "h,s,b". A
     * colour with only Red_hueVal set to 12.8 is reported as "12,0,0". Unmatched property names
     * are ignored, and a later duplicate overwrites an earlier one.
     */
    public final void reportHslTracking(List<AdjustInfo> hslAdjustInfo) {
        int[] aqua = {0, 0, 0};
        int[] blue = {0, 0, 0};
        int[] purple = {0, 0, 0};
        int[] magenta = {0, 0, 0};
        int[] green = {0, 0, 0};
        int[] yellow = {0, 0, 0};
        int[] orange = {0, 0, 0};
        // Index 0 holds hue, 1 saturation and 2 brightness; any slot that no property fills stays
        // 0.
        int[] red = {0, 0, 0};

        for (AdjustInfo hslInfo : hslAdjustInfo) {
            switch (hslInfo.propName) {
                case "Aqua_hueVal":
                    aqua[0] = (int) hslInfo.value;
                    break;
                case "Aqua_satVal":
                    aqua[1] = (int) hslInfo.value;
                    break;
                case "Aqua_brightnessVal":
                    aqua[2] = (int) hslInfo.value;
                    break;
                case "Blue_hueVal":
                    blue[0] = (int) hslInfo.value;
                    break;
                case "Blue_satVal":
                    blue[1] = (int) hslInfo.value;
                    break;
                case "Blue_brightnessVal":
                    blue[2] = (int) hslInfo.value;
                    break;
                case "Purple_hueVal":
                    purple[0] = (int) hslInfo.value;
                    break;
                case "Purple_satVal":
                    purple[1] = (int) hslInfo.value;
                    break;
                case "Purple_brightnessVal":
                    purple[2] = (int) hslInfo.value;
                    break;
                case "Magenta_hueVal":
                    magenta[0] = (int) hslInfo.value;
                    break;
                case "Magenta_satVal":
                    magenta[1] = (int) hslInfo.value;
                    break;
                case "Magenta_brightnessVal":
                    magenta[2] = (int) hslInfo.value;
                    break;
                case "Green_hueVal":
                    green[0] = (int) hslInfo.value;
                    break;
                case "Green_satVal":
                    green[1] = (int) hslInfo.value;
                    break;
                case "Green_brightnessVal":
                    green[2] = (int) hslInfo.value;
                    break;
                case "Yellow_hueVal":
                    yellow[0] = (int) hslInfo.value;
                    break;
                case "Yellow_satVal":
                    yellow[1] = (int) hslInfo.value;
                    break;
                case "Yellow_brightnessVal":
                    yellow[2] = (int) hslInfo.value;
                    break;
                case "Orange_hueVal":
                    orange[0] = (int) hslInfo.value;
                    break;
                case "Orange_satVal":
                    orange[1] = (int) hslInfo.value;
                    break;
                case "Orange_brightnessVal":
                    orange[2] = (int) hslInfo.value;
                    break;
                case "Red_hueVal":
                    red[0] = (int) hslInfo.value;
                    break;
                case "Red_satVal":
                    red[1] = (int) hslInfo.value;
                    break;
                case "Red_brightnessVal":
                    red[2] = (int) hslInfo.value;
                    break;
            }
        }
        try {
            // The Aqua values are reported under the Cyan button name.
            JSONObject itemCyan = new JSONObject();
            itemCyan.put("button", "HSL_Color_Cyan");
            itemCyan.put("strength", aqua[0] + "," + aqua[1] + "," + aqua[2]);
            TrackEventUtils.trackJson("adjust_data", itemCyan);

            JSONObject itembBlue = new JSONObject();
            itembBlue.put("button", "HSL_Color_BLUE");
            itembBlue.put("strength", blue[0] + "," + blue[1] + "," + blue[2]);
            TrackEventUtils.trackJson("adjust_data", itembBlue);

            JSONObject itemPurple = new JSONObject();
            itemPurple.put("button", "HSL_Color_Purple");
            itemPurple.put("strength", purple[0] + "," + purple[1] + "," + purple[2]);
            TrackEventUtils.trackJson("adjust_data", itemPurple);

            JSONObject itemMagenta = new JSONObject();
            itemMagenta.put("button", "HSL_Color_Magenta");
            itemMagenta.put("strength", magenta[0] + "," + magenta[1] + "," + magenta[2]);
            TrackEventUtils.trackJson("adjust_data", itemMagenta);

            JSONObject itemGreen = new JSONObject();
            itemGreen.put("button", "HSL_Color_Green");
            itemGreen.put("strength", green[0] + "," + green[1] + "," + green[2]);
            TrackEventUtils.trackJson("adjust_data", itemGreen);

            JSONObject itemYellow = new JSONObject();
            itemYellow.put("button", "HSL_Color_Yellow");
            itemYellow.put("strength", yellow[0] + "," + yellow[1] + "," + yellow[2]);
            TrackEventUtils.trackJson("adjust_data", itemYellow);

            JSONObject itemOrange = new JSONObject();
            itemOrange.put("button", "HSL_Color_Orange");
            itemOrange.put("strength", orange[0] + "," + orange[1] + "," + orange[2]);
            TrackEventUtils.trackJson("adjust_data", itemOrange);

            JSONObject itemRed = new JSONObject();
            itemRed.put("button", "HSL_Color_Red");
            itemRed.put("strength", red[0] + "," + red[1] + "," + red[2]);
            TrackEventUtils.trackJson("adjust_data", itemRed);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The label shows the signed offset and is placed along the track by the progress ratio. With
     * a max of 200, progress 150 displays "50" at horizontal bias 0.75.
     */
    public final void updateProgressLabel(int progress) {
        progressText.setText(String.valueOf(progress - 100));
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) progressText.getLayoutParams();
        params.horizontalBias = progress * 1.0f / adjustSeekBar.getMax();
        progressText.setLayoutParams(params);
    }

    /**
     * Converts stored progress back to the value passed to AdjustUtils: stored 70 gives -30, and a
     * missing id gives 0.
     */
    public final int getAdjustOffset(int adjustId) {
        return progressMap.get(adjustId, 100) - 100;
    }

    /**
     * Must stay the exact inverse of getAdjustKeyName, since values are stored by id and applied
     * by name. No property maps to id 5.
     */
    public final int toAdjustId(String propName) {
        switch (propName) {
            case "exposure":
                return 1;
            case "contrast":
                return 2;
            case "saturation":
                return 3;
            case "vibrance":
                return 4;
            case "blackLevel":
                return 6;
            case "whiteLevel":
                return 7;
            case "brightness":
                return 8;
            case "highlight":
                return 9;
            case "shadow":
                return 10;
            case "temperature":
                return 11;
            case "tint":
                return 12;
            case "amount":
                return 13;
            // Unknown names, HSL properties included, map to -1, which has no slider.
            default:
                return -1;
        }
    }

    /**
     * Used for the selected position when applying a slider change. An id with no case, 5 among
     * them, yields "invalid".
     */
    public final String getAdjustKeyName(int selectedId) {
        switch (selectedId) {
            case 1:
                return "exposure";
            case 2:
                return "contrast";
            case 3:
                return "saturation";
            case 4:
                return "vibrance";
            case 6:
                return "blackLevel";
            case 7:
                return "whiteLevel";
            case 8:
                return "brightness";
            case 9:
                return "highlight";
            case 10:
                return "shadow";
            case 11:
                return "temperature";
            case 12:
                return "tint";
            case 13:
                return "amount";
        }
        return "invalid";
    }

    /**
     * Labels are used only in tracking events; unknown property names pass through unchanged.
     */
    public final String getAdjustDisplayName(String propName) {
        switch (propName) {
            case "exposure":
                return "Exposure";
            case "contrast":
                return "Contrast";
            case "saturation":
                return "Saturation";
            case "vibrance":
                return "Vibrance";
            case "blackLevel":
                return "Black Lv";
            case "whiteLevel":
                return "White Lv";
            case "brightness":
                return "Brightness";
            case "highlight":
                return "Highlight";
            case "shadow":
                return "Shadow";
            case "temperature":
                return "Temp";
            case "tint":
                return "Tone";
            case "amount":
                return "Vignetting";
            default:
                return propName;
        }
    }

    public final void initAdapter() {
        adapter = new AdjustMenuAdapter();
        adapter.setListener(this::onAdapterAction);
        adjustList.setAdapter(adapter);

        // The list gets a 28dp leading margin and 16dp spacing, converted to pixels for the
        // current screen.
        int spacing = ScreenUtils.dp2px(getContext(), 16);
        int marginStart = ScreenUtils.dp2px(getContext(), 28);
        adjustList.addItemDecoration(new SpacingItemDecoration(marginStart, spacing, spacing));
    }

    public final void initSeekBar() {
        // onProgressChanged also fires for programmatic setProgress calls. The fromUser check
        // keeps loads and resets from writing back into the clip.
        adjustSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updateProgressLabel(progress);
                progressMap.put(adapter.getSelectedPosition(), progress);
                if (fromUser) {
                    Clip mCurrentClip2 = getCurrentClip();
                    if (mCurrentClip2 instanceof MediaClip) {
                        applyAdjustValue((MediaClip) mCurrentClip2, adapter.getSelectedPosition());
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            @SensorsDataInstrumented
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Reapplies the final thumb position, so the clip matches the slider even if no
                // user-driven change event arrived. It also restores the dialog title.
                updateProgressLabel(seekBar.getProgress());
                progressMap.put(adapter.getSelectedPosition(), seekBar.getProgress());
                Clip mCurrentClip2 = getCurrentClip();
                if (mCurrentClip2 instanceof MediaClip) {
                    applyAdjustValue((MediaClip) mCurrentClip2, adapter.getSelectedPosition());
                }
                if (getParentFragment() instanceof FilterAdjustDialog) {
                    ((FilterAdjustDialog) getParentFragment()).setTitle(ResourceUtils.getString(R.string.bottom_toolbar_adjust));
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
            }

        });
        // Called here because initSeekBar runs during initViews, before the label has a measured
        // width.
        postLabelLayout();
    }

    public final void postLabelLayout() {
        // Posting defers the work until after layout, so getWidth returns the measured label width
        // rather than 0.
        progressText.post(this::updateLabelPosition);
    }

    private void updateLabelPosition() {
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) progressText.getLayoutParams();
        // Offsetting each margin by half the label width centres the label over the track ends set
        // by the seek bar's padding, so the bias from updateProgressLabel lines up with the thumb.
        params.setMarginStart(adjustSeekBar.getPaddingStart() - progressText.getWidth() / 2);
        params.setMarginEnd(adjustSeekBar.getPaddingEnd() - progressText.getWidth() / 2);
        progressText.setLayoutParams(params);
    }

    /**
     * The value applied is the slider's stored offset; the parameter is an adjust id, not an
     * index.
     */
    public final void applyAdjustValue(MediaClip mediaClip, int i) {
        AdjustUtils.applyAdjust(mediaClip, getAdjustKeyName(i), getAdjustOffset(i));
    }

    /**
     * Shows the clip without adjustments while the compare button is held and restores it on
     * release or cancel. The keyframe check is repeated on every event, so both halves take the
     * same branch only if keyframes do not change mid-press. Parent dialog buttons stay disabled
     * while the button is held.
     */
    public final void handleCompareTouch(MotionEvent motionEvent) {
        Clip mCurrentClip2 = getCurrentClip();
        if (!(mCurrentClip2 instanceof MediaClip))
            return;

        Fragment parent = getParentFragment();
        boolean hasKeyFrame = KeyFrameUtils.hasKeyFrameOfType(MultiKeyFrameInfo.TYPE_ADJUST, mCurrentClip2);
        MediaClipBridge bridge = (MediaClipBridge) EditorManager.getEditManager().getClipBridge2(mCurrentClip2.getMid());

        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            if (parent instanceof FilterAdjustDialog)
                ((FilterAdjustDialog) parent).setButtonsEnabled(false);

            compareView.setBackgroundResource(R.drawable.ic_compare_pressed);

            // With keyframes, the adjust data stays in place and each adjust keyframe is flagged
            // to skip it; release clears the flag.
            if (hasKeyFrame) {
                List<MultiKeyFrameInfo> keyFrameOfTypes = KeyFrameUtils.getMultiKeyFramesOfType((MediaClip) mCurrentClip2, MultiKeyFrameInfo.TYPE_ADJUST);
                if (keyFrameOfTypes != null) {
                    for (MultiKeyFrameInfo keyFrameOfType : keyFrameOfTypes) {
                        keyFrameOfType.setSkipAdjust(true);
                    }
                    if (bridge != null) {
                        bridge.setMultiKeyFrameInfoList(((MediaClip) mCurrentClip2).getMultiKeyFrameInfoList());
                        PlaybackController.getInstance().restart();
                        PlaybackController.getInstance().restart();
                    }
                }
            } else {
                // A deep copy is saved before the list is replaced with defaults, because the
                // original is needed again on release.
                synchronized (MediaClip.class) {
                    List<AdjustInfo> adjustInfoList = ((MediaClip) mCurrentClip2).getAdjustInfoList();
                    savedAdjustInfos = null;
                    if (adjustInfoList != null) {
                        savedAdjustInfos = new ArrayList<>();
                        for (AdjustInfo adjustInfo : adjustInfoList) {
                            savedAdjustInfos.add(adjustInfo.copy());
                        }
                    }
                }
                ((MediaClip) mCurrentClip2).setAdjustInfoList(AdjustUtils.defaultAdjustList());
                if (bridge != null) {
                    bridge.setAdjustInfoList(((MediaClip) mCurrentClip2).getAdjustInfoList());
                    PlaybackController.getInstance().restart();
                    PlaybackController.getInstance().restart();
                }
            }
        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
            if (parent instanceof FilterAdjustDialog)
                ((FilterAdjustDialog) parent).setButtonsEnabled(true);

            compareView.setBackgroundResource(R.drawable.ic_compare_normal);

            if (hasKeyFrame) {
                List<MultiKeyFrameInfo> keyFrameOfTypes = KeyFrameUtils.getMultiKeyFramesOfType((MediaClip) mCurrentClip2, MultiKeyFrameInfo.TYPE_ADJUST);
                if (keyFrameOfTypes != null) {
                    for (MultiKeyFrameInfo keyFrameOfType : keyFrameOfTypes) {
                        keyFrameOfType.setSkipAdjust(false);
                    }
                    if (bridge != null) {
                        bridge.setMultiKeyFrameInfoList(((MediaClip) mCurrentClip2).getMultiKeyFrameInfoList());
                        PlaybackController.getInstance().restart();
                        PlaybackController.getInstance().restart();
                    }
                }
            } else {
                // The clip gets fresh copies of the snapshot, so savedAdjustInfos stays unshared.
                // If nothing was saved, the clip gets an empty list.
                List<AdjustInfo> adjustInfoList = new ArrayList<>();
                synchronized (MediaClip.class) {
                    if (savedAdjustInfos != null) {
                        for (AdjustInfo adjustInfo : savedAdjustInfos) {
                            adjustInfoList.add(adjustInfo.copy());
                        }
                    }
                }

                ((MediaClip) mCurrentClip2).setAdjustInfoList(adjustInfoList);
                if (bridge != null) {
                    bridge.setAdjustInfoList(((MediaClip) mCurrentClip2).getAdjustInfoList());
                    PlaybackController.getInstance().restart();
                    PlaybackController.getInstance().restart();
                }
            }
        }
    }

    /**
     * Zeroes every adjustment while keeping its entries, then puts all twelve slider ids back at
     * 100. In keyframe mode each adjust keyframe's list is zeroed, and keyframes without a list
     * are skipped. Otherwise every entry of the clip's list is zeroed, HSL entries included.
     */
    public final void resetAdjust() {
        Clip currentClip = getCurrentClip();
        if (!(currentClip instanceof MediaClip)) return;

        MediaClipBridge bridge = (MediaClipBridge) EditorManager.getEditManager().getClipBridge2(currentClip.getMid());

        if (KeyFrameUtils.hasKeyFrameOfType(MultiKeyFrameInfo.TYPE_ADJUST, currentClip)) {
            List<MultiKeyFrameInfo> keyFrameOfTypes = KeyFrameUtils.getMultiKeyFramesOfType((MediaClip) currentClip, MultiKeyFrameInfo.TYPE_ADJUST);
            if (keyFrameOfTypes != null) {
                for (MultiKeyFrameInfo keyFrameOfType : keyFrameOfTypes) {
                    if (keyFrameOfType.getAdjustList() == null) continue;

                    List<AdjustInfo> copyAdjustList = new ArrayList<>();
                    // Copies are built under a lock and then swapped in as a new list rather than
                    // modified in place.
                    synchronized (MultiKeyFrameInfo.class) {
                        for (AdjustInfo adjustInfo : keyFrameOfType.getAdjustList()) {
                            AdjustInfo copy = adjustInfo.copy();
                            copy.value = 0.0;
                            copyAdjustList.add(copy);
                        }
                    }
                    keyFrameOfType.setAdjustList(copyAdjustList);
                }

                if (bridge != null) {
                    bridge.setMultiKeyFrameInfoList(((MediaClip) currentClip).getMultiKeyFrameInfoList());
                    PlaybackController.getInstance().restart();
                    PlaybackController.getInstance().restart();
                }
            }

        } else {
            if (((MediaClip) currentClip).getAdjustInfoList() != null) {
                List<AdjustInfo> copyAdjustInfo = new ArrayList<>();
                synchronized (MediaClip.class) {
                    for (AdjustInfo adjustInfo : ((MediaClip) currentClip).getAdjustInfoList()) {
                        AdjustInfo copy = adjustInfo.copy();
                        copy.value = 0.0;
                        copyAdjustInfo.add(copy);
                    }
                }
                ((MediaClip) currentClip).setAdjustInfoList(copyAdjustInfo);
                if (bridge != null) {
                    bridge.setAdjustInfoList(((MediaClip) currentClip).getAdjustInfoList());
                    PlaybackController.getInstance().restart();
                    PlaybackController.getInstance().restart();
                }
            }
        }

        // 100 is the neutral slider position. The ids match those from toAdjustId, so id 5 is left
        // out.
        progressMap.put(1, 100);
        progressMap.put(2, 100);
        progressMap.put(3, 100);
        progressMap.put(4, 100);
        progressMap.put(6, 100);
        progressMap.put(7, 100);
        progressMap.put(8, 100);
        progressMap.put(9, 100);
        progressMap.put(10, 100);
        progressMap.put(11, 100);
        progressMap.put(12, 100);
        progressMap.put(13, 100);

        // The change is not from the user, so the listener updates the label and map without
        // reapplying values to the clip.
        adjustSeekBar.setProgress(100);

        if (getParentFragment() instanceof FilterAdjustDialog)
            ((FilterAdjustDialog) getParentFragment()).setTitle(ResourceUtils.getString(R.string.bottom_toolbar_adjust));

    }

    /**
     * CheckedTextView does not toggle itself when clicked, so the state is flipped here. The
     * checked state is read later by refresh and reportAdjustTracking.
     */
    @SensorsDataInstrumented
    private void onApplyAllClick(View view) {
        applyAllCheck2.toggle();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Returning true consumes ACTION_DOWN, which is required for the view to receive the later
     * ACTION_UP or ACTION_CANCEL that restores the clip.
     */
    private boolean onCompareTouch(View view, MotionEvent event) {
        handleCompareTouch(event);
        return true;
    }

    /**
     * Action 0 resets all values. Action 5 hides the slider and label and posts true on the
     * "event_hsl_notification" bus. Any other action shows them again and moves the thumb to the
     * selected id's stored progress, 100 if unset.
     */
    private void onAdapterAction(int action, Object extra) {
        if (action == 0) {
            resetAdjust();
        } else if (5 == action) {
            adjustSeekBar.setVisibility(View.INVISIBLE);
            progressText.setVisibility(View.INVISIBLE);
            LiveEventBus.get("event_hsl_notification").post(true);
        } else {
            adjustSeekBar.setVisibility(View.VISIBLE);
            progressText.setVisibility(View.VISIBLE);
            adjustSeekBar.setProgress(progressMap.get(adapter.getSelectedPosition(), 100));
        }
    }
}
