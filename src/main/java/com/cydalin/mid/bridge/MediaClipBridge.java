package com.cydalin.mid.bridge;

import app.ui.base2.AppContext;
import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.MultiKeyFrameInfo;
import com.cydalin.mid.base.Rational;
import com.cydalin.mid.base.TimeRange;
import com.cydalin.mid.media.AdjustInfo;
import com.cydalin.mid.media.MediaClip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The engine side of a media clip. A change of speed rescales the clip's ranges here: the engine
 * counts them in frames of the played (sped up or slowed down) clip.
 */
public class MediaClipBridge extends ClipBridge {
    public static final String MASK_PNG_PATH_LINE = "mask/line.png";
    public static final String MASK_PNG_PATH_MIRROR = "mask/mirror.png";
    public static final String MASK_PNG_PATH_CIRCLE = "mask/circle.png";
    public static final String MASK_PNG_PATH_BOUNDS = "mask/bounds.png";
    public static final String MASK_PNG_PATH_CIRCLE_BOUNDS = "mask/circle_bounds.png";
    public static final String MASK_PNG_PATH_HEART = "mask/heart.png";
    public static final String MASK_PNG_PATH_STAR = "mask/star.png";

    private float mSpeed = 1f;
    private TreeMap<Double, Double> mSpeedList;
    private final Map<String, ClipBridge> mAdjustMap = new HashMap<>();
    private List<MultiKeyFrameInfo> mMultiKeyFrameInfoList = new ArrayList<>();

    public MediaClipBridge(MediaClip clip) {
        super(clip);
        mSpeed = clip.getSpeedFloat();
        setAdjustInfoList(clip.getAdjustInfoList());
        // Opening the media, the engine tells the clip whether its file has sound (an audio track).
        clip.setSupportAudio(hasAudioTrack(clip.getPath()));
        // A source length left open (0..-1, as EditorManager.switchToNormal leaves it) is the file's
        // whole length at the clip's speed, which the engine hands back to the clip.
        TimeRange content = clip.getContentRange();
        long frames = content != null && content.mEnd < content.mStart ? sourceFrames(clip.getPath(), mSpeed) : 0;
        if (frames > 0) {
            clip.setContentRange(new TimeRange(0, frames - 1));
            contentRange = clip.getContentRange().copy();
        }
    }

    /** The file's length in frames of the project's rate at this speed; 0 when it can't be read. */
    private static long sourceFrames(String path, float speed) {
        if (path == null || speed <= 0) return 0;
        android.media.MediaExtractor extractor = new android.media.MediaExtractor();
        long durationUs = 0;
        try {
            extractor.setDataSource(path);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                android.media.MediaFormat format = extractor.getTrackFormat(i);
                if (format.containsKey(android.media.MediaFormat.KEY_DURATION))
                    durationUs = Math.max(durationUs, format.getLong(android.media.MediaFormat.KEY_DURATION));
            }
        } catch (Exception ignored) {
            // An unreadable file keeps its open length.
        } finally {
            extractor.release();
        }
        return Math.round(durationUs * 0.000001 * AppContext.getInstance().getFrameRate() / speed);
    }

    private static boolean hasAudioTrack(String path) {
        if (path == null) return false;
        android.media.MediaExtractor extractor = new android.media.MediaExtractor();
        try {
            extractor.setDataSource(path);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                String mime = extractor.getTrackFormat(i).getString(android.media.MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) return true;
            }
        } catch (Exception ignored) {
            // An unreadable file has no sound.
        } finally {
            extractor.release();
        }
        return false;
    }

    @Override
    public void sync(Clip clip) {
        if (!(clip instanceof MediaClip) || trimRange == null) {
            super.sync(clip);
            return;
        }
        MediaClip media = (MediaClip) clip;
        float speed = media.getSpeedFloat();
        if (speed > 0 && mSpeed > 0 && Float.compare(speed, mSpeed) != 0) {
            trimRange = scale(media.getTrimRange(), mSpeed / speed);
            contentRange = scale(media.getContentRange(), mSpeed / speed);
            mSpeed = speed;
        } else {
            super.sync(clip);
        }
    }

    /** Takes the clip as it is: its ranges are already those of its own speed (an undo step put back). */
    public void restore(MediaClip clip) {
        super.sync(clip);
        mSpeed = clip.getSpeedFloat();
    }

    private static TimeRange scale(TimeRange range, double factor) {
        if (range == null) return null;
        long start = Math.round(range.mStart * factor);
        long length = Math.max(1, Math.round((range.mEnd - range.mStart + 1) * factor));
        return new TimeRange(start, start + length - 1);
    }

    public void setSpeed(Rational speed) {
        if (speed == null || speed.den == 0) return;
        float s = speed.num * 1f / speed.den;
        if (s <= 0 || trimRange == null) return;
        trimRange = scale(trimRange, mSpeed / s);
        contentRange = scale(contentRange, mSpeed / s);
        mSpeed = s;
    }

    /** Sets the speed curve; with update the engine takes it at once. */
    public void doSetSpeedList(TreeMap<Double, Double> speedList, boolean update) {
        mSpeedList = speedList == null ? null : new TreeMap<>(speedList);
    }

    public TreeMap<Double, Double> getSpeedList() {
        return mSpeedList;
    }

    /** One adjust bridge per adjust parameter name. */
    public Map<String, ClipBridge> getAdjustMap() {
        return mAdjustMap;
    }

    public void setAdjustInfoList(List<AdjustInfo> adjustInfoList) {
        mAdjustMap.clear();
        if (adjustInfoList == null) return;
        for (AdjustInfo info : adjustInfoList) {
            if (info == null || info.propName == null) continue;
            ClipBridge b = mAdjustMap.get(info.propName);
            EffectClipBridge effect;
            if (b instanceof EffectClipBridge) {
                effect = (EffectClipBridge) b;
            } else {
                effect = new EffectClipBridge(new com.cydalin.mid.effect.EffectClip(0));
                mAdjustMap.put(info.propName, effect);
            }
            List<AdjustInfo> one = new ArrayList<>();
            one.add(info);
            effect.setAdjustInfos(one);
        }
    }

    public void setMultiKeyFrameInfoList(List<MultiKeyFrameInfo> list) {
        mMultiKeyFrameInfoList = list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    public List<MultiKeyFrameInfo> getMultiKeyFrameInfoList() {
        return mMultiKeyFrameInfoList;
    }
}
