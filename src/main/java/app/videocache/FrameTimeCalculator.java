package app.videocache;

import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.Rational;
import com.cydalin.mid.media.MediaClip;

import app.ui.base2.AppContext;

public class FrameTimeCalculator {

    /**
     * 获取源帧时间
     */
    public static long toSourceTimeUs(Clip childClip, long time) {
        if( null == childClip )
            return 0;

        Rational elementFrameRate = childClip.getFrameRate();
        if( null == elementFrameRate ){
            elementFrameRate = new Rational(1, AppContext.getInstance().getFrameRate());
        }

        long renderTimeInUs = time;

        if( childClip instanceof MediaClip){
            MediaClip mediaClip = (MediaClip) childClip;

            if (mediaClip.getSpeedList() != null && mediaClip.getSpeedList().size() > 0) {
                // With a speed curve, the frame index becomes seconds at the project frame rate,
                // the curve maps it to source time, and the result is scaled to microseconds.
                double sourceRenderTime = mediaClip.renderTimeToSourceTime(1.0*time / AppContext.getInstance().getFrameRate());
                return (long) ((sourceRenderTime) * 1000000);
            }
        }
        // A clip that is not a MediaClip has no speed and uses the default speed.
        Rational rational = childClip instanceof MediaClip ? ((MediaClip) childClip).getSpeed() : null;
        if (rational == null) {
            rational = new Rational(1, 1);
        }
        if (childClip.getMarginMode() == 6) {
            renderTimeInUs = time - (childClip.getContentRange().getEnd()-childClip.getTrimRange().getStart())
                    * (time / childClip.getContentLength());
        }

        double inTimeInUs = renderTimeInUs * 1000L * 1000.0;
        // Multiplies by frame duration (den/num) and speed (num/den). For example, frame 30 at
        // 1/30 and speed 1 gives 1,000,000 microseconds. The double arithmetic keeps precision for
        // large times.
        double sourceTimeInUs =
                inTimeInUs * elementFrameRate.den * rational.num /
                        (elementFrameRate.num * rational.den);

        return (long)sourceTimeInUs;
    }
}
