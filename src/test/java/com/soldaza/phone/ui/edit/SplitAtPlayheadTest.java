package com.soldaza.phone.ui.edit;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import com.cydalin.mid.base.Clip;
import com.soldaza.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.media3.EditorManager;

/**
 * Split: the editor's split button cuts the selected clip at the playhead only when the
 * playhead lies inside it; with the playhead over another clip the selected one is left whole
 * (not stretched up to the playhead with an empty copy behind it).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SplitAtPlayheadTest {

    @Test
    public void splitWithThePlayheadOnAnotherClipLeavesTheSelectedClipWhole() throws Exception {
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.photo("splitOutFirst", Color.RED),
                EditorTestSupport.photo("splitOutSecond", Color.BLUE));
        Clip first = EditorTestSupport.tapFirstClip(activity).getClip();
        long start = first.getStart();
        long length = first.getTrimLength();

        activity.timeLineView.scrollToFrame((int) length + 10, true);
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.btn_split).performClick();
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }

        Clip after = EditorManager.getEditManager().getClipById(first.getMid());
        assertEquals(start, after.getStart());
        assertEquals(length, after.getTrimLength());
        assertEquals(2, mainClips().size());
    }

    private static List<Clip> mainClips() {
        return EditorManager.getEditManager().currentDataSource().getMainTrack().getClip();
    }
}
