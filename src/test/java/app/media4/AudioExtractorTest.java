package app.media4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.cydalin.mid.base.Clip;
import com.cydalin.mid.media.MediaClip;
import com.soldaza.R;
import com.soldaza.phone.ui.edit.EditorTestSupport;
import com.soldaza.phone.ui.edit.MainActivity;
import com.soldaza.phone.ui.edit.bean.BottomMenu;

import java.io.File;
import java.nio.ByteBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import app.media3.EditorManager;

/**
 * A video clip tapped in the editor has its audio extracted from the clip menu: the audio
 * track is copied to a file that becomes an audio clip linked to the video, and the video is muted;
 * the same entry, now "audio restoration", puts the audio back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = AudioExtractorTest.TimedSamplesExtractor.class)
public class AudioExtractorTest {

    /**
     * Robolectric's extractor gives no sample times (here its samples are 23,220 us apart) and
     * writes each sample after the buffer's position, where Android writes it at the offset.
     */
    @Implements(MediaExtractor.class)
    public static class TimedSamplesExtractor extends ShadowMediaExtractor {
        private int advanced;

        @Implementation
        @Override
        protected boolean advance() {
            advanced++;
            return super.advance();
        }

        @Implementation
        @Override
        protected int readSampleData(ByteBuffer buffer, int offset) {
            buffer.position(offset);
            return super.readSampleData(buffer, offset);
        }

        @Implementation
        protected long getSampleTime() {
            return advanced * 23220L;
        }
    }

    @Test
    public void videoClipsAudioIsExtractedToALinkedAudioClipAndPutBack() throws Exception {
        MainActivity editor = EditorTestSupport.openOn(EditorTestSupport.video("dock"));
        Clip video = EditorTestSupport.tapFirstClip(editor).getClip();
        MediaFormat audio = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2);
        audio.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 64);
        audio.setLong(MediaFormat.KEY_DURATION, 4 * 23220L);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(video.getPath()), audio, new byte[256]);

        editor.onMenuClick(EditorTestSupport.menu(editor, 2021));
        Clip extracted = null;
        for (int i = 0; i < 250 && extracted == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            for (Clip clip : EditorManager.getEditManager().currentDataSource().getClips()) {
                if (clip.getType() == 4 && ((MediaClip) clip).getSeparateID() == video.getMid()) {
                    extracted = clip;
                }
            }
        }

        assertNotNull(extracted);
        assertTrue(extracted.getPath().endsWith("dock" + video.getMid() + "_audio.mp3"));
        assertEquals(256, new File(extracted.getPath()).length());
        MediaClip source = (MediaClip) EditorManager.getEditManager().getClipById(video.getMid());
        assertTrue(source.isMute());
        assertTrue(source.getSeparate());

        // Tapped again, the clip's entry puts the audio back: the extracted clip goes, the sound returns.
        EditorTestSupport.tapFirstClip(editor);
        BottomMenu restore = EditorTestSupport.menu(editor, 2021);
        assertEquals(R.string.bottom_clip_audio_restoration, restore.getIconTextId());
        editor.onMenuClick(restore);
        ShadowLooper.idleMainLooper();
        assertNull(EditorManager.getEditManager().getClipById(extracted.getMid()));
        assertFalse(source.isMute());
        assertFalse(source.getSeparate());
    }
}
