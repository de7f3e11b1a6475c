/*
 * Holds the size, translation and scale of a view, so a stored layout can be compared with a live
 * view. matches checks a View's current values with exact equality, while equals and hashCode
 * compare two param sets field by field.
 */
package app.layer;

import android.view.View;

import proxy.util.Checks;

public final class CellViewParams {
    public int width;
    public int height;
    public float translationX;
    public float translationY;
    public float scaleX;
    public float scaleY;

    public CellViewParams(int width, int height, float translationX, float translationY, float scaleX, float scaleY) {
        this.width = width;
        this.height = height;
        this.translationX = translationX;
        this.translationY = translationY;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    /**
     * Floats are compared with ==, so a translation of 10.0 against 10.000001 does not match;
     * Checks rejects a null view before any value is read.
     */
    public final boolean matches(View view) {
        Checks.checkParameterNotNull(view, "view");
        return (view.getWidth() == this.width) && (view.getHeight() == this.height) && (view.getTranslationX() == this.translationX) && (view.getTranslationY() == this.translationY) && (view.getScaleX() == this.scaleX) && (view.getScaleY() == this.scaleY);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CellViewParams)) {
            return false;
        }
        CellViewParams other = (CellViewParams) o;
        if (width != other.width) {
            return false;
        }
        if (height != other.height) {
            return false;
        }
        // Float fields go through Checks.areEqual here, unlike matches, which uses plain ==.
        if (!Checks.areEqual(translationX, other.translationX)) {
            return false;
        }
        if (!Checks.areEqual(translationY, other.translationY)) {
            return false;
        }
        if (!Checks.areEqual(scaleX, other.scaleX)) {
            return false;
        }
        if (!Checks.areEqual(scaleY, other.scaleY)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Folds all six fields with multiplier 31 in declaration order, the same fields that
        // equals compares.
        return ((((Integer.hashCode(width) * 31 + Integer.hashCode(height)) * 31 + Float.hashCode(translationX)) * 31
                + Float.hashCode(translationY)) * 31 + Float.hashCode(scaleX)) * 31 + Float.hashCode(scaleY);
    }

    @Override
    public String toString() {
        return "CellViewParams(width=" + width + ", height=" + height + ", translationX=" + translationX
                + ", translationY=" + translationY + ", scaleX=" + scaleX + ", scaleY=" + scaleY + ")";
    }
}
