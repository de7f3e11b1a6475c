package app.export2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.cydalin.mid.base.Clip;
import com.cydalin.mid.utils.ClipDataUtil;
import com.cydalin.ui.TimeLineView;
import com.soldaza.R;
import com.soldaza.phone.ui.edit.EditorTestSupport;
import com.soldaza.phone.ui.edit.MainActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.audio.MusicClipHelper;
import app.media3.EditorManager;

/**
 * Rule of the export's space check (EditPresenter.prepareExport, ExportManager.getTimelineLength):
 * the video's size is estimated over the longest track, also when it is not the main track.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ExportSpaceRulesTest {

    /**
     * With room enough for a one-photo project (the export tests export one on as many free blocks),
     * a one-hour song put under the photo makes the export too big: it is refused and nothing written.
     */
    @Test
    public void songRunningPastThePicturesCountsInTheExportSize() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity activity = EditorTestSupport.openExport(100000, EditorTestSupport.photo("shortPicture", Color.CYAN));
        File song = new File(app.getExternalFilesDir(null), "longSong.mp3");
        try (FileOutputStream out = new FileOutputStream(song)) {
            out.write(new byte[64]);
        }
        Clip clip = MusicClipHelper.insertAudioClip(song.getPath(), "longSong", 3600 * 1000L);
        assertNotNull(clip);
        // The song is put in as long as the picture; its end handle is dragged out to the song's end.
        EditorTestSupport.tapClip(activity, clip.getMid());
        TimeLineView timeline = activity.timeLineView;
        Rect bounds = timeline.getSelectedClipView().getBounds();
        float from = bounds.right - timeline.getScrollX();
        float to = from + clip.getLength() * timeline.getPixelsPerFrame();
        long down = SystemClock.uptimeMillis();
        touch(timeline, down, MotionEvent.ACTION_DOWN, from, bounds.centerY());
        touch(timeline, down, MotionEvent.ACTION_UP, to, bounds.centerY());
        assertEquals(clip.getLength(), EditorManager.getEditManager().getClipById(clip.getMid()).getTrimLength());
        for (int i = 0; i < 100 && ClipDataUtil.isIsInOneTrimLifecycle(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }

        activity.findViewById(R.id.btn_export).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(app.getString(R.string.export_not_enough_rom), ShadowToast.getTextOfLatestToast());
        assertFalse(ExportManager.getInstance().isExporting());
        assertNull(activity.exportPath);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private static void touch(TimeLineView timeline, long down, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        timeline.dispatchTouchEvent(event);
        event.recycle();
        ShadowLooper.idleMainLooper();
    }
}
