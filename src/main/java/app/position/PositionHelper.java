/*
 * Maps between a clip's transform center and ten position types: 0 is free, and 1–9 are fixed
 * centers in normalized coordinates. getPositionType reads a clip's center back into a type, while
 * getPositionIconRes and getPositionLabelRes give each type's drawable and string. applyPosition
 * writes a type's center onto a clip in the current data source. setCenterForClips writes one
 * center onto every clip of two types. The mapping works in both directions only because
 * applyPosition writes exactly the constants that getPositionType compares against.
 */
package app.position;

import com.soldaza.R;
import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.NonLinearEditingDataSource;
import com.cydalin.mid.base.PointF;
import com.cydalin.mid.base.SizeF;
import com.cydalin.mid.utils.CollectionUtils;

import app.media3.EditorManager;

import java.util.List;

public final class PositionHelper {

    /**
     * Shared instance used for the non-static getPositionIconRes and setClipCenter.
     */
    public static final PositionHelper instance = new PositionHelper();

    /**
     * Any type outside 1–9, including 0 and negatives, falls through to the free icon.
     */
    public final int getPositionIconRes(int type) {
        switch (type) {
            case 1:
                return R.drawable.selector_toolbar_position_dm;
            case 2:
                return R.drawable.selector_toolbar_position_m;
            case 3:
                return R.drawable.selector_toolbar_position_um;
            case 4:
                return R.drawable.selector_toolbar_position_lu;
            case 5:
                return R.drawable.selector_toolbar_position_ld;
            case 6:
                return R.drawable.selector_toolbar_position_ru;
            case 7:
                return R.drawable.selector_toolbar_position_rd;
            case 8:
                return R.drawable.selector_toolbar_position_lm;
            case 9:
                return R.drawable.selector_toolbar_position_rm;
            default:
                return R.drawable.selector_toolbar_position_free;
        }
    }

    /**
     * Compares exact double values, so only centers written verbatim by applyPosition match. A
     * clip dragged to (0.5, 0.7500001) gives 0, free. Type 2 matches (0.5001, 0.4999), not (0.5,
     * 0.5), so an exact (0.5, 0.5) center also gives 0. A clip with no center gives 0.
     */
    public static final int getPositionType(Clip<?> clip) {
        if (clip.getTransformCenter() != null) {
            double x = clip.getTransformCenter().x;
            double y = clip.getTransformCenter().y;

            if (x == 0.5D && y == .75D) {
                return 1;
            } else if (x == .5001D && y == .4999D) {
                return 2;
            } else if (x == 0.5D && y == .25D) {
                return 3;
            } else if (x == .25D && y == .25D) {
                return 4;
            } else if (x == .25D && y == .75D) {
                return 5;
            } else if (x == .75D && y == .25D) {
                return 6;
            } else if (x == .75D && y == .75D) {
                return 7;
            } else if (x == .25D && y == .5D) {
                return 8;
            } else {
                return x == .75D && y == .5D ? 9 : 0;
            }
        } else {
            return 0;
        }
    }

    /**
     * Same 1–9 mapping as getPositionIconRes; every other value gives the free label.
     */
    public static final int getPositionLabelRes(int type) {
        switch (type) {
            case 1:
                return R.string.bottom_text_position_dm;
            case 2:
                return R.string.bottom_text_position_m;
            case 3:
                return R.string.bottom_text_position_um;
            case 4:
                return R.string.bottom_text_position_lu;
            case 5:
                return R.string.bottom_text_position_ld;
            case 6:
                return R.string.bottom_text_position_ru;
            case 7:
                return R.string.bottom_text_position_rd;
            case 8:
                return R.string.bottom_text_position_lm;
            case 9:
                return R.string.bottom_text_position_rm;
            default:
                return R.string.bottom_text_position_free;
        }
    }

    /**
     * Looks the clip up by id in the current data source and returns silently if it is absent. For
     * type 0, x and y are written as given. For types 1–9 they are ignored and the preset constant
     * is used.
     */
    public static final void applyPosition(int position, int clipId, double x, double y) {
        NonLinearEditingDataSource dataSource = EditorManager.getEditManager().getCurrentDataSource();
        Clip<?> clip = dataSource.getClipBy(clipId);
        if (clip == null) {
            return;
        }

        // Type 0 never touches keyframes, while any other type clears them when the list is
        // non-empty.
        if (position != 0 && !CollectionUtils.isEmpty(clip.getKeyFrameInfoList())) {
            //应用九宫格位置，将清除所有关键帧，先记录关键帧缩放系数和角度，重置后写入
            clip.setKeyFrameInfoList(null);
            SizeF currentScale = clip.getCurrentKeyFrameScale();
            // Angle and scale are overwritten only when a current keyframe scale comes back;
            // otherwise the clip's existing static transform stays as it was.
            if (currentScale != null) {
                double currentAngle = clip.getCurrentKeyFrameRotate();
                clip.setTransformAngle(currentAngle);
                clip.setTransformScale(currentScale);
            }
        }

        switch (position) {
            case 0:
                instance.setClipCenter(x, y, clip, position);
                break;
            case 1:
                instance.setClipCenter(0.5D, .75D, clip, position);
                break;
            case 2:
                instance.setClipCenter(0.5001D, .4999D, clip, position);
                break;
            case 3:
                instance.setClipCenter(0.5D, .25D, clip, position);
                break;
            case 4:
                instance.setClipCenter(.25D, .25D, clip, position);
                break;
            case 5:
                instance.setClipCenter(.25D, .75D, clip, position);
                break;
            case 6:
                instance.setClipCenter(.75D, .25D, clip, position);
                break;
            case 7:
                instance.setClipCenter(.75D, .75D, clip, position);
                break;
            case 8:
                instance.setClipCenter(.25D, .5D, clip, position);
                break;
            case 9:
                instance.setClipCenter(.75D, .5D, clip, position);
                break;
            // Values outside 0–9 return here without changing the center, after any keyframe
            // change above.
            default:
                return;
        }

    }

    /**
     * An existing PointF is mutated in place, so anything holding the same reference sees the new
     * values. A new point is created only when the clip had none.
     */
    public final void setClipCenter(double x, double y, Clip<?> clip, int position) {
        if (clip.getTransformCenter() != null) {
            clip.getTransformCenter().x = x;
            clip.getTransformCenter().y = y;
        } else {
            clip.setTransformCenter(new PointF(x, y));
        }

    }

    /**
     * Applies the same mutate-or-create rule as setClipCenter to every clip returned for type 2
     * and type 14. A null list is skipped, and the two lists are handled independently.
     */
    public static final void setCenterForClips(double x, double y) {
        List<Clip> textClips = EditorManager.getEditManager().getClipsByType(2);
        List<Clip> stickerClips = EditorManager.getEditManager().getClipsByType(14);
        if (textClips != null) {
            for (Clip clip : textClips) {
                if (clip.getTransformCenter() != null) {
                    clip.getTransformCenter().x = x;
                    clip.getTransformCenter().y = y;
                } else {
                    clip.setTransformCenter(new PointF(x, y));
                }
            }
        }

        if (stickerClips != null) {
            for (Clip clip : stickerClips) {
                if (clip.getTransformCenter() != null) {
                    clip.getTransformCenter().x = x;
                    clip.getTransformCenter().y = y;
                } else {
                    clip.setTransformCenter(new PointF(x, y));
                }
            }
        }

    }

}
