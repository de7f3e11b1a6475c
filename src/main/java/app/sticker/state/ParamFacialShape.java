/*
 * Nine integer shaping levels kept in one array. The slot order is the one toString uses: face
 * short, face small, eye enlarge, eye slant, nose narrow, nose long, forehead, mouth size and
 * smile.
 */
package app.sticker.state;

public class ParamFacialShape extends ParamBase {

    public final int[] levels = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0};

    /**
     * Valid indexes are 0 to 8; any other index throws ArrayIndexOutOfBoundsException.
     */
    public int getLevel(int index) {
        return levels[index];
    }

    /**
     * Returns the live array, so writes through it act like setLevel.
     */
    public int[] getLevels() {
        return levels;
    }

    public void setLevel(int index, int level) {
        levels[index] = level;
    }

    public boolean isEnabled() {
        return false;
    }

    @Override
    public String toString() {
        return "ParamFacialShape{" +
                "faceShortLevel=" + levels[0] +
                ", faceSmallLevel=" + levels[1] +
                ", eyeEnlargeLevel=" + levels[2] +
                ", eyeSlantLevel=" + levels[3] +
                ", noseNarrowLevel=" + levels[4] +
                ", noseLongLevel=" + levels[5] +
                ", foreHeadLevel=" + levels[6] +
                ", mouthSizeLevel=" + levels[7] +
                ", smileLevel=" + levels[8] +
                '}';
    }
}
