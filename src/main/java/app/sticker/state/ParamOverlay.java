/*
 * Classic canvas sticker: a resource path and a scale starting at 1.
 */
package app.sticker.state;

/**
 * 画布贴纸（经典贴纸）功能
 */
public class ParamOverlay extends ParamBase {

    public float scale = 1.0f;
    public String resPath;

    public boolean isEnabled() {
        return false;
    }
}
