/*
 * Builds a new sorted list of timeline clips for a clip type without reordering the source's own
 * lists. Template types 9 and 10 collect replaceable media clips and put main-track clips first.
 * Types 1, 3 and 8 collect clips of type 9 or 16, and any other type copies the main track. Each
 * branch uses List.sort on API 24 and later, and Collections.sort before that.
 */
package app.market;

import android.os.Build;
import android.text.TextUtils;

import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.NonLinearEditingDataSource;
import com.cydalin.mid.base.Track;
import com.cydalin.mid.media.MediaClip;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.resource3.ResourceManager;
import app.resource4.ResourceBase;

/**
 * 处理时间线上 clip 顺序的工具类
 */
public class ClipSorter {

    /**
     * Returns an empty list when nothing matches, including when the source has no main track.
     */
    public static List<Clip> getSortedClips(int clipType, final NonLinearEditingDataSource source) {
        List<Clip> clips = new ArrayList<>();
        if (clipType == 9
                || clipType == 10) {
            for (Clip clip : source.getClips()) {
                if (clip instanceof MediaClip) {
                    if (((MediaClip) clip).isTemplateReplaceable()) {
                        clips.add(clip);
                    }
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                clips.sort((o1, o2) -> compareTemplateClips(source, o1, o2));
            } else {
                Collections.sort(clips, (o1, o2) -> compareTemplateClips(source, o1, o2));
            }
        } else if (clipType == 1 || clipType == 3 || clipType == 8) {
            List<Clip> items = source.getClips();
            for (Clip item : items) {
                if (item.type == 9 || item.type == 16) {
                    clips.add(item);
                }
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                clips.sort((o1, o2) -> compareStickerPosition(o1, o2));
            } else {
                Collections.sort(clips, (o1, o2) -> compareStickerPositionLegacy(o1, o2));
            }
        } else {
            final Track track = source.getMainTrack();
            if (track != null) {
                final List<Clip> videos = track.getClip();
                clips.addAll(videos);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                clips.sort((o1, o2) -> compareMainTrackPosition(o1, o2));
            } else {
                Collections.sort(clips, (o1, o2) -> compareMainTrackPositionLegacy(o1, o2));
            }
        }
        return clips;
    }

    /**
     * True only when the id is non-empty and the watermark module finds a resource with level 2.
     */
    public static boolean isLevelTwoMaterial(String resId) {
        if (TextUtils.isEmpty(resId)) {
            return false;
        }
        ResourceBase bean = ResourceManager.getInstance().getWatermarkModule().findById(resId);
        return bean != null && bean.getLevel() == 2;
    }

    /**
     * 主轨道上的 clip 排在其他轨道之前，其余按位置排序
     */
    public static int compareTemplateClips(NonLinearEditingDataSource source, Clip clip, Clip other) {
        long position;
        long otherPosition;
        // If both clips are on the main track, they compare by position. If exactly one is on it,
        // that one comes first, and if neither is, they compare by position. With main level 0, a
        // level 0 clip against a level 2 clip returns -1, and the reverse returns 1.
        if (clip.getLevel() == source.getMainTrackLevel() && clip.getLevel() == other.getLevel()) {
            position = clip.getPosition();
            otherPosition = other.getPosition();
        } else {
            if (clip.getLevel() == source.getMainTrackLevel() || other.getLevel() == source.getMainTrackLevel()) {
                return clip.getLevel() == source.getMainTrackLevel() ? -1 : 1;
            }
            position = clip.getPosition();
            otherPosition = other.getPosition();
        }
        return Long.compare(position, otherPosition);
    }

    /**
     * Orders by timeline position, earliest first; the three position comparators below do the
     * same.
     */
    public static int compareStickerPosition(Clip clip, Clip other) {
        return Long.compare(clip.getPosition(), other.getPosition());
    }

    public static int compareStickerPositionLegacy(Clip clip, Clip other) {
        return Long.compare(clip.getPosition(), other.getPosition());
    }

    public static int compareMainTrackPosition(Clip clip, Clip other) {
        return Long.compare(clip.getPosition(), other.getPosition());
    }

    public static int compareMainTrackPositionLegacy(Clip clip, Clip other) {
        return Long.compare(clip.getPosition(), other.getPosition());
    }

}
