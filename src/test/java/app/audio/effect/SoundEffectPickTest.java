package app.audio.effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydalin.mid.base.Clip;
import com.soldaza.R;
import com.soldaza.phone.business.api.NewMarketCallFactory;
import com.soldaza.phone.ui.edit.EditorTestSupport;
import com.soldaza.phone.ui.edit.MainActivity;

import java.io.File;

import app.media3.EditorManager;
import market.cloud.MarketCloudServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

/**
 * J15 sound effect picked: in the sound-effect panel (music menu 1002, 2103) the cloud sound's
 * download button fetches its download entry, downloads the sound package from the market CDN,
 * installs it, and its add button puts the sound on the timeline as an audio clip.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = SoundEffectPickTest.SoundFiles.class)
public class SoundEffectPickTest {

    /** The host reads an installed .mp3 as a one-second audio track (Robolectric decodes no files). */
    @Implements(MediaExtractor.class)
    public static class SoundFiles extends ShadowMediaExtractor {
        @Implementation
        @Override
        protected void setDataSource(String path) {
            if (path != null && path.endsWith(".mp3") && new File(path).isFile()) {
                MediaFormat audio = MediaFormat.createAudioFormat("audio/mpeg", 44100, 2);
                audio.setLong(MediaFormat.KEY_DURATION, 1_000_000L);
                ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), audio, new byte[64]);
            }
            super.setDataSource(path);
        }
    }

    @Test
    public void pickedCloudSoundIsDownloadedInstalledAndAddedAsAudioClip() throws Exception {
        MarketCloudServer server = new MarketCloudServer();
        server.start();
        try {
            System.setProperty(NewMarketCallFactory.BASE_URL_PROPERTY, server.getBaseUrl());
            MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.photo("sfx", Color.BLUE));
            AudioEffectDialog dialog = (AudioEffectDialog) EditorTestSupport.openPanel(activity, 1002, 2103);
            View row = null;
            for (int i = 0; i < 1500 && row == null; i++) {
                Thread.sleep(10);
                ShadowLooper.idleMainLooper();
                row = rowOf(findText(dialog.getView(), "Swipe"));
            }
            assertNotNull(row);

            row.findViewById(R.id.btn_audio_common_item_download).performClick();
            View add = row.findViewById(R.id.btn_audio_common_item_add);
            for (int i = 0; i < 1500 && add.getVisibility() != View.VISIBLE; i++) {
                Thread.sleep(10);
                ShadowLooper.idleMainLooper();
            }
            assertEquals(View.VISIBLE, add.getVisibility());
            add.performClick();
            ShadowLooper.idleMainLooper();

            Clip added = null;
            for (Clip clip : EditorManager.getEditManager().currentDataSource().getClips()) {
                if ("sfx_demo_swipe".equals(clip.getMaterialId())) {
                    added = clip;
                }
            }
            assertNotNull(added);
            assertEquals(4, added.getType());
            assertTrue(added.getPath(), added.getPath().endsWith("swipe.mp3") && new File(added.getPath()).isFile());
        } finally {
            System.clearProperty(NewMarketCallFactory.BASE_URL_PROPERTY);
            server.stop();
        }
    }

    private static View rowOf(View view) {
        while (view != null && view.findViewById(R.id.btn_audio_common_item_download) == null) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return view;
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
