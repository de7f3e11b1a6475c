package app.timeline2;

import com.cydalin.mid.base.Clip;
import com.cydalin.mid.media.MediaClip;

/**
 * Reads and writes a clip's fade-in/fade-out length in timeline frames. Only media clips carry a
 * fade; any other clip reads 0 and ignores writes.
 */
public final class FadeUtils {

    private FadeUtils() {
    }

    public static int getFadeIn(Clip<?> clip) {
        return clip instanceof MediaClip ? ((MediaClip) clip).getFadeInRange() : 0;
    }

    public static int getFadeOut(Clip<?> clip) {
        return clip instanceof MediaClip ? ((MediaClip) clip).getFadeOutRange() : 0;
    }

    public static void setFadeIn(Clip<?> clip, int frames) {
        if (clip instanceof MediaClip)
            ((MediaClip) clip).setFadeInRange(frames);
    }

    public static void setFadeOut(Clip<?> clip, int frames) {
        if (clip instanceof MediaClip)
            ((MediaClip) clip).setFadeOutRange(frames);
    }
}
