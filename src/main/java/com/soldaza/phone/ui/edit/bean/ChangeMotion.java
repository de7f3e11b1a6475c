package com.soldaza.phone.ui.edit.bean;

/**
 * One animation slot of a clip (in, out or combo) while the motion panel edits it: the animation
 * file, its name, its length in seconds and its position in the list (0: none).
 */
public class ChangeMotion {

    /** Path of the empty animation: no motion chosen. */
    public static final String CLEAN_ANIMATION = "clean_animation";

    public String motionType;
    public String motionPath = CLEAN_ANIMATION;
    public String motionName;
    public double motionDuration;
    public int selectPosition;

    public String getMotionType() {
        return motionType;
    }

    public void setMotionType(String motionType) {
        this.motionType = motionType;
    }

    public String getMotionPath() {
        return motionPath;
    }

    public void setMotionPath(String motionPath) {
        this.motionPath = motionPath;
    }

    public String getMotionName() {
        return motionName;
    }

    public void setMotionName(String motionName) {
        this.motionName = motionName;
    }

    public double getMotionDuration() {
        return motionDuration;
    }

    public void setMotionDuration(double motionDuration) {
        this.motionDuration = motionDuration;
    }

    public int getSelectPosition() {
        return selectPosition;
    }

    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
    }

    /** Back to no motion; the slot's type stays. */
    public void resetMotion() {
        motionPath = CLEAN_ANIMATION;
        motionName = null;
        motionDuration = 0;
        selectPosition = 0;
    }
}
