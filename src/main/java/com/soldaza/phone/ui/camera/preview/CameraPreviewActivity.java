/*
 * Shows a capture from its file path: a path ending in .mp4 plays in a VideoView, moving through
 * mediaPaths segment by segment, and anything else is decoded as a bitmap. Back deletes every file
 * in mediaPaths and closes; Save hands each path to the ExportPresenter, whose failure callbacks
 * end in onSaveResult(false). Most EditBottomMenuView methods do nothing here; showMessage shows a
 * toast and dismiss closes the screen.
 */
package com.soldaza.phone.ui.camera.preview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import app.edit.presenter.EditBottomMenuView;
import app.export3.ExportPresenter;
import app.util6.ToastUtils;

import com.cydalin.mid.base.Clip;
import com.soldaza.R;
import com.soldaza.phone.ui.edit.bean.BottomMenu;

import java.io.File;
import java.util.List;

/**
 * Shows what the camera just took (a picture or a video) and saves it to the gallery through the
 * export presenter, which reports back with onSaveResult.
 */
public class CameraPreviewActivity extends AppCompatActivity implements EditBottomMenuView {
    public static final String EXTRA_PATH = "media_path";
    /**
     * start() sets only EXTRA_PATH, so a screen opened through it has one entry in mediaPaths.
     */
    public static final String EXTRA_PATHS = "media_paths";

    public String mediaPath;
    /** What is shown and saved: the picture, or the video's kept segments in order. */
    public String[] mediaPaths;
    /**
     * Index in mediaPaths of the segment playing now; it starts at 0 and only grows.
     */
    public int playing;
    public ExportPresenter presenter;
    /** Null until a save has finished; then whether it succeeded. */
    public Boolean saveResult;

    public static void start(Activity activity, String path) {
        Intent intent = new Intent(activity, CameraPreviewActivity.class);
        intent.putExtra(EXTRA_PATH, path);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mediaPath = getIntent().getStringExtra(EXTRA_PATH);
        // Without EXTRA_PATHS the list is the single mediaPath, so Back and Save still work on one
        // file.
        mediaPaths = getIntent().hasExtra(EXTRA_PATHS) ? getIntent().getStringArrayExtra(EXTRA_PATHS) : new String[]{mediaPath};
        presenter = new ExportPresenter();
        presenter.attachView(this);

        setContentView(R.layout.activity_camera_preview);
        // The kind is chosen from the suffix only, and endsWith is case-sensitive: "a.mp4" plays,
        // while "a.MP4" or "a.jpg" is shown as a picture.
        if (mediaPath != null && mediaPath.endsWith(".mp4")) {
            VideoView videoView = findViewById(R.id.vv_camera_preview);
            videoView.setVisibility(View.VISIBLE);
            videoView.setVideoURI(Uri.parse(mediaPath));
            // The kept segments play one after the other.
            videoView.setOnCompletionListener(player -> {
                // Pre-increment: with three segments, completions move playing to 1 and 2 and play
                // those; the third makes it 3, which fails the test, so playback stops.
                if (++playing < mediaPaths.length) {
                    videoView.setVideoURI(Uri.parse(mediaPaths[playing]));
                    videoView.start();
                }
            });
            videoView.start();
        } else {
            ImageView imageView = findViewById(R.id.iv_camera_preview);
            imageView.setVisibility(View.VISIBLE);
            // decodeFile gives null for a file it cannot read, and the image view then shows
            // nothing.
            if (mediaPath != null) imageView.setImageBitmap(BitmapFactory.decodeFile(mediaPath));
        }
        findViewById(R.id.btn_camera_preview_back).setOnClickListener(v -> {
            // The capture is dropped from the cache: only Save keeps a copy (in the album).
            for (String path : mediaPaths) new File(path).delete();
            finish();
        });
        findViewById(R.id.btn_camera_preview_save).setOnClickListener(v -> save());
    }

    public final void save() {
        // One export request per path, so a video of three segments makes three requests, each of
        // which may report back on its own.
        for (String path : mediaPaths) presenter.onExportPathReady(path);
    }

    /**
     * onExportFailed and onStorageNotEnough both arrive here with false, and the toast text
     * follows the flag.
     */
    public void onSaveResult(boolean success) {
        saveResult = success;
        ToastUtils.showToast(this, success ? R.string.camera_preview_saved : R.string.camera_preview_save_failed);
    }

    // ---- the editor's bottom-menu view: this screen has no menus

    @Override
    public void setBottomMenus(List<BottomMenu> items) {
    }

    @Override
    public void setPanelVisible(boolean visible) {
    }

    @Override
    public boolean isMenuShown() {
        return false;
    }

    @Override
    public void hideMenu() {
    }

    @Override
    public void updateClip(Clip clip, boolean updateTab) {
    }

    @Override
    public void insertMenus(int targetIndex, List<BottomMenu> items) {
    }

    @Override
    public void refresh() {
    }

    @Override
    public void setSpeed(float speed) {
    }

    @Override
    public void applyFiles(String[] urls, int type) {
    }

    @Override
    public void setLoading(boolean loading) {
    }

    @Override
    public void showMessage(String title, String message) {
        // Only the message is shown; the title is dropped.
        ToastUtils.showToast(this, message);
    }

    @Override
    public void selectMenu(int targetIndex) {
    }

    @Override
    public void replaceMenus(int targetIndex, List<BottomMenu> items) {
    }

    @Override
    public void dismiss() {
        // Closes the screen without deleting the capture, unlike the Back button.
        finish();
    }

    /**
     * The export's path and project id are not used here.
     */
    @Override
    public void onExportStart(String exportPath, String projectId) {
    }

    @Override
    public void onExportFailed() {
        onSaveResult(false);
    }

    @Override
    public void onStorageNotEnough() {
        onSaveResult(false);
    }
}
