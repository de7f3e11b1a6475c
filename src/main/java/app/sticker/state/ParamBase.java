/*
 * Common base for all parameter types. It carries an encryption flag and a dirty flag that starts
 * true, so every new parameter counts as updated until something clears it.
 */
package app.sticker.state;

public abstract class ParamBase {

    /**
     * 是否加密
     */
    public boolean flagged = false;

    /**
     * 资产是否更新 默认更新
     */
    public boolean dirty = true;

    /**
     * Packs flagged into a new one-element array, 1 for true and 0 for false, on each call.
     */
    public final int[] getFlagsAsInts() {
        return new int[]{flagged ? 1 : 0};
    }

    /**
     * Sets dirty back to true; subclasses that override it call this first.
     */
    public void markDirty() {
        dirty = true;
    }

}
