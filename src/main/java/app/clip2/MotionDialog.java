/*
 * Bottom dialog with one switch that applies or clears a preset fade-in/fade-out motion on the
 * clip found by getClipId(). bindView builds the checked listener. updateSwitchState sets the
 * switch from the clip's out animation while the listener is detached, so refreshing the switch
 * from code never applies or clears motion. onShow copies the current clip's in and out motion to
 * every clip of the same type. applyOriginalMotion writes the saved animation fields of the
 * original clip back onto the live clip.
 */
package app.clip2;

import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;

import com.soldaza.R;
import com.soldaza.phone.business.event.ToSelectNewClipEvent;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.cydalin.mid.base.Clip;

import app.dialog.BaseBottomDialog2;
import app.media3.EditorManager;
import app.util2.ClickUtil;

import app.sticker3.ResourceUtils;

import java.util.List;

public final class MotionDialog extends BaseBottomDialog2 {

    /**
     * Null until bindView runs, so every method that uses it checks for null first.
     */
    public SwitchCompat motionSwitch;


    @Override
    public void onViewCreated(@NonNull View view) {
        bindView(view);
    }

    @Override
    public void applyOriginalMotion() {
        super.applyOriginalMotion();
        Clip clip = EditorManager.getEditManager().getClipById(getClipId());
        if (clip == null || getOriginalClip() == null) {
            return;
        }
        clip.setSmartParam(getOriginalClip().getSmartParam());
        clip.setInAnimation(getOriginalClip().getInAnimation());
        clip.setInAnimationTime(getOriginalClip().getInAnimationTime());
        clip.setOutAnimation(getOriginalClip().getOutAnimation());
        clip.setOutAnimationTime(getOriginalClip().getOutAnimationTime());
        clip.setAnimation(getOriginalClip().getAnimation());
        clip.setAnimationTime(getOriginalClip().getAnimationTime());
        EditorManager.getEditManager().syncTimeline(true);
    }

    @Override
    public void onClipChanged(Clip<Object> clip) {
        super.onClipChanged(clip);
        // A clip change can arrive before the view is bound.
        if (motionSwitch == null) {
            return;
        }
        updateSwitchState();
    }

    public void bindView(View rootView) {
        motionSwitch = rootView.findViewById(R.id.switch_motion);
        // Every toggle updates the title. The clip is changed only when it exists and
        // ClickUtil.isQuickClickForId passes for the switch.
        checkedListener = (buttonView, isChecked) -> {
            String preset = ResourceUtils.getResourcesString(R.string.bottom_clip_motion, "preset");
            updateTitle(preset);
            Clip clip = EditorManager.getEditManager().getClipById(getClipId());
            if (clip != null && ClickUtil.isQuickClickForId(buttonView.getId())) {
                if (isChecked) {
                    applyPresetMotion(clip);
                } else {
                    MotionUtils.clearMotion(clip);
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
        };
        updateSwitchState();
    }

    public void updateSwitchState() {
        if (motionSwitch != null) {
            // The listener is detached before setChecked so that a programmatic change does not
            // apply or clear motion.
            motionSwitch.setOnCheckedChangeListener(null);
        }
        Clip clip = EditorManager.getEditManager().getClipById(getClipId());
        if (clip == null) {
            return;
        }
        if (motionSwitch != null) {
            String out = clip.getOutAnimation();
            // This uses the same test as MotionUtils.hasMotion, applied only to the out animation.
            motionSwitch.setChecked(!TextUtils.isEmpty(out) && !out.equals("clean_animation"));
        }
        if (motionSwitch != null) {
            motionSwitch.setOnCheckedChangeListener(checkedListener);
        }
    }

    //一键预设两个渐入渐出
    public void applyPresetMotion(Clip<Object> clip) {
        // Applies the preset and syncs the timeline. It then posts an event that reselects the
        // clip, seeks to its head and plays it.
        MotionUtils.applyMotionPreset(clip);
        EditorManager.getEditManager().syncTimeline(false);
        ToSelectNewClipEvent event = new ToSelectNewClipEvent(clip, false);
        event.setSeekToHead(true);
        event.setPlayClip(true);
        LiveEventBus.get(ToSelectNewClipEvent.class).post(event);
    }
    /**
     * Created in bindView and reattached after every programmatic switch update.
     */
    public CompoundButton.OnCheckedChangeListener checkedListener;



    @Override
    public void onShow() {
        super.onShow();
        Clip<?> clip = getOriginalClip();
        int type;
        if (clip == null) {
            // Falls back to type 7 when there is no original clip.
            type = 7;
        } else {
            type = clip.getType();
        }
        Clip current = EditorManager.getEditManager().getClipById(getClipId());
        List<Clip> clips = EditorManager.getEditManager().getClipsByType(type);
        // applyMotionToClips does nothing when the current clip is null.
        MotionUtils.applyMotionToClips(clips, current);

        String preset = ResourceUtils.getResourcesString(R.string.bottom_clip_motion, "preset");
        updateTitle(preset);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_bottom_motion_image_dialog;
    }
}
