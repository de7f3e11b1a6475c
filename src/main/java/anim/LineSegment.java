/*
 * Holds a two-point segment and measures it alone (midpoint, length, direction in degrees) or
 * against another segment (angle difference, length ratio, midpoint offsets). The coordinates are
 * public mutable fields, set through setPoints or copyFrom.
 */
package anim;

public class LineSegment {

    /**
     * Every coordinate starts at -1 until set, and nothing checks whether a segment was ever given
     * points.
     */
    public float startX = -1;
    public float startY = -1;
    public float endX = -1;
    public float endY = -1;

    public float getCenterX() {
        return (startX + endX) / 2.0f;
    }

    public float getCenterY() {
        return (startY + endY) / 2.0f;
    }

    /**
     * @return The length of the line segment.
     */
    public float getLength() {
        // Euclidean distance: (0,0) to (3,4) gives 5.
        return (float) Math.sqrt(((endX - startX) * (endX - startX))
                + ((endY - startY) * (endY - startY)));
    }

    /**
     *
     * @return The angle of the line segment in degrees, 0 to 360.
     */
    public final float getAngle() {
        float angle;

        final float s1 = endX - startX;
        final float s2 = endY - startY;

        // A zero-length segment returns 0 here, so asin below never divides by zero.
        final float sideC = (float) Math.sqrt((s1 * s1) + (s2 * s2));
        if (sideC == 0.0f) {
            return 0.0f;
        }

        // asin of |dy|/length gives the angle to the x axis in 0 to 90 degrees. The sign tests
        // below move it into 0 to 360; they are mutually exclusive, so at most one applies.
        // Example: dx -1, dy 1 gives 45, then 135. dx -1, dy 0 gives 180.
        final float alpha = (float) (Math.asin(Math.abs(s2) / sideC) * (180.0f / Math.PI));
        angle = alpha;

        // Quadrant 2 = 180 - angle
        if ((s1 <= 0.0f) && (s2 >= 0.0f)) {
            angle = 180.0f - angle;
        }

        // Quadrant 3 = angle + 180
        if ((s1 <= 0.0f) && (s2 < 0.0f)) {
            angle += 180.0f;
        }

        // Quadrant 4 = 360 - angle
        if ((s1 > 0.0f) && (s2 < 0.0f)) {
            angle = 360.0f - angle;
        }
        return angle;
    }

    /**
     * @param other
     * @return The difference between the angles of two line segments.
     */
    public float angleDifference(final LineSegment other) {
        // Wraps the difference into 0 up to 360: this 10 and other 350 gives -340 + 360 = 20.
        final float thisAngle = this.getAngle();
        final float otherAngle = other.getAngle();
        float angleDiff = thisAngle - otherAngle;
        if (thisAngle < otherAngle) {
            angleDiff += 360.0f;
        }
        return angleDiff;
    }

    /**
     * @param other
     * @return A length ratio of two line segments.
     */
    public float lengthRatio(final LineSegment other) {
        // Float division: a zero-length other yields Infinity, or NaN when both are zero length.
        final float ratio = this.getLength() / other.getLength();
        return ratio;
    }

    public float centerXDelta(final LineSegment other) {
        // Midpoint difference in one step: (0,0)-(4,0) against (2,0)-(2,0) gives (4 - 4) / 2 = 0.
        final float deltaCenterX = (startX + endX - other.startX - other.endX) / 2.0f;
        return deltaCenterX;
    }

    public float centerYDelta(final LineSegment other) {
        final float deltaCenterY = (startY + endY - other.startY - other.endY) / 2.0f;
        return deltaCenterY;
    }

    public void setPoints(final float _startX, final float _startY,
                          final float _endX, final float _endY) {
        startX = _startX;
        startY = _startY;
        endX = _endX;
        endY = _endY;
    }

    /**
     * Fields are primitive floats, so later changes to either segment do not affect the other.
     */
    public void copyFrom(final LineSegment other) {
        this.startX = other.startX;
        this.startY = other.startY;
        this.endX = other.endX;
        this.endY = other.endY;
    }

    @Override
    public String toString() {
        final String summary = "from(" + this.startX + ", " + this.startY + "), " +
                "to(" + this.endX + ", " + this.endY + ")";
        return summary;
    }
}
