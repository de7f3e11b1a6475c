/*
 * Exercises the music library reached from the editor's add-music menu under Robolectric: cloud
 * category pages served by a local MarketCloudServer, the favourites page, downloads including a
 * retry after a failed link request, and the device page's folder scan. A server started before
 * each test has its URL placed in NewMarketCallFactory's base URL property, which is cleared after
 * the test. openOnCategory601 opens the editor on a photo, opens the menus, starts MusicActivity
 * on category 601 and polls until that page lists two songs. download taps a row's download button
 * and polls until the song is marked downloaded. Added songs are then found in the project by path
 * with clipOf.
 */
package com.soldaza.phone.ui.edit.audio.music.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.soldaza.phone.ui.market.list.MarketListActivityTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.view.View;

import com.cydalin.mid.base.Clip;
import com.soldaza.phone.business.api.NewMarketCallFactory;
import com.soldaza.phone.ui.edit.EditorTestSupport;
import com.soldaza.phone.ui.edit.MainActivity;
import com.soldaza.phone.ui.resource.AddResourceActivity;
import com.soldaza.phone.ui.resource.AddResourceActivityTest;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import app.media3.EditorManager;
import app.rallerex.ExtractMusicAdapter;
import app.util2.ClickUtil;
import app.widget.progress.CircleProgressDrawable;
import market.cloud.MarketCloudServer;
import ui.dialog.CommonTipDialog;

/**
 * From the editor's music menu (add music) the music library opens; on its device page a song
 * found by the folder scan is added, and it becomes an audio clip of the project.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MusicActivityTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own server.
     */
    private final MarketCloudServer server = new MarketCloudServer();

    @Before
    public void startServer() throws Exception {
        server.start();
        // Set after start, once the server's base URL is known.
        System.setProperty(NewMarketCallFactory.BASE_URL_PROPERTY, server.getBaseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty(NewMarketCallFactory.BASE_URL_PROPERTY);
    }

    /**
     * The library opened on a cloud category (as push 20011 and the music link open it) lists that
     * category's songs (the market-cloud stand-in's); a song downloaded there is added to the project.
     */
    @Test
    public void cloudSongDownloadedInItsCategoryBecomesAnAudioClip() throws Exception {
        MusicCategoryFragment page = openOnCategory601();
        MusicActivity music = (MusicActivity) page.requireActivity();
        // The served category lists two songs, so the count also shows the page was filled from
        // the server.
        assertEquals(2, page.adapter.getItemCount());

        MusicResource song = page.adapter.items.get(1);
        ExtractMusicAdapter.MusicViewHolder holder = download(page, 1);
        // The song's add button lies whole inside its list (a row was 446 dp high).
        Rect add = new Rect(0, 0, holder.addButton.getWidth(), holder.addButton.getHeight());
        // Maps the button's bounds into the list's coordinates so its bottom can be compared with
        // the list's height; a row taller than the list would push the button below it.
        page.recyclerView.offsetDescendantRectToMyCoords(holder.addButton, add);
        assertTrue(add.bottom <= page.recyclerView.getHeight());
        holder.addButton.performClick();
        ShadowLooper.idleMainLooper();

        // clipOf returns the last clip with that path, so the type checked is the one of the
        // newest clip made from the song.
        assertEquals(4, clipOf(song.path).getType());
        assertTrue(music.isFinishing());
    }

    /**
     * In the library opened on its own on a cloud category (push 20011, the music link), a
     * downloaded song's add opens the picker; the new project has the picked photo and the song.
     */
    @Test
    public void songAddedInTheLibraryOfANoticeGoesIntoTheNewProject() throws Exception {
        File photo = AddResourceActivityTest.albumPhoto();
        // Built with newIntent, not from an editor's started intent; the add tap is then expected
        // to start AddResourceActivity, which is built from the next started activity.
        MusicCategoryFragment page = openOnCategory601(MusicActivity.newIntent(RuntimeEnvironment.getApplication(), 2106, "601", true));
        MusicResource song = page.adapter.items.get(1);
        download(page, 1).addButton.performClick();
        AddResourceActivity picker = Robolectric.buildActivity(AddResourceActivity.class,
                shadowOf(page.requireActivity()).getNextStartedActivity()).setup().get();
        // The supplier gives null while the picker's grid is still empty and true once it has a
        // child.
        waitFor(() -> picker.gridView.getChildCount() > 0 ? true : null);
        picker.gridView.getChildAt(0).performClick();
        AddResourceActivityTest.importToTheEditor(picker);

        // The picked photo must be the first clip at level 50 of the new project.
        assertEquals(photo.getPath(), EditorManager.getEditManager().currentDataSource().getClipsByLevel(50).get(0).getPath());
        assertEquals(4, clipOf(song.path).getType());
    }

    /** Two songs hearted on their category page are listed on the favourites page; one un-hearted, one is. */
    @Test
    public void heartedSongsAreListedOnTheFavouritesPage() throws Exception {
        MusicCategoryFragment page = openOnCategory601();
        MusicCategoryFragment favourites = (MusicCategoryFragment) ((MusicActivity) page.requireActivity()).categoryAdapter.getItem(0);
        // Hearts row 0, then row 1, then row 0 again: after the second tap two songs are
        // favourites, and the third tap un-hearts row 0, leaving only row 1's song.
        for (int heart : new int[]{0, 1, 0}) {
            // Laid out again before each lookup, because findViewHolderForAdapterPosition returns
            // null for rows that are not laid out, and a heart tap can change the list.
            page.recyclerView.layout(0, 0, 720, 1000);
            ((ExtractMusicAdapter.MusicViewHolder) page.recyclerView.findViewHolderForAdapterPosition(heart)).favouriteButton.performClick();
            ShadowLooper.idleMainLooper();
            // Checked only after the second tap, when both songs are hearted.
            if (heart == 1) assertEquals(2, favourites.adapter.getItemCount());
        }
        assertEquals(1, favourites.adapter.getItemCount());
        // The song left on favourites is compared by resId with the category page's row 1.
        assertEquals(page.adapter.items.get(1).resId, favourites.adapter.items.get(0).resId);
    }

    /** A downloaded song hearted is listed on the favourites page with its title and length, and added from there. */
    @Test
    public void downloadedSongHeartedIsAddedFromTheFavouritesPage() throws Exception {
        MusicCategoryFragment page = openOnCategory601();
        MusicResource song = page.adapter.items.get(0);
        ExtractMusicAdapter.MusicViewHolder row = download(page, 0);
        // Registered after download because the song's path is set by then; the 125000 length
        // asserted below comes from this entry.
        ShadowMediaMetadataRetriever.addMetadata(song.path, MediaMetadataRetriever.METADATA_KEY_DURATION, "125000");
        row.favouriteButton.performClick();
        MusicCategoryFragment favourites = (MusicCategoryFragment) ((MusicActivity) page.requireActivity()).categoryAdapter.getItem(0);
        int listed = -1; // the hearted song's row (an earlier test may have left its favourites)
        // Polls for up to 250 rounds of 20 ms, about five seconds, until the song appears on
        // favourites; the inner loop keeps the last row whose path matches.
        for (int i = 0; i < 250 && listed < 0; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            for (int at = 0; at < favourites.adapter.getItemCount(); at++) {
                if (song.path.equals(favourites.adapter.items.get(at).path)) listed = at;
            }
        }
        // Title and duration are compared as one string, so a failure message shows both values.
        assertEquals(song.title + " 125000", favourites.adapter.items.get(listed).title + " " + favourites.adapter.items.get(listed).duration);

        // The favourites list is laid out so the holder of the found row exists before its add
        // button is tapped.
        favourites.recyclerView.layout(0, 0, 720, 1000);
        ((ExtractMusicAdapter.MusicViewHolder) favourites.recyclerView.findViewHolderForAdapterPosition(listed)).addButton.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(4, clipOf(song.path).getType());
    }

    /** A song whose link request failed (the market server down) downloads on the next tap of its download button. */
    @Test
    public void songWhoseLinkRequestFailedDownloadsOnTheNextTap() throws Exception {
        // The market's data with its two songs under ids of their own, which no other test has downloaded
        Path stubs = Paths.get("stubs/market-cloud"), data = RuntimeEnvironment.getApplication().getCacheDir().toPath().resolve("market-cloud");
        // Files.walk visits a directory before its contents, so each directory is copied, and so
        // created, before the files inside it.
        try (Stream<Path> files = Files.walk(stubs)) {
            for (Path from : (Iterable<Path>) files::iterator) Files.copy(from, data.resolve(stubs.relativize(from).toString()));
        }
        // Every "601 in the category's song list becomes "609, giving the songs ids of their own,
        // and the link response stored for 6011 is copied under 6091 so a request for 6091 gets
        // the same answer.
        Path songs = data.resolve("market/v1/music/items/601.json"), url = data.resolve("market/v1/music/url");
        Files.write(songs, new String(Files.readAllBytes(songs), StandardCharsets.UTF_8).replace("\"601", "\"609").getBytes(StandardCharsets.UTF_8));
        Files.copy(url.resolve("6011.json"), url.resolve("6091.json"));
        // A second server serves this copy, while the one started in @Before keeps serving the
        // unchanged data.
        MarketCloudServer market = new MarketCloudServer(data.toFile());
        market.start();
        try {
            System.setProperty(NewMarketCallFactory.BASE_URL_PROPERTY, market.getBaseUrl());
            // Opened while the property points at the second server, so the page lists the renamed
            // songs.
            MusicCategoryFragment page = openOnCategory601();
            MusicResource song = page.adapter.items.get(0);
            ExtractMusicAdapter.MusicViewHolder holder = (ExtractMusicAdapter.MusicViewHolder) page.recyclerView.findViewHolderForAdapterPosition(0);
            // Nothing is expected to listen on port 1 of the loopback address, so the link request
            // for the next tap fails.
            System.setProperty(NewMarketCallFactory.BASE_URL_PROPERTY, "http://127.0.0.1:1/");
            // Zeroed before each of the two taps, so the time of an earlier click does not stop
            // this one.
            ClickUtil.lastFastClick = 0;
            holder.downloadButton.performClick();
            // Waits until the button no longer shows the progress drawable, which means the failed
            // attempt has finished.
            waitFor(() -> holder.downloadButton.getDrawable() instanceof CircleProgressDrawable ? null : true);
            // Pointed back at the second server before the retry, so the second tap can fetch the
            // link and the file.
            System.setProperty(NewMarketCallFactory.BASE_URL_PROPERTY, market.getBaseUrl());
            ClickUtil.lastFastClick = 0;

            download(page, 0);
            assertTrue(song.path != null && new File(song.path).isFile());
        } finally {
            // Stopped in finally so the extra server does not outlive a failed assertion.
            market.stop();
        }
    }

    /** The song of this row downloaded (a playable file); gives the row. */
    private static ExtractMusicAdapter.MusicViewHolder download(MusicCategoryFragment page, int row) throws InterruptedException {
        ExtractMusicAdapter.MusicViewHolder holder =
                (ExtractMusicAdapter.MusicViewHolder) page.recyclerView.findViewHolderForAdapterPosition(row);
        MusicResource song = page.adapter.items.get(row);
        if (!song.downloaded) holder.downloadButton.performClick(); // an earlier test may have downloaded it
        // Polls up to 250 rounds of 20 ms, idling the main looper so posted results arrive; the
        // loop does not fail on its own if the download never finishes.
        for (int i = 0; i < 250 && !song.downloaded; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // Robolectric's retriever reports only metadata added to it, so the downloaded file is
        // given an audio mime type before anything adds it.
        ShadowMediaMetadataRetriever.addMetadata(song.path, MediaMetadataRetriever.METADATA_KEY_MIMETYPE, "audio/mpeg");
        return holder;
    }

    /** The library opened from the editor on cloud category 601 (as push 20011 and the music link open it), once that page lists its two songs. */
    private static MusicCategoryFragment openOnCategory601() throws Exception {
        MainActivity editor = EditorTestSupport.openOn(EditorTestSupport.photo("quay", Color.CYAN));
        // Opening menus 1002 and 2106 makes the editor start the library; that intent is taken and
        // given category 601 as an extra.
        EditorTestSupport.openPanel(editor, 1002, 2106);
        return openOnCategory601(shadowOf(editor).getNextStartedActivity().putExtra(MusicActivity.EXTRA_CATEGORY, "601"));
    }

    private static MusicCategoryFragment openOnCategory601(Intent started) throws Exception {
        MusicActivity music = Robolectric.buildActivity(MusicActivity.class, started).setup().get();
        MusicCategoryFragment page = null;
        // The page is looked up again each round, because the category pages are created
        // asynchronously; if the loop ends with no page, the layout call below throws.
        for (int i = 0; i < 250 && (page == null || page.adapter.getItemCount() < 2); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            page = music.categoryPages.isEmpty() ? null : (MusicCategoryFragment) music.categoryAdapter.getItem(music.categoryPager.getCurrentItem());
        }
        // Laid out at 720 by 1000 so holders exist for the rows the tests tap.
        page.recyclerView.layout(0, 0, 720, 1000);
        return page;
    }

    @Test
    public void scannedSongAddedFromTheLibraryBecomesAnAudioClip() throws Exception {
        // Writes 256 zero bytes; the metadata added next makes the file read as audio/mpeg of 4000
        // ms.
        File song = new File(Environment.getExternalStorageDirectory(), "Music/harbour_song.mp3");
        song.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(song)) {
            out.write(new byte[256]);
        }
        ShadowMediaMetadataRetriever.addMetadata(song.getPath(), MediaMetadataRetriever.METADATA_KEY_MIMETYPE, "audio/mpeg");
        ShadowMediaMetadataRetriever.addMetadata(song.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");

        MainActivity editor = EditorTestSupport.openOn(EditorTestSupport.photo("harbour", Color.CYAN));
        EditorTestSupport.openPanel(editor, 1002, 2106);
        Intent started = shadowOf(editor).getNextStartedActivity();
        assertEquals(MusicActivity.class.getName(), started.getComponent().getClassName());

        MusicActivity music = Robolectric.buildActivity(MusicActivity.class, started).setup().get();
        // Tab 1 is the device page.
        music.tabLayout.getTabAt(1).select();
        ShadowLooper.idleMainLooper();
        ScanMusicFragment device = (ScanMusicFragment) music.tabsAdapter.getItem(1);
        // The scan count text stays empty until the device page has loaded its list.
        for (int i = 0; i < 250 && device.tvScanCount.getText().length() == 0; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }

        device.tvScan.performClick();
        ScanMusicFileDialog scan = (ScanMusicFileDialog) device.getChildFragmentManager().findFragmentByTag("ScanMusicFileActivity");
        scan.selectAllLayout.performClick();
        scan.scanButton.performClick();
        Dialog tip = null;
        // The scan ends with a CommonTipDialog; the loop polls the latest dialog until one
        // appears.
        for (int i = 0; i < 250 && !(tip instanceof CommonTipDialog); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            tip = ShadowDialog.getLatestDialog();
        }
        tip.dismiss();
        ShadowLooper.idleMainLooper();

        int row = -1;
        // Keeps the last row whose path matches; if the scan did not list the song, row stays -1
        // and no holder is found.
        for (int i = 0; i < device.musicList.size(); i++) {
            if (song.getPath().equals(device.musicList.get(i).path)) {
                row = i;
            }
        }
        // Scrolling binds a holder for the row so its add button can be read.
        device.recyclerView.scrollToPosition(row);
        ShadowLooper.idleMainLooper();
        ExtractMusicAdapter.MusicViewHolder holder =
                (ExtractMusicAdapter.MusicViewHolder) device.recyclerView.findViewHolderForAdapterPosition(row);
        assertEquals(View.VISIBLE, holder.addButton.getVisibility());
        holder.addButton.performClick();
        ShadowLooper.idleMainLooper();

        Clip added = clipOf(song.getPath());
        assertNotNull(added);
        assertEquals(4, added.getType());
        // The editor records the id of the clip just added, and it must be the song's clip.
        assertEquals(added.getMid(), editor.getClipId());
        assertTrue(music.isFinishing());
    }

    /** The project's clip of this file (the last one, null if none). */
    public static Clip clipOf(String path) {
        // Keeps the last match rather than the first, so when several clips share the path, the
        // one latest in getClips order is returned.
        Clip added = null;
        for (Clip clip : EditorManager.getEditManager().currentDataSource().getClips()) {
            if (path.equals(clip.getPath())) {
                added = clip;
            }
        }
        return added;
    }
}
