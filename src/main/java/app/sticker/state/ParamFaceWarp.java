/*
 * Face warp settings. updateFlags derives the enable slot params[4] and fills default degrees when
 * the eye and nose values are unset; getParams runs it first on every read.
 */
package app.sticker.state;

import java.util.Arrays;

public class ParamFaceWarp extends ParamBase {

    /**
     * params[0] : eyeShrinkDegree,  0.022
     * params[1] : noseShrinkDegree, 0.7
     * params[2] : rotateDegree      1.0
     * params[3] : isInverse,        1.0为正向，-1.0为反向。isShrinkEye与isShrinkNose一定是同一种类型
     * params[4] : 启用标志，params[0]、params[1]、params[3] 均为 0 时为 0，否则为 1
     */
    public final float[] params = new float[5];

    /**
     * Remembers that the last updateFlags found nothing set, so later calls can tell default
     * values it filled in from values a user chose.
     */
    private boolean defaultsApplied;

    /**
     * Trace: starting with all zeros, flag is true, params[4] becomes 0 and params[0] and
     * params[1] become 0.022 and 0.7. On the next call those are non-zero, but defaultsApplied is
     * true and they still match the defaults with params[3] at zero, so flag stays true and
     * params[4] stays 0. If the caller sets params[0] to 0.05, flag turns false, params[4] becomes
     * 1, and defaultsApplied is cleared.
     */
    public final void updateFlags() {
        boolean flag = Math.abs(params[0]) < 1e-6f &&
                Math.abs(params[1]) < 1e-6f &&
                Math.abs(params[3]) < 1e-6f;
        if (defaultsApplied && params[0] == 0.022f && params[1] == 0.7f && Math.abs(params[3]) < 1e-6f) {
            flag = true;
        }
        defaultsApplied = flag;

        params[4] = flag ? 0f : 1f;

        // The defaults fill in only after the flag is worked out, so they never turn the effect on
        // by themselves.
        if (Math.abs(params[0]) < 1e-6f && Math.abs(params[1]) < 1e-6f) {
            params[0] = 0.022f;
            params[1] = 0.7f;
        }
    }

    public float[] getParams() {
        updateFlags();
        return params;
    }

    @Override
    public String toString() {
        return "ParamFaceWarp{" +
                "params=" + Arrays.toString(params) +
                '}';
    }

    public boolean isEnabled() {
        return false;
    }
}
