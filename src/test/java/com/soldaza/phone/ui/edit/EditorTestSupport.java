package com.soldaza.phone.ui.edit;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Environment;
import android.text.Layout;
import android.view.View;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.mid.project.Project;
import com.cydalin.ui.ClipView;
import com.google.android.material.tabs.TabLayout;
import com.soldaza.R;
import com.soldaza.phone.ui.edit.bean.BottomMenu;
import com.soldaza.phone.ui.homepage.ShareActivity;
import com.soldaza.phone.ui.resource.bean.MediaResourceInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import app.audio.MusicClipHelper;
import app.media4.MediaImporter;
import app.playback.PlaybackController;
import app.util2.ClickUtil;
import app.util2.LocalProjectManager;
import factory.BaseResourceFactory;
import render2.RenderManager;

/** Opens the timeline editor for the job tests the way the program opens it. */
public final class EditorTestSupport {

    private EditorTestSupport() {
    }

    /** A picked picture of one colour, written to the app's files. */
    public static MediaResourceInfo photo(String name, int color) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name + ".png");
        Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return picked(file);
    }

    /** A PNG file, as the picker hands it on. */
    public static MediaResourceInfo picked(File file) {
        MediaResourceInfo info = new MediaResourceInfo();
        info.type = 1;
        info.duration = 3000L;
        info.path = file.getPath();
        info.name = file.getName();
        info.mimeType = "image/png";
        return info;
    }

    /** A picked three-second video. */
    public static MediaResourceInfo video(String name) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name + ".mp4");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[64]);
        }
        MediaResourceInfo info = new MediaResourceInfo();
        info.type = 2;
        info.duration = 3000L;
        info.endUs = 3000L;
        info.path = file.getPath();
        info.name = file.getName();
        info.mimeType = "video/mp4";
        return info;
    }

    /**
     * As the home does for picked media (ImportPresenter.createProjectFromMedia): a project, the
     * media handed to the importer, the editor opened from the intent of MainActivity.startWithFrom.
     */
    public static MainActivity openOn(MediaResourceInfo... media) {
        closeEarlierEditor();
        Application app = RuntimeEnvironment.getApplication();
        Project project = LocalProjectManager.getInstance().createProject(media[0].name, 320, 240, 13);
        MediaImporter.getDefault().setResources(new ArrayList<>(Arrays.asList(media)));
        MainActivity.startWithFrom(app, project.getProjectId(), 13);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** An empty saved project opened in the editor, as a draft is opened. */
    public static MainActivity openEmpty(String name) {
        closeEarlierEditor();
        Project project = LocalProjectManager.getInstance().createProject(name, 1080, 1920, 0);
        LocalProjectManager.saveProjectToFile(project);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(MainActivity.EXTRA_PROJECT_ID, project.getProjectId());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * The editor of an earlier test is left open: its player lets its timeline go, as the editor's
     * onDestroy does, so the new editor loads its own project into the player; its preview's surface
     * listener goes, as its onDestroyView does, so this test's surface does not load the new project
     * into it. An earlier test's last tap is not taken for a double tap of this test's first
     * (ClickUtil.isFastClick).
     */
    private static void closeEarlierEditor() {
        PlaybackController.getInstance().release();
        RenderManager.getInstance().clearListeners();
        ClickUtil.lastFastClick = 0;
        ShadowLooper.idleMainLooper();
    }

    /** Taps the first clip of the main track on the timeline; gives the tapped clip's view. */
    public static ClipView tapFirstClip(MainActivity activity) {
        return tap(activity, activity.timeLineView.getTrackViews().get(50).getClipViews().get(0));
    }

    /** Taps the clip of this id on the timeline once the timeline shows it. */
    public static void tapClip(MainActivity activity, int mid) {
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < activity.timeLineView.getTrackViews().size(); i++) {
            for (ClipView view : activity.timeLineView.getTrackViews().valueAt(i).getClipViews()) {
                if (view.getClip().getMid() == mid) {
                    tap(activity, view);
                    return;
                }
            }
        }
        throw new AssertionError("clip " + mid + " not on the timeline");
    }

    /** A picked three-second song put on the timeline as the music pickers put it there, and tapped; gives its id. */
    public static int tapNewSong(MainActivity activity, String name) throws IOException {
        File song = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name + ".mp3");
        try (FileOutputStream out = new FileOutputStream(song)) {
            out.write(new byte[64]);
        }
        int mid = MusicClipHelper.insertAudioClip(song.getPath(), name, 3000).getMid();
        tapClip(activity, mid);
        return mid;
    }

    private static ClipView tap(MainActivity activity, ClipView clipView) {
        Rect bounds = clipView.getBounds();
        activity.timeLineView.selectClipAt(bounds.centerX(), bounds.centerY());
        ShadowLooper.idleMainLooper();
        return clipView;
    }

    /** The editor on this media with that many free blocks, after its export button dropped the export settings down. */
    public static MainActivity openExport(int freeBlocks, MediaResourceInfo media) {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, freeBlocks, freeBlocks);
        MainActivity activity = openOn(media);
        activity.findViewById(R.id.btn_export).performClick();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Waits (up to 15 s) for the finished export to open ShareActivity; gives its intent. */
    public static Intent awaitShare() throws InterruptedException {
        Intent share = null;
        for (int i = 0; i < 1500 && share == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            if (next != null && ShareActivity.class.getName().equals(next.getComponent().getClassName())) {
                share = next;
            }
        }
        assertNotNull("export did not finish", share);
        return share;
    }

    /** Clicks these entries of the bottom menu in turn; gives the bottom panel then shown. */
    public static Fragment openPanel(MainActivity activity, int... types) {
        for (int type : types) {
            activity.onMenuClick(menu(activity, type));
        }
        ShadowLooper.idleMainLooper();
        return activity.getSupportFragmentManager().findFragmentByTag(MainActivity.BOTTOM_FRAGMENT_TAG);
    }

    /** The entry of this type in the bottom menu now shown. */
    public static BottomMenu menu(MainActivity activity, int type) {
        for (BottomMenu menu : activity.menuAdapter.getData()) {
            if (menu.getType() == type) {
                return menu;
            }
        }
        throw new AssertionError("no menu " + type + " shown");
    }

    /**
     * A package of one item (key, with the file Data/data holding text) as the market download
     * leaves it, installed by this resource module into folder/id as a resource of this type.
     */
    public static void installPackage(BaseResourceFactory<?> module, String folder, String id, String key, String name,
            int type, String data, String text) throws Exception {
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        File zip = new File(dir, key + ".zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            put(out, "cfg.json", "{\"replaceName\": \"group_name\", \"items\": [{\"id\": \"1\", \"onlyKey\": \"" + key
                    + "\", \"path\": \"" + key + "\", \"thumbnail\": \"" + key + "/thumbnail.png\", \"version\": \"1.0.0\", \"nameKey\": \"item_name\", \"vipType\": 1}]}");
            put(out, "cfg_lang.json", "{\"languages\": [\"en-US\"]}");
            put(out, "en-US.json", "{\"group_name\": \"" + name + "\", \"item_name\": \"" + name + "\"}");
            put(out, key + "/thumbnail.png", "png");
            put(out, key + "/Data/" + data, text);
        }
        String pack = name.toLowerCase() + "_pack";
        String market = "{\"id\": \"" + id + "\", \"onlyKey\": \"" + pack + "\", \"name\": \"" + name + "\"}";
        assertNotNull(module.installResource(zip, new File(dir, folder + "/" + id),
                module.createResourceNode(id, 1, "http://127.0.0.1/none", null, name, type, market, "user", null, "1", pack)));
    }

    private static void put(ZipOutputStream out, String name, String text) throws IOException {
        out.putNextEntry(new ZipEntry(name));
        out.write(text.getBytes(StandardCharsets.UTF_8));
        out.closeEntry();
    }

    /** Asserts that the view shows whole inside the open panel's area, 32 dp high at least, the window laid out as on screen. */
    public static void assertInPanelArea(MainActivity activity, View view) {
        View area = activity.findViewById(R.id.fl_panel_container);
        area.requestLayout();
        View window = area.getRootView();
        window.measure(View.MeasureSpec.makeMeasureSpec(window.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(window.getHeight(), View.MeasureSpec.EXACTLY));
        window.layout(0, 0, window.getWidth(), window.getHeight());
        Rect areaRect = new Rect();
        Rect shown = new Rect();
        area.getGlobalVisibleRect(areaRect);
        assertTrue(view + " not shown", view.getGlobalVisibleRect(shown));
        assertTrue(shown + " not whole inside the panel area " + areaRect, areaRect.contains(shown)
                && shown.width() == view.getWidth() && shown.height() == view.getHeight()
                && shown.height() >= 32 * view.getResources().getDisplayMetrics().density);
    }

    /** Asserts that the tab bar's words, selected or not, read on the panels' dark background (contrast 4.5:1 at least). */
    public static void assertTabWordsReadable(TabLayout tabs) {
        int background = tabs.getContext().getColor(R.color.background);
        for (int[] state : new int[][] {{}, {android.R.attr.state_selected}}) {
            int word = tabs.getTabTextColors().getColorForState(state, 0);
            assertTrue(Integer.toHexString(word) + " on the panel", ColorUtils.calculateContrast(word, background) >= 4.5);
        }
    }

    /** Asserts that each tab of the bar, laid out, shows its word whole on one line, and the bar is one tab row (48 dp) high at most. */
    public static void assertTabWordsWhole(TabLayout tabs) {
        assertTrue(tabs.getHeight() + " px high", tabs.getHeight() <= 48 * tabs.getResources().getDisplayMetrics().density);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            TabLayout.TabView tab = tabs.getTabAt(i).view;
            for (int j = 0; j < tab.getChildCount(); j++) {
                if (tab.getChildAt(j) instanceof TextView && tab.getChildAt(j).getVisibility() == View.VISIBLE) {
                    Layout word = ((TextView) tab.getChildAt(j)).getLayout();
                    assertTrue(word.getText() + " cut", word.getLineCount() == 1 && word.getEllipsisCount(0) == 0);
                }
            }
        }
    }

    /** Taps the item at this position of a panel's list (scrolled to it and laid out). */
    public static void tapItem(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 400);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        ShadowLooper.idleMainLooper();
    }
}
