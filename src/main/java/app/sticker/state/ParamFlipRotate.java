package app.sticker.state;

public class ParamFlipRotate extends ParamBase {

    public final int[] flips = new int[]{1, 1};
    public int rotation = 0;

    /**
     * Marks the base dirty and keeps the flips and rotation, so they are sent again as set.
     */
    @Override
    public void markDirty() {
        super.markDirty();
    }

    public boolean isEnabled() {
        return false;
    }

    /**
     * Returns a copy, so callers cannot change the stored flips.
     */
    public int[] getFlips() {
        int[] flips = new int[2];
        flips[0] = this.flips[0];
        flips[1] = this.flips[1];
        return flips;
    }

    public int getRotation() {
        return this.rotation;
    }

    public void setFlips(boolean flipH, boolean flipV) {
        flips[0] = flipH ? -1 : 1;
        flips[1] = flipV ? -1 : 1;
    }

    /**
     * Truncates to a multiple of 90 and then wraps into [0, 360). For example, -100 becomes -90
     * and then 270.
     */
    public void setRotation(int rotation) {
        rotation = rotation / 90 * 90;
        this.rotation = (rotation % 360 + 360) % 360;
    }
}
