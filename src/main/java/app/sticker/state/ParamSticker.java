/*
 * Sticker resource path with optional point data and mirror, flip and clear switches.
 */
package app.sticker.state;

import android.text.TextUtils;

public class ParamSticker extends ParamBase {

    /**
     * 资源路径
     */
    public String resPath;

    /**
     * Null until points are assigned, so readers must expect null.
     */
    public int[][] points = null;

    /**
     * 是否镜像
     */
    public boolean mirrored = false;

    public boolean flipped = false;
    public boolean cleared = false;

    /**
     * True for both null and empty paths.
     */
    public boolean isPathEmpty() {
        return TextUtils.isEmpty(resPath);
    }

    @Override
    public String toString() {
        return "ParamSticker{" +
                "isResUpdate=" + dirty +
                ", resPath='" + resPath + '\'' +
                '}';
    }

}
