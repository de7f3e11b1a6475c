package app.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaFormat;
import android.view.View;

import com.soldaza.R;
import com.soldaza.phone.ui.edit.EditorTestSupport;
import com.soldaza.phone.ui.edit.MainActivity;
import com.soldaza.phone.ui.edit.audio.music.resource.MusicActivity;
import com.soldaza.phone.ui.resource.AddResourceActivity;
import com.soldaza.phone.ui.resource.bean.MediaResourceInfo;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import app.config.StoragePaths;
import app.util2.ClickUtil;
import ui.dialog.CommonTipDialog;

/** J15 extract: the music library's extract page on a picked video that has no sound. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ExtractPageRulesTest {

    /**
     * AudioExtractor.extractAudio finds no audio track, writes nothing and reports the failure;
     * RalleRexFragment's onError shows it in a tip dialog and adds no row.
     */
    @Test
    public void aVideoWithoutSoundGivesTheFailureTipAndNoRow() throws Exception {
        MainActivity editor = EditorTestSupport.openOn(EditorTestSupport.photo("silent-quay", Color.GRAY));
        MediaResourceInfo video = EditorTestSupport.video("silent_walk");
        MediaFormat picture = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 320, 240);
        picture.setLong(MediaFormat.KEY_DURATION, 3000000L);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(video.path), picture, new byte[256]);
        File extractDir = new File(StoragePaths.getAudioExtractPath());
        extractDir.mkdirs();
        Set<String> before = new HashSet<>(Arrays.asList(extractDir.list()));

        EditorTestSupport.openPanel(editor, 1002, 2104);
        MusicActivity music = Robolectric.buildActivity(MusicActivity.class,
                shadowOf(editor).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        RalleRexFragment page = (RalleRexFragment) music.tabsAdapter.getItem(0);
        for (int i = 0; i < 250 && page.loadingView.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        int rows = page.resources.size();
        ClickUtil.lastFastClick = 0; // a tap of the test before is not taken for a double tap
        page.extractButton.performClick();
        Intent pick = shadowOf(music).getNextStartedActivity();
        AddResourceActivity picker = Robolectric.buildActivity(AddResourceActivity.class, pick).setup().get();
        picker.returnResult(video);
        shadowOf(music).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        Dialog tip = null;
        for (int i = 0; i < 250 && !(tip instanceof CommonTipDialog); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            tip = ShadowDialog.getLatestDialog();
        }
        assertTrue(tip instanceof CommonTipDialog);
        assertTrue(tip.isShowing());
        assertEquals(music.getString(R.string.extract_audio_failed_tips),
                ((CommonTipDialog) tip).messageView.getText().toString());
        assertEquals(rows, page.resources.size());
        for (String name : extractDir.list()) {
            assertFalse(name, name.endsWith("_audio.mp3") && !before.contains(name));
        }
    }
}
