/*
 * Immutable value holding a view's original x and y translation and its scale, with value-based
 * equals, hashCode and toString.
 */
package layer;

public final class OriginInfo {

    public final float originViewTranslateX;
    public final float originViewTranslateY;
    public final float originViewScale;


    /**
     * Fields are set only here and there are no setters, so a different origin needs a new
     * instance.
     */
    public OriginInfo(float originViewTranslateX, float originViewTranslateY, float originViewScale) {

        this.originViewTranslateX = originViewTranslateX;
        this.originViewTranslateY = originViewTranslateY;
        this.originViewScale = originViewScale;
    }

    public final float getOriginViewScale() {
        return originViewScale;
    }

    public final float getOriginViewTranslateX() {
        return originViewTranslateX;
    }

    public final float getOriginViewTranslateY() {
        return originViewTranslateY;
    }

    /**
     * Equality compares all three floats through Float.compare.
     */
    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        } else if (!(other instanceof OriginInfo)) {
            return false;
        } else {
            OriginInfo info = (OriginInfo) other;
            // Float.compare treats NaN as equal to NaN and 0.0f as different from -0.0f, unlike
            // ==.
            if (Float.compare(this.originViewTranslateX, info.originViewTranslateX) != 0) {
                return false;
            } else if (Float.compare(this.originViewTranslateY, info.originViewTranslateY) != 0) {
                return false;
            } else {
                return Float.compare(this.originViewScale, info.originViewScale) == 0;
            }
        }
    }

    @Override
    public int hashCode() {
        // Float.hashCode hashes the float bits, which agrees with Float.compare, so equal
        // instances hash alike; the 31 multipliers make field order matter, so swapping x and y
        // usually changes the hash.
        return (Float.hashCode(this.originViewTranslateX) * 31 + Float.hashCode(this.originViewTranslateY)) * 31 + Float.hashCode(this.originViewScale);
    }

    @Override
    public String toString() {
        return "OriginInfo(originViewTranslateX=" + this.originViewTranslateX + ", originViewTranslateY=" + this.originViewTranslateY + ", originViewScale=" + this.originViewScale + ")";
    }
}
