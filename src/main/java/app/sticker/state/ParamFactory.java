/*
 * Turns an integer type code into a new parameter object of the matching class. Each call builds a
 * fresh instance with dirty set to true. Some classes serve several codes: two codes give
 * ParamNone, two give ParamDeform and three give ParamTransBlur.
 */
package app.sticker.state;

public class ParamFactory {
    /**
     * Checks the codes one after another and returns the first match. An unknown code falls
     * through to null, so callers must handle a null result.
     */
    public static ParamBase create(int type) {
        if (8192 == type) {
            return new ParamNone();
        }
        if (4865 == type) {
            return new ParamNone();
        }
        if (40961 == type) {
            return new ParamAnchorList();
        }
        // Both codes share ParamDeform; the class keeps no record of which code created it.
        if (40963 == type || 40964 == type) {
            return new ParamDeform();
        }
        if (40962 == type) {
            return new ParamShapeList();
        }
        if (40965 == type) {
            return new ParamGradient();
        }
        if (8240 == type) {
            return new ParamSegment();
        }
        if (41729 == type) {
            return new ParamMaskedTexture();
        }
        if (41217 == type) {
            return new ParamFrame();
        }
        if (4096 == type) {
            return new ParamLookup();
        }
        if (41730 == type) {
            return new ParamTintTexture();
        }
        if (41731 == type) {
            return new ParamScaledTexture();
        }
        if (5120 == type) {
            return new ParamFilter();
        }
        // These three codes and the next two all build the same ParamTransBlur, so the code itself
        // is not kept.
        if (41473 == type) {
            return new ParamTransBlur();
        }
        if (41474 == type) {
            return new ParamTransBlur();
        }
        if (41475 == type) {
            return new ParamTransBlur();
        }
        if (8208 == type) {
            return new ParamBeautyGpu();
        }
        if (8209 == type) {
            return new ParamBeautyVideo();
        }
        if (8210 == type) {
            return new ParamBeautyTune();
        }
        if (8241 == type) {
            return new ParamFacialShape();
        }
        if (8256 == type) {
            return new ParamSticker();
        }
        if (8257 == type) {
            return new ParamFaceWarp();
        }
        if (8224 == type) {
            return new ParamMakeup();
        }
        if (8225 == type) {
            return new ParamOverlay();
        }
        if (8258 == type) {
            return new ParamFaceFeature();
        }
        if (4352 == type) {
            return new ParamBrightness();
        }
        if (4353 == type) {
            return new ParamColorAdjust();
        }
        if (135 == type) {
            return new ParamAlphaMix();
        }
        if (41476 == type) {
            return new ParamBlurAlphaMix();
        }
        if (137 == type) {
            return new ParamMode();
        }
        if (40966 == type) {
            return new ParamCount();
        }
        if (41218 == type) {
            return new ParamMuscle();
        }
        if (8449 == type) {
            return new ParamText();
        }
        if (43521 == type) {
            return new ParamSpirit();
        }
        if (40977 == type) {
            return new ParamControlPoint();
        }
        if (16165 == type) {
            return new ParamVideoClip();
        }
        if (5376 == type) {
            return new ParamBling();
        }
        if (45057 == type) {
            return new ParamPlaceholder();
        }
        if (45059 == type) {
            return new ParamResource();
        }
        if (41985 == type) {
            return new ParamFlipRotate();
        }

        // Reached only when none of the codes above matched.
        return null;
    }
}
