/*
 * Hosts a colour-adjust panel inside a filter dialog, with six adjustment types keyed 2801 to
 * 2806. Each type keeps a seek bar value in valueMap, stored with an offset of 100 so that 100
 * means no change. setClip reads the clip's current values in, a list entry picks which type the
 * seek bar edits, and each user drag writes all six values back to the clip before resyncing the
 * editor timeline. A compare button shows the clip without the adjustment while it is held, and
 * refresh can push the same values to every media clip on the main track.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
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
import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.IMediaClip;
import com.cydalin.mid.base.MultiKeyFrameInfo;
import com.cydalin.mid.media.MediaClip;
import com.cydalin.mid.utils.CollectionUtils;

import app.check.KeyFrameUtils;
import app.edit.presenter.EditPresenter;
import app.filter.FilterAdjustDialog;
import app.media3.EditorManager;
import app.sticker3.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AdjustFragment extends Fragment implements FilterAdjustDialog.Refreshable {

    /**
     * Clip being edited, set by setClip; it stays null until initData finds a media clip, and
     * applyAdjust and onCompareEvent handle that case.
     */
    public IMediaClip mediaClip;
    public ImageView compareView;
    public TextView progressText;
    public CalibrationSeekBar seekBar;
    public RecyclerView adjustList;
    public CheckedTextView applyAllCheck;

    public MenuAdapter adapter;

    /**
     * Maps adjustment type to seek bar progress. Progress equals the real value plus 100, so a
     * brightness of -30 is stored as 70; types not yet stored read back as 100.
     */
    public final SparseIntArray valueMap = new SparseIntArray(6);
    /**
     * Type the seek bar currently edits. Every progress change is stored under this key, so it
     * must be updated before the bar is moved to another type's value.
     */
    public int selectedType = 2801;

    public final EditPresenter model = new EditPresenter();// 菜单数据模型

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_adjust_old, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        compareView = view.findViewById(R.id.iv_compare);
        progressText = view.findViewById(R.id.tv_progress);
        seekBar = view.findViewById(R.id.sb_adjust);
        adjustList = view.findViewById(R.id.rv_adjust_list);
        applyAllCheck = view.findViewById(R.id.check_apply_all);

        applyAllCheck.setOnClickListener(this::onApplyAllClick);
        compareView.setOnTouchListener(this::onCompareTouch); //比较按钮

        // 初始化数据及设置监听
        initData();
        initSeekBar();
        initAdapter();
    }

    /**
     * Expects at least six values in the order brightness, contrast, temperature, vignette,
     * saturation, vibrance; an empty or null list leaves the map unchanged. Each value is shifted
     * by 100 to become a progress value.
     */
    public void setAdjustValues(List<Double> values) {
        if (values != null && values.size() > 0) {
            valueMap.put(2801, values.get(0).intValue() + 100);
            valueMap.put(2802, values.get(1).intValue() + 100);
            valueMap.put(2803, values.get(2).intValue() + 100);
            valueMap.put(2804, values.get(3).intValue() + 100);
            valueMap.put(2805, values.get(4).intValue() + 100);
            valueMap.put(2806, values.get(5).intValue() + 100);
            // Moving the bar triggers onProgressChanged with fromUser false, so the label updates
            // but nothing is written back to the clip.
            seekBar.setProgress(valueMap.get(selectedType, 100));
        }
    }

    /**
     * Only MediaClip instances are accepted. With colour keyframes the values come from the
     * keyframe at the current position, and if that list is empty none are stored. Otherwise they
     * come from the clip's static colour properties.
     */
    public void setClip(Clip clip) {
        if (!(clip instanceof MediaClip)) return;
        this.mediaClip = (IMediaClip) clip;
        List<Double> values = new ArrayList<>();
        if (KeyFrameUtils.hasKeyFrameOfType(MultiKeyFrameInfo.TYPE_COLOR, clip)) {
            List<Double> adjustValues = ((MediaClip) clip).getCurrentKeyframeAdjustValue();
            if (!CollectionUtils.isEmpty(adjustValues)) {
                values.addAll(adjustValues);
            }
        } else {
            values.add(mediaClip.getColorBrightness());
            values.add(mediaClip.getColorConstrast());
            values.add(mediaClip.getAutoWhiteTemperature());
            values.add(mediaClip.getVignette());
            values.add(mediaClip.getColorSaturation());
            values.add(mediaClip.getColorVibrance());
        }
        setAdjustValues(values);
    }

    private void onApplyAllClick(View view) {
        applyAllCheck.toggle();
    }

    @SuppressLint("ClickableViewAccessibility")
    private boolean onCompareTouch(View view, MotionEvent event) {
        onCompareEvent(event);
        return true;
    }

    /**
     * 更新进度文本及位置
     */
    public final void updateProgressText(int progress) {
        // The label shows the real value, for example progress 70 shows -30. The horizontal bias
        // then places the label in proportion along the bar: with a max of 200, progress 150 gives
        // a bias of 0.75.
        progressText.setText(String.valueOf(progress - 100));
        // 按进度比例水平定位文本
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) progressText.getLayoutParams();
        params.horizontalBias = progress * 1.0f / seekBar.getMax();
        progressText.setLayoutParams(params);
    }

    /**
     * Returns -1 when the fragment is not hosted by a FilterAdjustDialog.
     */
    public final int getParentIndex() {
        Fragment parent = getParentFragment();
        if (parent instanceof FilterAdjustDialog) {
            return ((FilterAdjustDialog) parent).getClipId();
        }
        return -1;
    }

    /**
     * 获取属性调整值
     */
    public final int getAdjustValue(int type) {
        // Converts stored progress back to the value sent to the clip, for example 130 becomes 30
        // and a missing type becomes 0.
        return valueMap.get(type, 100) - 100;
    }

    public final void initAdapter() {
        // 初始化列表
        adapter = new MenuAdapter(getContext(), model.getAdjustMenus());
        // Position 0 is the reset entry and does not change the selection. The other entries log
        // the tap with the raw stored progress, switch selectedType before moving the bar so the
        // listener stores into the new type, and then highlight the entry.
        adapter.setListener((position, item) -> {
            if (position == 0) {
                resetAdjust();
            } else {
                TrackEventUtils.logEvent("Adjust_Data", "Adjust_Type", "" + item.getType());
                JSONObject json = new JSONObject();
                try {
                    json.put("button", getAdjustName(item.getType()));
                    int value = valueMap.get(item.getType(), 100);
                    json.put("strength", value);
                    TrackEventUtils.logData("adjust_data", json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                selectedType = item.getType();
                seekBar.setProgress(valueMap.get(selectedType, 100));
                adapter.setSelectedPosition(position);
            }
        });
        adjustList.setAdapter(adapter);
    }

    public final void initSeekBar() {
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updateProgressText(progress);
                // Storing runs for programmatic changes as well, so setProgress calls elsewhere
                // keep the map and the bar in step.
                valueMap.put(selectedType, progress);
                if (fromUser) {
                    // Only user drags rewrite the clip, and each drag step calls applyAdjust and
                    // resyncs the timeline.
                    applyAdjust(mediaClip);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Fragment fragment = getParentFragment();
                if (fragment instanceof FilterAdjustDialog) {
                    ((FilterAdjustDialog) fragment).setTitle(ResourceUtils.getString(R.string.bottom_toolbar_adjust));
                }
            }
        });
        // Posted so that it runs after layout, when the label's measured width is known.
        postLabelLayout(); // 同步文本标签位置
        seekBar.setProgress(valueMap.get(selectedType, 100));
        // The label is set here explicitly because the listener may not fire if the progress is
        // unchanged.
        updateProgressText(valueMap.get(selectedType, 100));
    }

    // 同步文本标签位置
    public final void postLabelLayout() {
        progressText.post(() -> adjustLabelMargin());
    }

    private void adjustLabelMargin() {
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) progressText.getLayoutParams();
        // Offsets the label by half its width, so its centre lines up with the ends of the bar's
        // track at bias 0 and 1.
        params.setMarginStart(seekBar.getPaddingStart() - progressText.getWidth() / 2);
        params.setMarginEnd(seekBar.getPaddingEnd() - progressText.getWidth() / 2);
        progressText.setLayoutParams(params);
    }

    public final void onCompareEvent(MotionEvent event) {
       // Loads the clip on demand if the panel has none yet. The gesture is ignored if no media
       // clip can be found.
       if (mediaClip == null) {
            initData();
            if (mediaClip == null) return;
        }

        Fragment parent = getParentFragment();

        boolean isKeyFrameAdjust = KeyFrameUtils.hasKeyFrameOfType(MultiKeyFrameInfo.TYPE_COLOR, (Clip) mediaClip);
        // 一直点着比较键的状态
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (parent instanceof FilterAdjustDialog) {
                ((FilterAdjustDialog) parent).setButtonsEnabled(false);
            }
            compareView.setBackgroundResource(R.drawable.ic_compare_pressed);
            if (isKeyFrameAdjust) {
                List<MultiKeyFrameInfo> list = KeyFrameUtils.getMultiKeyFramesOfType((MediaClip) mediaClip, MultiKeyFrameInfo.TYPE_COLOR);
                if (list != null) {
                    for (MultiKeyFrameInfo frame : list) {
                        frame.setSkipAdjust(true);
                    }
                }
            } else {
                mediaClip.setColorBrightness(0);
                mediaClip.setColorConstrast(0);
                mediaClip.setAutoWhiteTemperature(0);
                mediaClip.setVignette(0);
                mediaClip.setColorVibrance(0);
                mediaClip.setColorSaturation(0);
            }
            EditorManager.getEditManager().syncTimeline(false);
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (parent instanceof FilterAdjustDialog) {
                ((FilterAdjustDialog) parent).setButtonsEnabled(true);
            }
            compareView.setBackgroundResource(R.drawable.ic_compare_normal);
            // The restore values are read from valueMap, so the clip returns to whatever the panel
            // currently shows.
            int brightness = getAdjustValue(2801);
            int contrast = getAdjustValue(2802);
            int temperature = getAdjustValue(2803);
            int vignette = getAdjustValue(2804);
            int saturation = getAdjustValue(2805);
            int definition = getAdjustValue(2806);
            // With keyframes, clearing the skip flag restores the keyframed look. The static
            // properties are left untouched on press, so they are not rewritten here.
            if (isKeyFrameAdjust) {
                List<MultiKeyFrameInfo> list = KeyFrameUtils.getMultiKeyFramesOfType((MediaClip) mediaClip, MultiKeyFrameInfo.TYPE_COLOR);
                if (list != null) {
                    for (MultiKeyFrameInfo frame : list) {
                        frame.setSkipAdjust(false);
                    }
                }
            } else {
                mediaClip.setColorBrightness(brightness);
                mediaClip.setColorConstrast(contrast);
                mediaClip.setAutoWhiteTemperature(temperature);
                mediaClip.setVignette(vignette);
                mediaClip.setColorSaturation(saturation);
                // The sixth type, labelled Clarity, is written through the vibrance setter.
                mediaClip.setColorVibrance(definition);
            }
            EditorManager.getEditManager().syncTimeline(false);
        }
    }


    /**
     * Does nothing unless the clip is a MediaClip. Whichever branch runs, all six map entries
     * return to 100 and the bar returns to centre.
     */
    public final void resetAdjust() {
        if (!(mediaClip instanceof MediaClip)) {
            return;
        }
        // This checks for type-2 keyframes, and only type-2 frames are reset. Only the
        // frame whose original frame equals the editor's current index is cleared.
        boolean hasAdjustKeyFrame = KeyFrameUtils.hasKeyFrameOfType(MultiKeyFrameInfo.TYPE_COLOR, (Clip) mediaClip);
        if (hasAdjustKeyFrame) {
            List<MultiKeyFrameInfo> frames = KeyFrameUtils.getMultiKeyFramesOfType((MediaClip) mediaClip, MultiKeyFrameInfo.TYPE_COLOR);
            int index = EditorManager.getEditManager().getIndex();
            if (frames != null) {
                for (MultiKeyFrameInfo frame : frames) {
                    // The loop stops at the first frame that matches.
                    if (index == frame.getOriginalFrame()) {
                        frame.setSkipAdjust(false);
                        frame.setAdjust(0, 0, 0, 0, 0, 0);
                        break;
                    }
                }
            }
        } else {
            mediaClip.setColorBrightness(0);
            mediaClip.setColorConstrast(0);
            mediaClip.setAutoWhiteTemperature(0);
            mediaClip.setVignette(0);
            mediaClip.setColorVibrance(0);
            mediaClip.setColorSaturation(0);
        }
        valueMap.put(2801, 100);
        valueMap.put(2802, 100);
        valueMap.put(2803, 100);
        valueMap.put(2804, 100);
        valueMap.put(2805, 100);
        valueMap.put(2806, 100);
        // The listener also stores 100 for selectedType. fromUser is false here, so applyAdjust is
        // not called again.
        seekBar.setProgress(100);
        EditorManager.getEditManager().syncTimeline(false);
    }

    /**
     * 设置调整属性
     */
    public final void applyAdjust(IMediaClip clip) {
        if (clip == null) {
            return;
        }
        int brightness = getAdjustValue(2801);
        int contrast = getAdjustValue(2802);
        int temperature = getAdjustValue(2803);
        int vignette = getAdjustValue(2804);
        int saturation = getAdjustValue(2805);
        int definition = getAdjustValue(2806);
        MediaClip c = (MediaClip) clip;
        // Branches on whether the clip has any keyframes. If it does, the values become a multi
        // keyframe at the playhead; otherwise they are written to the static colour properties.
        boolean hasAdjustKeyFrame = KeyFrameUtils.hasKeyFrames(c);
        if (hasAdjustKeyFrame) {
            KeyFrameUtils.addMultiKeyFrameAtPlayhead(c, brightness, contrast, temperature, vignette, saturation, definition);
        } else {
            clip.setColorBrightness(brightness);
            clip.setColorConstrast(contrast);
            clip.setAutoWhiteTemperature(temperature);
            clip.setVignette(vignette);
            clip.setColorSaturation(saturation);
            clip.setColorVibrance(definition);
        }
        EditorManager.getEditManager().syncTimeline(false);

    }

    /**
     * Returns English labels used only in tracking data; unknown types give "None".
     */
    public final String getAdjustName(int type) {
        switch (type) {
            case 2801:
                return "Brightness";
            case 2802:
                return "Contrast";
            case 2803:
                return "Temp";
            case 2804:
                return "Vignetting";
            case 2805:
                return "Saturtion";
            case 2806:
                return "Clarity";
            default:
                return "None";
        }
    }


    /**
     * 初始化Clip数据
     */
    public final void initData() {
        // getParentIndex returns -1 outside a FilterAdjustDialog, and the clip is only loaded if
        // the lookup returns a media clip.
        Clip clip = EditorManager.getEditManager().currentDataSource().getClipBy(getParentIndex());
        if (clip instanceof IMediaClip) {
            setClip(clip);
        }
    }

    @Override
    public void refresh() {
        if (applyAllCheck.isChecked()) {
            for (Clip clip : EditorManager.getEditManager().getMainTrack().getClip()) {
                if (clip instanceof MediaClip) {
                    applyAdjust((IMediaClip) clip);
                }
            }
            Fragment fragment = getParentFragment();
            if (fragment instanceof FilterAdjustDialog) {
                ((FilterAdjustDialog) fragment).setTitle(ResourceUtils.getString(R.string.bottom_toolbar_adjust));
            }
            TrackEventUtils.logEvent("Filter_Data", "Adjust_click", "Adjust_apply_all");
        }
        JSONObject json = new JSONObject();
        try {
            json.put("button", getAdjustName(selectedType));
            int value = valueMap.get(selectedType, 100);
            json.put("strength", value);
            TrackEventUtils.logData("adjust_data", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

    }
}
