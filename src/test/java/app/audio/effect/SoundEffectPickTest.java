package app.audio.effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.mid.base.Clip;
import com.soldaza.R;
import com.soldaza.phone.business.api.NewMarketCallFactory;
import com.soldaza.phone.ui.edit.EditorTestSupport;
import com.soldaza.phone.ui.edit.MainActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import app.media3.EditorManager;
import market.cloud.MarketCloudServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

/**
 * Sound effect picked: in the sound-effect panel (music menu 1002, 2103) the cloud sound's
 * download button fetches its download entry, downloads the sound package from the market CDN,
 * installs it, its row shows the sound's length, and its add button puts the sound on the timeline as an
 * audio clip.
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

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void pickedCloudSoundIsDownloadedInstalledAndAddedAsAudioClip() throws Exception {
        MarketCloudServer server = new MarketCloudServer();
        server.start();
        try {
            System.setProperty(NewMarketCallFactory.BASE_URL_PROPERTY, server.getBaseUrl());
            View row = openSwipeRow();

            row.findViewById(R.id.btn_audio_common_item_download).performClick();
            assertSwipeAddedAsAudioClip(row);
        } finally {
            System.clearProperty(NewMarketCallFactory.BASE_URL_PROPERTY);
            server.stop();
        }
    }

    /**
     * The sound package is missing on the CDN: the download fails, the row shows its download icon
     * again, and once the package is served a second tap downloads the sound and adds it.
     */
    @Test
    public void failedSoundDownloadShowsDownloadIconAndSecondTapDownloadsIt() throws Exception {
        File data = temp.newFolder("market-cloud");
        Path from = new File("stubs/market-cloud").toPath();
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                Path to = data.toPath().resolve(from.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(to);
                } else if (!path.getFileName().toString().equals("sfx_demo.zip")) {
                    Files.copy(path, to);
                }
            }
        }
        MarketCloudServer server = new MarketCloudServer(data);
        server.start();
        try {
            System.setProperty(NewMarketCallFactory.BASE_URL_PROPERTY, server.getBaseUrl());
            View row = openSwipeRow();
            ImageView download = row.findViewById(R.id.btn_audio_common_item_download);
            ResourceItemViewModel item = (ResourceItemViewModel) ((AudioEffectViewHolder) findHolder(row)).getBoundItem();

            download.performClick();
            for (int i = 0; i < 1500 && !Float.valueOf(-1f).equals(item.getProgress().getValue()); i++) {
                Thread.sleep(10);
                ShadowLooper.idleMainLooper();
            }
            assertEquals(Float.valueOf(-1f), item.getProgress().getValue());
            assertEquals(View.VISIBLE, download.getVisibility());
            assertEquals(R.drawable.icon20_download, shadowOf(download.getDrawable()).getCreatedFromResId());
            assertFalse(item.isDownloading());

            Files.copy(from.resolve("files/sfx_demo.zip"), data.toPath().resolve("files/sfx_demo.zip"));
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // a tap within 800 ms of the last one is ignored
            download.performClick();
            assertSwipeAddedAsAudioClip(row);
        } finally {
            System.clearProperty(NewMarketCallFactory.BASE_URL_PROPERTY);
            server.stop();
        }
    }

    /** Opens the sound-effect panel on a photo project and waits for the cloud sound "Swipe"'s row. */
    private static View openSwipeRow() throws Exception {
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.photo("sfx", Color.BLUE));
        AudioEffectDialog dialog = (AudioEffectDialog) EditorTestSupport.openPanel(activity, 1002, 2103);
        View row = null;
        for (int i = 0; i < 1500 && row == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
            row = rowOf(AudioEffectDialogTest.findText(dialog.getView(), "Swipe"));
        }
        assertNotNull(row);
        return row;
    }

    /** Waits for the row's add button, taps it and checks the installed sound is on the timeline. */
    private static void assertSwipeAddedAsAudioClip(View row) throws Exception {
        View add = row.findViewById(R.id.btn_audio_common_item_add);
        for (int i = 0; i < 1500 && add.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(View.VISIBLE, add.getVisibility());
        // The row shows the installed sound's length as mm:ss (the file is one second long).
        assertEquals("00:01", ((TextView) row.findViewById(R.id.tv_audio_common_item_description)).getText().toString());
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
    }

    private static RecyclerView.ViewHolder findHolder(View view) {
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return ((RecyclerView) view.getParent()).getChildViewHolder(view);
    }

    private static View rowOf(View view) {
        while (view != null && view.findViewById(R.id.btn_audio_common_item_download) == null) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return view;
    }
}
