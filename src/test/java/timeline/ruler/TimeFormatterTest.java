package timeline.ruler;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The timeline ruler's labels: whole seconds as a time, other frames as ".Nf". */
public class TimeFormatterTest {

    @Test
    public void labelsWholeSecondsAsTimeAndOtherFramesAsFrameCount() {
        assertEquals("00:02", TimeFormatter.formatFrames(60, 30));
        assertEquals(".5f", TimeFormatter.formatFrames(55, 25));
        assertEquals("01:02:05", TimeFormatter.formatFrames(3725 * 30, 30));
        // no frame rate yet: "00:00" rather than a division by zero
        assertEquals("00:00", TimeFormatter.formatFrames(10, 0));
    }
}
