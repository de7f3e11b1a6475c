/*
 * Bottom dialog that sets a clip's playback speed with a rotary dial whose progress runs from -49
 * to 49. Opening binds the clip from getClipMid(): SpeedHelper supplies its speed and per-clip
 * limits, and speedToAngle places the dial. Turning the dial converts the angle back with
 * angleToSpeed and clamps it to the limits. Only while moving does it apply the speed to the clip
 * and record an analytics event. On close, the speed settings of getOriginalClip() are written
 * back onto the live clip, and a null clip update reports the final audio speed and closes the
 * dialog.
 */
package app.clip.speed;

import android.view.View;
import android.widget.TextView;

import com.soldaza.R;
import com.soldaza.phone.business.track.TrackEventUtils;
import com.soldaza.phone.ui.edit.clip.speed.SpeedHelper;
import com.soldaza.phone.ui.view.RotateIndicateView;
import com.cydalin.mid.base.Clip;
import com.cydalin.mid.media.MediaClip;

import app.ui.base2.AppContext;
import kotlin.collections.CollectionsKt;
import app.sticker3.ResourceUtils;
import app.dialog.BaseBottomDialog2;
import app.media3.EditorManager;
import app.util6.ToastUtils;

import java.math.BigDecimal;
import java.util.List;

public final class SpeedAdjustDialog extends BaseBottomDialog2 {

    /**
     * Per-clip bounds that start at the dial's scale until bindClip replaces them with SpeedHelper
     * values; the dial listener clamps to these.
     */
    public float upperSpeedLimit;
    public float lowerSpeedLimit;
    public TextView tvCurrentSpeed;
    public RotateIndicateView speedView;
    /**
     * Last clamped speed from the dial; it stays 0 until the listener first runs, and
     * trackSpeedApply logs that case as 1.0.
     */
    public float currentSpeed;
    /**
     * Set only when a bound clip has type 4; trackSpeedApply does nothing while it is false.
     */
    public boolean audioFeatureTracked;
    /**
     * minSpeed and maxSpeed fix the dial scale used by speedToAngle and angleToSpeed, separate
     * from the per-clip limits.
     */
    public float minSpeed;
    public float maxSpeed;

    public SpeedAdjustDialog() {
        minSpeed = 0.2F;
        maxSpeed = SpeedHelper.MAX_SPEED;
        upperSpeedLimit = maxSpeed;
        lowerSpeedLimit = 0.2F;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_bottom_speed_normal_dialog;
    }

    @Override
    public void initViews(View view) {
        View tvCurrenSpeed = view.findViewById(R.id.tv_current_speed);
        setTvCurrentSpeed((TextView) tvCurrenSpeed);
        speedView = (RotateIndicateView) view.findViewById(R.id.speed_view);
        speedView.setShowTextList(CollectionsKt.listOf("1X", "2X", "3X", "4X", "5X", "6X", "7X", "8X", "9X"));
        final Clip<Object> clipById = EditorManager.getInstance().getClipById(getClipMid());
        bindClip(clipById);
        speedView.setOnRotateChangeListener((progress, moving) -> {
            String currentPartTxt = ResourceUtils.getResourcesString(R.string.bottom_clip_speed);
            setPendingText(currentPartTxt);
            final float v = angleToSpeed(progress);
            // The label shows the unclamped speed; only currentSpeed and the dial position are
            // pulled back to the limit.
            getTvCurrentSpeed().setText(v + "X");
            float currensSpeed = v;
            // An out-of-range speed snaps the dial back to the limit's angle, and the toast is
            // shown only when moving is true.
            if (currensSpeed < getLowerSpeedLimit()){
                currensSpeed = getLowerSpeedLimit();
                speedView.setProgress((int) speedToAngle(getLowerSpeedLimit()));
                if(moving) {
                    ToastUtils.show(AppContext.getInstance().getContext(), R.string.unsupport_clip_speed_operation);
                }
            }
            if(currensSpeed > getUpperSpeedLimit()){
                currensSpeed = getUpperSpeedLimit();
                speedView.setProgress((int) speedToAngle(getUpperSpeedLimit()));
                if(moving) {
                    ToastUtils.show(AppContext.getInstance().getContext(), R.string.unsupport_clip_speed_operation);
                }
            }
            currentSpeed = currensSpeed;
            // The speed is applied and tracked only while moving; type 4 clips are logged under
            // the audio event group, all others under clips.
            if (moving) {
                final Clip<Object> clip = EditorManager.getInstance().getClipById(getClipMid());
                SpeedHelper.applySpeed(clip, currentSpeed, false);
                if (clip != null && clip.getType() == 4) {
                    TrackEventUtils.track("Audio_Data", "Audio_Speed", String.valueOf(currensSpeed));
                } else {
                    TrackEventUtils.track("Clips_Data", "Clips_Speed", String.valueOf(currensSpeed));
                }
            }
        });
    }

    @Override
    public void onCloseCleanup() {
        super.onCloseCleanup();
        final Clip clip = EditorManager.getInstance().getClipById(getClipMid());
        final Clip<?> clip2 = getOriginalClip();
        // Both clips must be MediaClip; a non-empty speed list on the original is copied with its
        // preset curve speed and applied through EditorManager, otherwise the original's single
        // speed value is reapplied.
        if (clip instanceof MediaClip && clip2 instanceof MediaClip) {
            final MediaClip dialogClip = (MediaClip) clip2;
            final java.util.Map<?, ?> speedList = dialogClip.getSpeedList();
            final MediaClip clip3 = (MediaClip) clip;
            if (speedList != null && speedList.size() > 0) {
                clip3.setSpeedList(dialogClip.getSpeedList());
                clip3.setPresetCurveSpeed(dialogClip.getPresetCurveSpeed());
                EditorManager.getInstance().applySpeedList(clip3, dialogClip.getNleSpeedList(), true, false, null);
            } else {
                SpeedHelper.applySpeed(clip, dialogClip.getSpeedFloat(), false);
            }
        }
    }

    /**
     * Maps minSpeed..maxSpeed linearly onto -49..49 and rounds to one decimal, so minSpeed gives
     * -49 and the midpoint gives 0; callers cast the result to int, which truncates toward zero.
     */
    public final float speedToAngle(float speed) {
        return roundSpeed(98 * (speed - minSpeed) / (maxSpeed - minSpeed) - 49);
    }

    /**
     * Inverse of speedToAngle: angle -49 gives minSpeed (0.2) and 49 gives maxSpeed, rounded to
     * one decimal.
     */
    public final float angleToSpeed(float angle) {
        return roundSpeed((angle + 49) * (maxSpeed - minSpeed) / 98 + minSpeed);
    }

    /**
     * Rounds to one decimal with half-even rounding, e.g. 1.25 becomes 1.2.
     */
    public final float roundSpeed(float speed){
        return BigDecimal.valueOf(speed).setScale(1, BigDecimal.ROUND_HALF_EVEN).floatValue();
    }

    @Override
    public void updateCurrentClip(Clip<?> clip) {
        super.updateCurrentClip(clip);
        // A null clip ends the session: the final audio speed is reported before the listener is
        // told to close.
        if (clip == null) {
            trackSpeedApply();
            if (getListener() != null) {
                getListener().onClose();
            }
            return;
        }
        bindClip((Clip) clip);
    }

    public final void bindClip(Clip<Object> clip) {
        if (clip == null) return;
        // Limits are read again on each bind, so rebinding to another clip replaces the previous
        // bounds.
        float speed = SpeedHelper.getSpeed(clip);
        upperSpeedLimit = SpeedHelper.getMaxSpeed(clip);
        lowerSpeedLimit = SpeedHelper.getMinSpeed(clip);
        tvCurrentSpeed.setText(roundSpeed(speed) + "X");
        final float angle = speedToAngle(speed);
        speedView.setProgress((int) angle);
        trackAudioFeature(clip);
    }

    public final void trackAudioFeature(Clip<?> clip){
        if (4 == clip.getType()) {
            audioFeatureTracked = true;
            TrackEventUtils.track("Audio_Data", "Audio_Feature", "audio_speed");
        }
    }

    public final void trackSpeedApply(){
        if(!audioFeatureTracked)
            return;
        if(currentSpeed == 0.0F) currentSpeed = 1.0F;
        TrackEventUtils.track("Audio_Data", "audio_speed_apply", String.valueOf(currentSpeed));
    }

    /**
     * Passes the selected and locked id lists to the base dialog after the default constructor has
     * set the speed bounds.
     */
    public SpeedAdjustDialog(List<Integer> selectedIds, List<Integer> lockedIds) {
        this();
        setSelectedIds(selectedIds);
        setLockedIds(lockedIds);
    }

    public float getUpperSpeedLimit() {
        return upperSpeedLimit;
    }

    public float getLowerSpeedLimit() {
        return lowerSpeedLimit;
    }

    public TextView getTvCurrentSpeed() {
        return tvCurrentSpeed;
    }

    public void setTvCurrentSpeed(TextView tvCurrentSpeed) {
        this.tvCurrentSpeed = tvCurrentSpeed;
    }
}
