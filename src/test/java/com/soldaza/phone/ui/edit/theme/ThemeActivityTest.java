package com.soldaza.phone.ui.edit.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydalin.mid.base.Clip;
import com.cydalin.mid.project.Project;
import com.cydalin.mid.project.ProjectUtil;
import com.soldaza.R;
import com.soldaza.phone.business.track.TrackEventUtils;
import com.minovik.sdk.ad.MediationOnMainLooper;
import com.soldaza.phone.business.api.NewMarketCallFactory;
import com.soldaza.phone.business.api.gxcloud.GXCloudHost;
import com.soldaza.phone.ui.market.list.MarketListActivity;
import com.soldaza.phone.ui.market.list.MarketListActivityTest;
import com.soldaza.phone.ui.edit.EditorExportLeaveTest;
import com.soldaza.phone.ui.edit.EditorTestSupport;
import com.soldaza.phone.ui.edit.audio.music.resource.MusicActivity;
import com.soldaza.phone.ui.edit.audio.music.resource.MusicResource;
import com.soldaza.phone.ui.templates.details.TemplatesDetailActivityTest;
import com.soldaza.phone.ui.homepage.ShareActivity;
import com.soldaza.phone.ui.resource.AddResourceActivity;
import com.soldaza.phone.ui.resource.MediaStoreProvider;
import com.soldaza.phone.ui.resource.bean.MediaResourceInfo;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.StringJoiner;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.json.JSONException;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import com.google.android.material.tabs.TabLayout;

import app.config.StoragePaths;
import app.export2.ExportManager;
import app.market6.MarketListRulesTest;
import app.music.RalleRexFragment;
import market.cloud.MarketCloudServer;
import gxcloud.GXCloudServer;
import app.media3.EditorManager;
import app.util2.LocalProjectManager;

/**
 * A theme project of two picked photos opened from the drafts goes to the theme editor, which
 * lays the photos out under the default theme (the app's asset RetroStyle02.zip) and saves it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ThemeActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /** The store's list asks the ad SDK, started here from the app's local ad configuration. */
    @Rule
    public MediationOnMainLooper mediation = new MediationOnMainLooper();
    private static final Pattern SLOT_END = Pattern.compile("\"mEnd\":(89|59)\\b");
    private MarketCloudServer market;
    private GXCloudServer groups;

    @Test
    public void themeProjectOfPickedPhotosIsBuiltWithTheDefaultTheme() throws Exception {
        ArrayList<MediaResourceInfo> picked = new ArrayList<>();
        ThemeActivity activity = openThemeProject(picked);

        Project saved = savedProject(activity);
        assertEquals("RetroStyle02", saved.getThemeName());
        assertTrue(new File(saved.getThemePath()).isFile());
        List<Clip> main = mainTrack(saved);
        assertEquals(2, main.size());
        assertEquals(picked.get(0).path, main.get(0).getPath());
        assertEquals(picked.get(1).path, main.get(1).getPath());
        // The theme's head slot is 3 s and its foot slot 2 s (30 fps); the draft had 3 s each.
        assertEquals(90, main.get(0).getTrimLength());
        assertEquals(90, main.get(1).getPosition());
        assertEquals(60, main.get(1).getTrimLength());
        // The draft has no music: the music row shows "no music" chosen.
        assertEquals(0, activity.musicAdapter.getSelectedPosition());
        LocalProjectManager.deleteProject(saved);
    }

    /** A clip's add button opens the picker; the picked photo joins the slideshow after that clip. */
    @Test
    public void addButtonPutsAPickedPhotoIntoTheSlideshow() throws Exception {
        ArrayList<MediaResourceInfo> picked = new ArrayList<>();
        ThemeActivity activity = openThemeProject(picked);
        Application app = RuntimeEnvironment.getApplication();
        String photo = EditorTestSupport.photo("theme-blue", Color.BLUE).path;
        MediaStoreProvider.install(new File(photo));

        activity.clipList.getChildAt(0).findViewById(R.id.image_add).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AddResourceActivity.class.getName(), pick.intent.getComponent().getClassName());
        AddResourceActivity picker = Robolectric.buildActivity(AddResourceActivity.class, pick.intent).setup().get();
        for (int i = 0; i < 50 && picker.gridView.getChildCount() == 0; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        picker.gridView.getChildAt(0).performClick();
        picker.importButton.performClick();
        shadowOf(activity).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        // Head, the theme's body slot (2.5 s) with the new photo, then the foot.
        List<Clip> main = mainTrack(savedProject(activity));
        assertEquals(3, main.size());
        assertEquals(picked.get(0).path, main.get(0).getPath());
        assertEquals(photo, main.get(1).getPath());
        assertEquals(75, main.get(1).getTrimLength());
        assertEquals(picked.get(1).path, main.get(2).getPath());
        assertEquals(3, activity.clipList.getAdapter().getItemCount());
        LocalProjectManager.deleteProject(activity.editContext.project);
    }

    /**
     * A clip's delete button takes the photo out and the slideshow is rebuilt; a single photo
     * fills both the theme's head and foot slots, and the last photo cannot be deleted.
     */
    @Test
    public void deleteButtonTakesAPhotoOutButKeepsTheLast() throws Exception {
        ArrayList<MediaResourceInfo> picked = new ArrayList<>();
        ThemeActivity activity = openThemeProject(picked);

        activity.clipList.getChildAt(1).findViewById(R.id.btn_delete).performClick();
        ShadowLooper.idleMainLooper();
        List<Clip> main = mainTrack(savedProject(activity));
        assertEquals(2, main.size());
        assertEquals(picked.get(0).path, main.get(0).getPath());
        assertEquals(picked.get(0).path, main.get(1).getPath());
        assertEquals(60, main.get(1).getTrimLength());

        activity.clipList.getChildAt(0).findViewById(R.id.btn_delete).performClick();
        assertEquals(1, activity.editContext.mediaResources.size());
        LocalProjectManager.deleteProject(activity.editContext.project);
    }

    /**
     * A theme clip held and dragged past the next one swaps the two photos, and the slideshow
     * is rebuilt in the new order.
     */
    @Test
    public void clipDraggedPastTheNextSwapsThePhotos() throws Exception {
        ArrayList<MediaResourceInfo> picked = new ArrayList<>();
        ThemeActivity activity = openThemeProject(picked);
        View first = activity.clipList.getChildAt(0);
        View second = activity.clipList.getChildAt(1);
        float y = first.getTop() + first.getHeight() / 2f;
        float from = first.getLeft() + first.getWidth() / 2f;
        float to = second.getRight() + first.getWidth() / 2f;

        long down = SystemClock.uptimeMillis();
        touch(activity.clipList, down, MotionEvent.ACTION_DOWN, from, y);
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
        for (int step = 1; step <= 10; step++) {
            touch(activity.clipList, down, MotionEvent.ACTION_MOVE, from + (to - from) * step / 10, y);
        }
        touch(activity.clipList, down, MotionEvent.ACTION_UP, to, y);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        List<Clip> main = mainTrack(savedProject(activity));
        assertEquals(picked.get(1).path, main.get(0).getPath());
        assertEquals(picked.get(0).path, main.get(1).getPath());
        LocalProjectManager.deleteProject(activity.editContext.project);
    }

    /** The export button (the settings, then the export) writes the slideshow and shares it, counted as a theme's export. */
    @Test
    public void exportButtonExportsTheSlideshowAndOpensSharing() throws Exception {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        List<String> counted = new ArrayList<>();
        TrackEventUtils.observer = (event, properties) -> {
            if (properties.has("project_export_suc")) counted.add(properties.optString("project_export_suc"));
        };
        ThemeActivity activity = openThemeProject(new ArrayList<>());
        try {
            activity.findViewById(R.id.btn_export).performClick();
            ShadowLooper.idleMainLooper();
            activity.findViewById(R.id.btn_export).performClick();

            String path = EditorTestSupport.awaitShare().getStringExtra(ShareActivity.EXTRA_EXPORT_PATH);
            assertEquals(activity.editContext.project.getExportVideoPath(), path);
            assertTrue(path, new File(path).length() > 0);
            assertTrue(counted.toString(), counted.contains("theme"));
        } finally {
            TrackEventUtils.observer = null;
            LocalProjectManager.deleteProject(activity.editContext.project);
        }
    }

    /** Leaving the theme editor while its export runs ends the export, so a later export button works again. */
    @Test
    public void leavingTheEditorDuringItsExportLetsALaterExportStart() throws Exception {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        Application app = RuntimeEnvironment.getApplication();
        EditorTestSupport.openOn(EditorTestSupport.photo("theme-leave", Color.RED));
        Project project = LocalProjectManager.getInstance().getCurrentProject();
        project.setDataSource(EditorManager.getEditManager().currentDataSource());
        project.setTheme(true);
        LocalProjectManager.getInstance().saveCurrentProject();
        new File(StoragePaths.getProjectPath(), project.getProjectId()).mkdirs();
        LocalProjectManager.getInstance().openProjectEditor(app, project);
        ActivityController<ThemeActivity> editor = Robolectric.buildActivity(ThemeActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        ThemeActivity activity = editor.get();
        for (int i = 0; i < 250 && activity.themeFragment == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        try {
            activity.findViewById(R.id.btn_export).performClick();
            ShadowLooper.idleMainLooper();
            activity.findViewById(R.id.btn_export).performClick();
            assertTrue("export not started", ExportManager.getInstance().isExporting());

            editor.pause().stop().destroy();
            for (int i = 0; i < 500 && (ExportManager.getInstance().isExporting() || EditorExportLeaveTest.exportThreadAlive()); i++) {
                Thread.sleep(10);
                ShadowLooper.idleMainLooper();
            }
            assertFalse("the export manager stays busy after the theme editor was left", ExportManager.getInstance().isExporting());
        } finally {
            LocalProjectManager.deleteProject(activity.editContext.project);
        }
    }

    /**
     * A new theme project's way in: the store's theme category (the market's Theme_a, after the
     * GX template groups) lists its themes (MarketListFragment, type 23); a theme tapped opens the
     * picker, and the picked photo makes a new theme project of that theme (downloaded) in the theme
     * editor, whose first page lists the category's market themes after the built-in one.
     */
    @Test
    public void storeThemeMakesAThemeProjectOfThePickedPhoto() throws Exception {
        MediaResourceInfo red = EditorTestSupport.photo("store-theme-red", Color.RED);
        AddResourceActivity picker = pickInStore(marketThemes(true, "301 Retro 90 60"), 4714, red);

        ThemeActivity activity = themeEditor(TemplatesDetailActivityTest.nextStarted(picker, ThemeActivity.class));
        Project saved = savedProject(activity);
        assertTrue(saved.isTheme());
        assertEquals(red.path, mainTrack(saved).get(0).getPath());
        assertEquals("Retro", saved.getThemeName());
        assertTrue(saved.getThemePath(), saved.getThemePath().endsWith("retro/retro.theme") && new File(saved.getThemePath()).isFile());
        // The store's theme is in the theme module, as one downloaded in the editor: shown downloaded, in use.
        ThemeResourceFragment page = marketPage(activity);
        assertTrue(page.adapter.items.get(1).downloaded);
        assertEquals(1, page.adapter.selectedPosition);
        LocalProjectManager.deleteProject(saved);
    }

    /**
     * A store theme whose zip is not served tells the user as the market does (network error,
     * try again) and leaves no project in the drafts; the picker stays open.
     */
    @Test
    public void storeThemeThatFailsToDownloadLeavesNoProject() throws Exception {
        int drafts = LocalProjectManager.getInstance().getProject().size();
        AddResourceActivity picker = pickInStore(marketThemes(false, "303 Pier 90 60"), 4715,
                EditorTestSupport.photo("store-theme-blue", Color.BLUE));
        MarketListActivityTest.waitFor(ShadowToast::getLatestToast);
        assertEquals(picker.getString(R.string.network_error_try_again), ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());
        MarketListActivityTest.waitFor(() -> LocalProjectManager.getInstance().getProject().size() == drafts ? true : null);
    }

    /**
     * With the store data that stubs/market-cloud ships: notice 2012 opens the theme
     * store, whose Travel page's theme opens the picker; two picked photos make a theme project
     * under that theme (downloaded) in the theme editor.
     */
    @Test
    public void shippedTravelThemeMakesAThemeProjectOfTwoPickedPhotos() throws Exception {
        market = MarketListRulesTest.startServer(folder.newFolder("market-cloud"));
        MediaResourceInfo red = EditorTestSupport.photo("travel-red", Color.RED);
        MediaResourceInfo green = EditorTestSupport.photo("travel-green", Color.GREEN);
        AddResourceActivity picker = pickFirstTheme(MarketListActivityTest.storeOfNotice("2012"), "Theme_travel", red, green);

        ThemeActivity activity = themeEditor(TemplatesDetailActivityTest.nextStarted(picker, ThemeActivity.class));
        Project saved = savedProject(activity);
        assertEquals("Retro trip", saved.getThemeName());
        assertTrue(saved.getThemePath(), saved.getThemePath().endsWith("retro_trip/retro_trip.theme") && new File(saved.getThemePath()).isFile());
        List<Clip> main = mainTrack(saved);
        assertEquals(red.path, main.get(0).getPath());
        assertEquals(green.path, main.get(1).getPath());
        // The editor's Travel page lists it after the built-in theme, in use.
        assertEquals(1, marketPage(activity).adapter.selectedPosition);
        LocalProjectManager.deleteProject(saved);
    }

    /**
     * The theme editor's pages show their categories' names as tabs; a market theme tapped there
     * is downloaded into the theme module, its row then shows it downloaded, and tapped again it
     * rebuilds the project under that theme, from that theme's own file also when it is the second
     * theme picked (the project's default theme has a 90-frame head slot and a 60-frame foot slot).
     */
    @Test
    public void marketThemeTappedInTheEditorIsDownloadedAndUsed() throws Exception {
        marketThemes(true, "302 Tram 60 120", "304 Dunes 120 45");
        ThemeActivity activity = openThemeProject(new ArrayList<>());
        ThemeResourceFragment page = marketPage(activity);
        // The pages are named by their categories.
        TabLayout tabs = activity.themeFragment.tabLayout;
        assertEquals(2, tabs.getTabCount());
        assertEquals("Seaside", tabs.getTabAt(0).getText());
        assertEquals("City", tabs.getTabAt(1).getText());
        assertThemeUsed(activity, page, 1, "Tram", 60, 120);
        assertThemeUsed(activity, page, 2, "Dunes", 120, 45);
        LocalProjectManager.deleteProject(activity.editContext.project);
    }

    /**
     * A market theme whose download list comes back empty stops loading in the editor, so its
     * row can be tapped again: once the list is served, that tap downloads the theme and uses it.
     */
    @Test
    public void marketThemeWithAnEmptyDownloadListCanBeTappedAgain() throws Exception {
        File download = new File(marketThemes(true, "310 Tram 60 120"), "market/v1/resource/download/310.json");
        byte[] served = Files.readAllBytes(download.toPath());
        Files.write(download.toPath(), "{\"items\":[]}".getBytes(StandardCharsets.UTF_8));
        ThemeActivity activity = openThemeProject(new ArrayList<>());
        ThemeResourceFragment page = marketPage(activity);
        ThemeDownloadObserver tram = page.adapter.items.get(1);
        page.recyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(tram.downloading);
        MarketListActivityTest.waitFor(() -> tram.downloading ? null : true);

        Files.write(download.toPath(), served);
        assertThemeUsed(activity, page, 1, "Tram", 60, 120);
        LocalProjectManager.deleteProject(activity.editContext.project);
    }

    /**
     * In the editor of a project made under a store theme (Pier), reopened from the drafts, the
     * music row names the theme's song with its theme's name and cover, which it keeps when a picture
     * deleted rebuilds the project under that theme; each theme picked after it brings its own song,
     * named by that theme.
     */
    @Test
    public void themesPickedAfterTheProjectsThemeBringTheirOwnSongs() throws Exception {
        File data = marketThemes(true, "305 Pier 90 60", "306 Tram 60 120", "307 Dunes 120 45");
        AddResourceActivity picker = pickInStore(data, 4716, EditorTestSupport.photo("pier-theme-red", Color.RED));
        ThemeActivity editor = themeEditor(TemplatesDetailActivityTest.nextStarted(picker, ThemeActivity.class));
        Application app = RuntimeEnvironment.getApplication();
        LocalProjectManager.getInstance().openProjectEditor(app, savedProject(editor));
        ThemeActivity activity = themeEditor(shadowOf(app).getNextStartedActivity());
        assertEquals("Pier", songName(activity));
        // Its cover (the theme's cover.png), not the placeholder shape.
        waitForSongCover(activity);
        // The selection drawn over the chosen song lets its cover show (not an opaque fill).
        assertEquals(PixelFormat.TRANSLUCENT, ThemeMusicTest.musicRow(activity, 1).findViewById(R.id.view_shadow).getBackground().getOpacity());
        activity.clipList.getChildAt(1).findViewById(R.id.btn_delete).performClick();
        assertNotNull(savedProject(activity).getThemeMusicCover());
        waitForSongCover(activity);
        ThemeResourceFragment page = marketPage(activity);
        assertThemeUsed(activity, page, 2, "Tram", 60, 120);
        assertEquals(new File(data, "files/tram.mp3").getPath(), savedProject(activity).getThemeMusicPath());
        assertEquals("Tram", songName(activity));
        assertThemeUsed(activity, page, 3, "Dunes", 120, 45);
        assertEquals(new File(data, "files/dunes.mp3").getPath(), savedProject(activity).getThemeMusicPath());
        assertEquals("Dunes", songName(activity));
        LocalProjectManager.deleteProject(activity.editContext.project);
    }

    /** A song chosen in the theme editor stays after the project is reopened from the drafts and a theme is picked. */
    @Test
    public void songChosenStaysAfterTheProjectIsReopenedAndAThemePicked() throws Exception {
        marketThemes(true, "308 Tram 60 120");
        File song = folder.newFile("own-song.mp3");
        Files.write(song.toPath(), new byte[1024]);
        ThemeActivity editor = openThemeProject(new ArrayList<>());
        ThemeActivity.openWithMusic(editor, song.getPath(), null, "Own song", 20_000L, 0L, 0L);
        ThemeActivity chosen = themeEditor(shadowOf(editor).getNextStartedActivity());

        Application app = RuntimeEnvironment.getApplication();
        LocalProjectManager.getInstance().openProjectEditor(app, savedProject(chosen));
        ThemeActivity activity = themeEditor(shadowOf(app).getNextStartedActivity());
        assertEquals("Own song", songName(activity));
        assertThemeUsed(activity, marketPage(activity), 1, "Tram", 60, 120);
        assertEquals(song.getPath(), savedProject(activity).getThemeMusicPath());
        // The 20 s song is not cut to the first theme's 150 frames: one clip of it over Tram's, as before the reopen.
        List<Clip> music = new ArrayList<>();
        for (Clip clip : savedProject(activity).getDataSource().getClips()) {
            if (clip.getType() == 4) music.add(clip);
        }
        assertEquals(1, music.size());
        assertEquals(0, music.get(0).getPosition());
        assertEquals(178, music.get(0).getTrimRange().mEnd);
        LocalProjectManager.deleteProject(activity.editContext.project);
    }

    /** A song added on the music page the editor's music row opened: the editor that asked for it closes under the new one. */
    @Test
    public void editorThatAskedForASongClosesWhenTheSongComesBack() throws Exception {
        ThemeActivity editor = openThemeProject(new ArrayList<>());
        ThemeMusicTest.musicRow(editor, 2).performClick();
        ShadowActivity.IntentForResult library = shadowOf(editor).getNextStartedActivityForResult();
        MusicActivity musicPage = Robolectric.buildActivity(MusicActivity.class, library.intent).setup().get();
        MusicResource song = new MusicResource();
        song.path = ThemeMusicTest.song("asked-song.mp3").getPath();
        song.duration = 20_000L;
        ((RalleRexFragment) musicPage.tabsAdapter.getItem(0)).adapter.addMusicToProject(song);
        ShadowLooper.idleMainLooper();

        shadowOf(editor).receiveResult(library.intent, shadowOf(musicPage).getResultCode(), shadowOf(musicPage).getResultIntent());
        assertTrue(editor.isFinishing());
        LocalProjectManager.deleteProject(editor.editContext.project);
    }

    /** A market theme whose .theme file is not JSON, tapped in the editor once downloaded, fails with that parse error as its cause. */
    @Test
    public void marketThemeWhoseFileDoesNotParseFailsWithTheParseError() throws Exception {
        File zip = new File(marketThemes(true, "311 Tram 60 120"), "files/tram.zip");
        byte[] served = Files.readAllBytes(zip.toPath());
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(served)); ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                out.putNextEntry(new ZipEntry(e.getName()));
                out.write(e.getName().endsWith(".theme") ? "not a theme".getBytes(StandardCharsets.UTF_8) : in.readAllBytes());
            }
        }
        ThemeActivity activity = openThemeProject(new ArrayList<>());
        ThemeResourceFragment page = marketPage(activity);
        page.recyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        ThemeResourceAdapter.ItemViewHolder row = MarketListActivityTest.waitFor(() -> {
            ThemeResourceAdapter.ItemViewHolder holder = (ThemeResourceAdapter.ItemViewHolder) page.recyclerView.findViewHolderForAdapterPosition(1);
            return holder != null && holder.downloadButton.getVisibility() == View.GONE ? holder : null;
        });

        RuntimeException failure = assertThrows(RuntimeException.class, row.itemView::performClick);
        assertTrue(String.valueOf(failure), failure.getCause() instanceof JSONException);
        LocalProjectManager.deleteProject(activity.editContext.project);
    }

    /** The page's theme at this row tapped, downloaded and tapped again: the project is built under it, with its head and foot slots. */
    private static void assertThemeUsed(ThemeActivity activity, ThemeResourceFragment page, int position, String name, int head, int foot) throws Exception {
        page.recyclerView.findViewHolderForAdapterPosition(position).itemView.performClick();
        ThemeResourceAdapter.ItemViewHolder row = MarketListActivityTest.waitFor(() -> {
            ThemeResourceAdapter.ItemViewHolder holder = (ThemeResourceAdapter.ItemViewHolder) page.recyclerView.findViewHolderForAdapterPosition(position);
            return holder != null && holder.downloadButton.getVisibility() == View.GONE ? holder : null;
        });

        row.itemView.performClick();
        Project saved = savedProject(activity);
        assertEquals(name, saved.getThemeName());
        String folderName = name.toLowerCase(Locale.ROOT);
        assertTrue(saved.getThemePath(), saved.getThemePath().endsWith(folderName + "/" + folderName + ".theme") && new File(saved.getThemePath()).isFile());
        List<Clip> main = mainTrack(saved);
        assertEquals(head, main.get(0).getTrimLength());
        assertEquals(foot, main.get(1).getTrimLength());
    }

    /** Waits until the music row's song entry shows its cover (a loaded picture), not the placeholder shape. */
    private static void waitForSongCover(ThemeActivity activity) throws Exception {
        ImageView cover = ThemeMusicTest.musicRow(activity, 1).findViewById(R.id.image_cover);
        MarketListActivityTest.waitFor(() -> cover.getDrawable() instanceof BitmapDrawable ? true : null);
    }

    /** The name the music row's song entry reads. */
    private static String songName(ThemeActivity activity) {
        return ((TextView) ThemeMusicTest.musicRow(activity, 1).findViewById(R.id.text_name)).getText().toString();
    }

    @After
    public void stopServers() {
        if (market != null) market.stop();
        if (groups != null) groups.stop();
        System.clearProperty(GXCloudHost.BASE_URL_PROPERTY);
        System.clearProperty(NewMarketCallFactory.BASE_URL_PROPERTY);
    }

    /**
     * The market stand-in serving themes (each "id name head foot": its id, its name and its head
     * and foot slots in frames) in the theme category Seaside (Theme_x) of Theme_a, beside City
     * (Theme_y); the zip of each, when served, is the app's default theme under its own folder name
     * (the lower-case name), with those slots and its own song (a file named by the folder name, .mp3).
     */
    private File marketThemes(boolean served, String... themes) throws Exception {
        File data = folder.newFolder("market-cloud");
        market = MarketListRulesTest.startServer(data);
        TemplatesDetailActivityTest.write(data, "market/v1/categories/Theme_a.json", "[{\"id\":\"30\",\"onlyKey\":\"Theme_a\",\"name\":\"Themes\",\"list\":["
                + "{\"id\":\"31\",\"onlyKey\":\"Theme_x\",\"name\":\"Seaside\",\"sort\":9},{\"id\":\"32\",\"onlyKey\":\"Theme_y\",\"name\":\"City\",\"sort\":8}]}]");
        StringJoiner items = new StringJoiner(","), pages = new StringJoiner(",");
        for (String theme : themes) {
            String[] t = theme.split(" ");
            String id = t[0], name = t[1], folderName = name.toLowerCase(Locale.ROOT);
            items.add("{\"id\":\"" + id + "\",\"slug\":\"" + folderName + "\",\"name\":\"" + name
                    + "\",\"version\":\"1.0.0\",\"type\":23,\"category_id\":\"31\",\"lock_mode\":1}");
            pages.add("{\"id\":\"" + id + "\",\"name\":\"" + name + "\",\"language\":\"{\\\"en-US\\\":{\\\"" + name + "\\\":\\\"" + name + "\\\"}}\"}");
            TemplatesDetailActivityTest.write(data, "market/v1/resource/download/" + id + ".json",
                    "{\"items\":[{\"item_id\":\"" + id + "\",\"download_url\":\"{base}files/" + folderName + ".zip\"}]}");
            if (served) {
                File song = new File(data, "files/" + folderName + ".mp3");
                Files.write(song.toPath(), new byte[1024]);
                try (ZipInputStream in = new ZipInputStream(new FileInputStream("src/main/assets/resources/theme/RetroStyle02.zip"));
                     ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(data, "files/" + folderName + ".zip")))) {
                    for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                        out.putNextEntry(new ZipEntry(e.getName().replace("fb76538b-0fcf-4dee-8dfd-73e5b4b60e41", folderName)));
                        // The default theme's head slot (and its text) ends at frame 89, its foot slot at 59.
                        out.write(!e.getName().endsWith(".theme") ? in.readAllBytes() : SLOT_END.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                                .replaceAll(m -> "\"mEnd\":" + (Integer.parseInt(t[m.group(1).equals("89") ? 2 : 3]) - 1))
                                .replace("\"mPath\":\"music.mp3\"", "\"mPath\":\"" + song.getPath() + "\"").getBytes(StandardCharsets.UTF_8));
                    }
                }
            }
        }
        TemplatesDetailActivityTest.write(data, "market/v1/resources/category/Theme_x.json", "[" + items + "]");
        TemplatesDetailActivityTest.write(data, "market/v1/resources/theme/Theme_x.json",
                "{\"current_page\":1,\"total\":" + themes.length + ",\"data\":[" + pages + "]}");
        return data;
    }

    /**
     * The store's Seaside page (with the GX template groups of its own ids) tapped on its theme; the
     * picker it opens given the photo and its import tapped.
     */
    private AddResourceActivity pickInStore(File data, int groupId, MediaResourceInfo photo) throws Exception {
        groups = TemplatesDetailActivityTest.startGxCloud(folder.newFolder("gx-cloud"), groupId, 90000 + groupId);
        Intent themes = new Intent(RuntimeEnvironment.getApplication(), MarketListActivity.class)
                .putExtra(MarketListActivity.EXTRA_TYPE, 1001).putExtra(MarketListActivity.EXTRA_CATEGORY_SLUG, "Theme_x");
        return pickFirstTheme(Robolectric.buildActivity(MarketListActivity.class, themes).setup().get(), "Theme_x", photo);
    }

    /** The store page's first theme tapped; the picker it opens given the photos and its import tapped. */
    private static AddResourceActivity pickFirstTheme(MarketListActivity store, String slug, MediaResourceInfo... photos) throws Exception {
        MarketListActivityTest.rows(store, slug).findViewHolderForAdapterPosition(0).itemView.performClick();
        AddResourceActivity picker = Robolectric.buildActivity(AddResourceActivity.class,
                TemplatesDetailActivityTest.nextStarted(store, AddResourceActivity.class)).setup().get();
        for (MediaResourceInfo photo : photos) {
            picker.mediaList.add(photo);
            picker.onItemClick(picker.mediaList.size() - 1);
        }
        picker.importButton.performClick();
        return picker;
    }

    /** The editor's first page once it lists its market themes after the built-in one. */
    private static ThemeResourceFragment marketPage(ThemeActivity activity) throws Exception {
        return MarketListActivityTest.waitFor(() -> {
            ThemeResourceFragment page = activity.themeFragment.pagerAdapter.fragments.get(0);
            int last = page.adapter == null ? 0 : page.adapter.getItemCount() - 1;
            return last > 0 && page.recyclerView.findViewHolderForAdapterPosition(last) != null ? page : null;
        });
    }

    private static void touch(View view, long down, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        ShadowLooper.idleMainLooper();
    }

    /** openThemeProject of two picked photos; picked receives the photos. */
    private static ThemeActivity openThemeProject(List<MediaResourceInfo> picked) throws Exception {
        picked.add(EditorTestSupport.photo("theme-red", Color.RED));
        picked.add(EditorTestSupport.photo("theme-green", Color.GREEN));
        return openThemeProject(picked.toArray(new MediaResourceInfo[0]));
    }

    /**
     * A project made from these picked photos the way the home makes one, kept as a theme project and
     * opened from the drafts (also for ThemeMusicTest).
     */
    public static ThemeActivity openThemeProject(MediaResourceInfo... picked) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EditorTestSupport.openOn(picked);
        Project project = LocalProjectManager.getInstance().getCurrentProject();
        project.setDataSource(EditorManager.getEditManager().currentDataSource());
        project.setTheme(true);
        LocalProjectManager.getInstance().saveCurrentProject();
        new File(StoragePaths.getProjectPath(), project.getProjectId()).mkdirs();

        LocalProjectManager.getInstance().openProjectEditor(app, project);
        return themeEditor(shadowOf(app).getNextStartedActivity());
    }

    /** The theme editor this intent opens, once it has laid its theme out. */
    public static ThemeActivity themeEditor(Intent next) throws InterruptedException {
        assertEquals(ThemeActivity.class.getName(), next.getComponent().getClassName());
        ThemeActivity activity = Robolectric.buildActivity(ThemeActivity.class, next).setup().get();
        for (int i = 0; i < 250 && activity.themeFragment == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull(activity.themeFragment);
        return activity;
    }

    // LocalProjectManager keeps the project folder of this run's first test, while the theme code
    // writes the project under this test's app folder (the same folder in the app).
    private static Project savedProject(ThemeActivity activity) {
        return ProjectUtil.getProjectById(StoragePaths.getProjectPath(), activity.editContext.project.getProjectId(),
                StoragePaths.PLACEHOLDER_PATH);
    }

    private static List<Clip> mainTrack(Project project) {
        List<Clip> main = new ArrayList<>();
        for (Clip clip : project.getDataSource().getClips()) {
            if (clip.getLevel() == 50) main.add(clip);
        }
        main.sort((a, b) -> Long.compare(a.getPosition(), b.getPosition()));
        return main;
    }

    /** After "no music" and a theme picked, the music row's song entry brings back the picked theme's own song. */
    @Test
    public void themesSongComesBackAfterNoMusicAndAThemePicked() throws Exception {
        File data = marketThemes(true, "309 Tram 60 120");
        ThemeActivity activity = openThemeProject(new ArrayList<>());
        ThemeMusicTest.musicRow(activity, 0).performClick();
        assertThemeUsed(activity, marketPage(activity), 1, "Tram", 60, 120);

        ThemeMusicTest.musicRow(activity, 1).performClick();
        assertEquals(new File(data, "files/tram.mp3").getPath(), savedProject(activity).getThemeMusicPath());
        assertEquals("Tram", songName(activity));
        LocalProjectManager.deleteProject(activity.editContext.project);
    }
}
