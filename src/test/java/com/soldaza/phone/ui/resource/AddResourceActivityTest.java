/*
 * Drives the new-project picker end to end under Robolectric. albumPhoto writes a PNG to the app's
 * external files directory and publishes it through the test MediaStoreProvider; openPicker builds
 * the picker and waits until its grid has a cell; cells are clicked to select them;
 * importToTheEditor clicks import, follows the started intent into MainActivity and idles the
 * looper. The second test also starts local market and Pixabay servers and points the app at them
 * through system properties, which @After clears, stopping whichever servers were started. Results
 * are read from the editor's current data source at clip level 50.
 */
package com.soldaza.phone.ui.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.soldaza.phone.ui.market.list.MarketListActivityTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.inputmethod.EditorInfo;

import app.gif.GiphyLibraryFragmentTest;

import com.cydalin.mid.base.Clip;
import com.soldaza.R;
import com.soldaza.phone.business.api.NewMarketCallFactory;
import com.soldaza.phone.ui.edit.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.media3.EditorManager;
import editor.popup.UserGuidePopup;
import market.cloud.MarketCloudServer;
import pixabayapi.PixabayApiServer;

/**
 * A new project from a picked photo. The picker lists the device's photos (media store),
 * the photo is picked and imported, and the editor opens with it on the main track.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AddResourceActivityTest {
    /**
     * Null unless a test started them; only the sample-and-stock test does, which is why
     * stopServers checks each for null.
     */
    private MarketCloudServer market;
    private PixabayApiServer pixabay;

    /**
     * Runs after every test, including ones that never set the properties; clearing an unset
     * property does nothing.
     */
    @After
    public void stopServers() {
        System.clearProperty(NewMarketCallFactory.BASE_URL_PROPERTY);
        System.clearProperty(PIXABAY_BASE_URL);
        if (market != null) market.stop();
        if (pixabay != null) pixabay.stop();
    }

    @Test
    public void pickedPhotoOpensInTheEditorOnTheMainTrack() throws Exception {
        File photo = albumPhoto();
        AddResourceActivity picker = openPicker();
        // install replaces the provider's list with the one photo, so exactly one album cell is
        // expected.
        assertEquals(1, picker.gridView.getChildCount());
        picker.gridView.getChildAt(0).performClick();
        MainActivity activity = importToTheEditor(picker);

        // Clips are read at level 50, the same level whose track view the last assertion looks up.
        List<Clip> mainTrack = EditorManager.getEditManager().currentDataSource().getClipsByLevel(50);
        assertEquals(1, mainTrack.size());
        assertEquals(photo.getPath(), mainTrack.get(0).getPath());
        assertNotNull("the clip on the timeline", activity.timeLineView.getTrackViews().get(50));
    }

    /**
     * Samples and stock: the Samples page lists the market's sample clips, the Stock page
     * Pixabay's photos for the search typed; a sample and a stock photo picked are downloaded and
     * go into the new project after the album's photo.
     */
    @Test
    public void pickedSampleAndStockPhotoAreDownloadedAndImportedWithTheAlbumsPhoto() throws Exception {
        market = new MarketCloudServer();
        market.start();
        System.setProperty(NewMarketCallFactory.BASE_URL_PROPERTY, market.getBaseUrl());
        pixabay = new PixabayApiServer();
        pixabay.start();
        System.setProperty(PIXABAY_BASE_URL, pixabay.getApiUrl());
        GiphyLibraryFragmentTest.setting("pixabay_app_key", "local");
        File photo = albumPhoto();
        AddResourceActivity picker = openPicker();
        picker.gridView.getChildAt(0).performClick();

        picker.pages.getChildAt(1).performClick(); // Samples
        // Each waitFor polls until a page has loaded from the local servers or a selection has
        // registered; selected grows by one per picked item, with the album photo first.
        waitFor(() -> picker.gridView.getChildCount() == 2 ? true : null);
        picker.gridView.getChildAt(0).performClick();
        waitFor(() -> picker.selected.size() == 2 ? true : null);
        picker.pages.getChildAt(2).performClick(); // Stock
        // The counts 3, then 2 after the search, tell the grid before the search apart from the
        // grid showing the "sky" result.
        waitFor(() -> picker.gridView.getChildCount() == 3 ? true : null);
        picker.searchView.setText("sky");
        // IME_ACTION_DONE submits the typed query the way the keyboard's done key would.
        picker.searchView.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> picker.gridView.getChildCount() == 2 ? true : null);
        picker.gridView.getChildAt(0).performClick();
        waitFor(() -> picker.selected.size() == 3 ? true : null);
        importToTheEditor(picker);

        List<Clip> mainTrack = EditorManager.getEditManager().currentDataSource().getClipsByLevel(50);
        assertEquals(3, mainTrack.size());
        // The album photo must stay first; the two downloaded clips are compared as a set of file
        // names, so their order at positions 1 and 2 does not matter, and isFile shows each was
        // written to disk.
        assertEquals(photo.getPath(), mainTrack.get(0).getPath());
        Set<String> downloaded = new HashSet<>();
        for (Clip clip : mainTrack.subList(1, 3)) {
            assertTrue(new File(clip.getPath()).isFile());
            downloaded.add(new File(clip.getPath()).getName());
        }
        assertEquals(new HashSet<>(Arrays.asList("sample_sea.mp4", "sky.jpg")), downloaded);
    }

    /** A photo of the device's album (the media store). */
    /** The trim tip that the picker shows at a video's trim button highlights its tap words in the tip. */
    @Test
    public void theTrimTipHighlightsItsTapWords() {
        Application app = RuntimeEnvironment.getApplication();
        String tip = app.getString(R.string.pop_preview_tip);
        // createHighlightedText gets the tap words and the whole tip; exactly one
        // ForegroundColorSpan across the tip means the words were coloured once.
        Spanned shown = new UserGuidePopup(app).createHighlightedText(app.getString(R.string.pop_preview_tap), tip);
        assertEquals(1, shown.getSpans(0, tip.length(), ForegroundColorSpan.class).length);
    }

    /**
     * Writes a 320x240 solid blue PNG named beach.png, overwriting it on each call, and installs
     * the media store with just this file, so any earlier listing is dropped.
     */
    public static File albumPhoto() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "beach.png");
        Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MediaStoreProvider.install(photo);
        return photo;
    }

    /** The picker for a new project, once it lists the album. */
    private static AddResourceActivity openPicker() throws Exception {
        // Builds the picker from the intent AddResourceActivity.intent returns and runs it through
        // setup; waitFor returns once the album has bound at least one cell.
        AddResourceActivity picker = Robolectric.buildActivity(AddResourceActivity.class,
                AddResourceActivity.intent(RuntimeEnvironment.getApplication(), 0, true, AddResourceActivity.FILTER_ALL)).setup().get();
        waitFor(() -> picker.gridView.getChildCount() > 0 ? true : null);
        return picker;
    }

    /** Import: the editor opened on the new project. */
    public static MainActivity importToTheEditor(AddResourceActivity picker) {
        // Robolectric records started intents instead of opening them, so the editor is built by
        // hand from the recorded intent, after checking that it targets MainActivity. The looper
        // is idled so work posted during its setup has run before callers read EditorManager.
        picker.importButton.performClick();
        Intent editor = shadowOf(picker).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), editor.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, editor).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * System property under which the test publishes the local Pixabay server's API URL;
     * stopServers clears it.
     */
    private static final String PIXABAY_BASE_URL = "pixabay.api.base_url";
}
