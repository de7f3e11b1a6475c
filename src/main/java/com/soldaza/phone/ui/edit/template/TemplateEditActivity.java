package com.soldaza.phone.ui.edit.template;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.NonLinearEditingDataSource;
import com.cydalin.mid.base.RectF;
import com.cydalin.mid.base.TimeRange;
import com.cydalin.mid.media.MediaClip;
import com.cydalin.mid.project.Project;
import com.soldaza.R;
import com.soldaza.phone.ui.edit.clip.edit.BraviNixFormat;
import com.soldaza.phone.ui.edit.fragment.PlayFragment;
import com.soldaza.phone.ui.edit.fragment.PreviewPlayerControl;
import com.soldaza.phone.ui.edit.template.lanrovo.ClipCropDialog;
import com.soldaza.phone.ui.export.ExportParams;

import java.util.ArrayList;
import java.util.List;

import app.dialog.HumanSegExportDialog;
import app.export2.ExportConfirmDialog;
import app.listener.StateListener;
import app.media3.EditorManager;
import app.playback.PlaybackController;
import app.user.ResourceStateManager2;
import app.ui.base2.AppContext;
import app.util2.LocalProjectManager;
import render2.RenderManager;

/**
 * The editor of a template project: the template plays in the player; each of its slots (the
 * media clips of the main track) is tapped to trim and crop it (lanrovo ClipCropDialog); export
 * asks the settings (ExportConfirmDialog) and runs in HumanSegExportDialog, which then opens the
 * share screen.
 */
public class TemplateEditActivity extends AppCompatActivity {

    public static final String EXTRA_PROJECT_ID = "project_id";
    public static final String CROP_TAG = "template_clip_crop";

    public Project project;
    public PlayFragment playFragment;
    public LinearLayout slotBar;
    public Button exportButton;
    public final List<MediaClip> slots = new ArrayList<>();
    public boolean watermarkRemoved;

    public static void launch(Context context, String projectId) {
        Intent intent = new Intent(context, TemplateEditActivity.class);
        intent.putExtra(EXTRA_PROJECT_ID, projectId);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template_edit);
        exportButton = findViewById(R.id.lite_edit_save);
        exportButton.setOnClickListener(v -> showExportSettings());
        slotBar = findViewById(R.id.ll_template_slots);
        if (!openProject(getIntent().getStringExtra(EXTRA_PROJECT_ID))) {
            finish();
            return;
        }
        if (savedInstanceState == null) {
            playFragment = new PlayFragment();
            playFragment.enableTemplateMode();
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_player_zone, playFragment).commitNow();
        } else {
            playFragment = (PlayFragment) getSupportFragmentManager().findFragmentById(R.id.fl_player_zone);
        }
        playFragment.setPlayer(new PreviewPlayerControl());
        playFragment.setTimelineView(new StateListener() {
            /** The player went fullscreen (or back): the export button and the slot bar are hidden (or shown). */
            @Override
            public void setFlags(boolean fullscreen, boolean landscape) {
                exportButton.setVisibility(fullscreen ? View.GONE : View.VISIBLE);
                slotBar.setVisibility(fullscreen ? View.GONE : View.VISIBLE);
            }

            /** The player's undo and redo buttons are hidden in template mode. */
            @Override
            public void onStart() {
            }

            @Override
            public void onStop() {
            }
        });
        showSlots();
    }

    @Override
    protected void onDestroy() {
        // The player lets the closed template's timeline go: the next editor loads its own into it.
        PlaybackController.getInstance().release();
        super.onDestroy();
    }

    /** Loads the project and hands its data source to the editor. */
    public boolean openProject(String projectId) {
        if (TextUtils.isEmpty(projectId)) {
            return false;
        }
        LocalProjectManager manager = LocalProjectManager.getInstance();
        project = manager.getProjectById(projectId);
        if (project == null) {
            return false;
        }
        NonLinearEditingDataSource dataSource = project.getDataSource() != null ? project.getDataSource() : manager.loadProject(project);
        if (dataSource == null) {
            return false;
        }
        project.setDataSource(dataSource);
        manager.setCurrentProject(project);
        EditorManager.getEditManager().initProject(dataSource, project.getOriginalWidth(), project.getOriginalHeight(), 1);
        EditorManager.getEditManager().loadProjectSync();
        return true;
    }

    /** One button per slot: the media clips of the main track, in timeline order. */
    public void showSlots() {
        slots.clear();
        slotBar.removeAllViews();
        NonLinearEditingDataSource dataSource = EditorManager.getEditManager().currentDataSource();
        if (dataSource == null || dataSource.getMainTrack() == null) {
            return;
        }
        for (Clip clip : dataSource.getMainTrack().getClip()) {
            if (clip instanceof MediaClip) {
                slots.add((MediaClip) clip);
            }
        }
        for (int i = 0; i < slots.size(); i++) {
            final int index = i;
            Button slot = new Button(this);
            slot.setText(String.valueOf(i + 1));
            slot.setOnClickListener(v -> editSlot(index));
            slotBar.addView(slot);
        }
    }

    /** Opens the trim/crop dialog for slot index; its result is written back into the clip. */
    public ClipCropDialog editSlot(int index) {
        if (index < 0 || index >= slots.size()) {
            return null;
        }
        MediaClip clip = slots.get(index);
        int fps = AppContext.getInstance().getFrameRate();
        TimeRange trim = clip.getTrimRange();
        long startMs = trim.mStart * 1000L / fps;
        long clipMs = (trim.mEnd - trim.mStart + 1) * 1000L / fps;
        // A photo has no source or clip length: the dialog crops it as a picture and picks a picture for it.
        long sourceMs = clip.getIsImage() ? 0L : clip.getContentLength() * 1000L / fps;
        BraviNixFormat format = BraviNixFormat.FORMAT_RESET;
        ClipCropDialog dialog = ClipCropDialog.newInstance(clip.getPath(), format, startMs, clip.getIsImage() ? 0L : clipMs, sourceMs, clip.getCropRect());
        dialog.setCallback((originPath, newPath, cropRect, newStartMs, duration) -> applySlotEdit(clip, newPath, cropRect, newStartMs, duration));
        if (!clip.getIsImage()) {
            handOverPlayer(dialog);
        }
        dialog.show(getSupportFragmentManager(), CROP_TAG);
        return dialog;
    }

    /**
     * A video's new file is the dialog's transcode, a project of its own played in the shared player
     * (ClipCropDialog.startTranscode opens it only in a player holding no clip): the preview lets the
     * player and its surface go, and takes them back once the dialog is gone.
     */
    private void handOverPlayer(ClipCropDialog dialog) {
        PlaybackController.getInstance().release();
        RenderManager.getInstance().removeListener(playFragment.surfaceListener);
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentDestroyed(FragmentManager manager, Fragment fragment) {
                if (fragment != dialog) {
                    return;
                }
                manager.unregisterFragmentLifecycleCallbacks(this);
                takeBackPlayer();
            }
        }, false);
    }

    /**
     * The preview takes the player and its surface back as onCreate sets them up, after the clip
     * release that a dialog's own release of the player posts.
     */
    private void takeBackPlayer() {
        playFragment.playerView.post(() -> {
            if (!isDestroyed()) {
                playFragment.initSurface(playFragment.playerView);
                AppContext.getInstance().getExecutor().execute(playFragment::loadProject);
            }
        });
    }

    public void applySlotEdit(MediaClip clip, String newPath, RectF cropRect, long startMs, long durationMs) {
        int fps = AppContext.getInstance().getFrameRate();
        if (!clip.getIsImage()) {
            // The transcode's project is current (ClipCropDialog.startTranscode): the template's is again.
            openProject(project.getProjectId());
            showSlots();
            clip = (MediaClip) EditorManager.getEditManager().getClipById(clip.getMid());
        }
        if (!TextUtils.isEmpty(newPath)) {
            clip.setPath(newPath);
            clip.setOrgPath(newPath);
        }
        if (cropRect != null) {
            clip.setCropRect(cropRect);
        }
        if (durationMs > 0) {
            long start = startMs * fps / 1000L;
            clip.setTrimRange(new TimeRange(start, start + durationMs * fps / 1000L - 1));
        }
        EditorManager.getEditManager().syncAndRefresh();
        // The template project in the drafts keeps the edit.
        LocalProjectManager.getInstance().saveCurrentProject();
    }

    /** Export settings first; continuing exports the project (with the watermark unless VIP). */
    public void showExportSettings() {
        ExportConfirmDialog dialog = ExportConfirmDialog.newInstance(2);
        dialog.setListener(new ExportConfirmDialog.ExportConfirmListener() {
            @Override
            public void onContinue(String from, boolean isToDraft) {
                startExport();
            }

            @Override
            public void onQualitySelected(ExportParams params) {
            }
        });
        dialog.show(getSupportFragmentManager(), ExportConfirmDialog.class.getSimpleName());
    }

    /**
     * The dialog exports a copy of the template project, which it deletes when it closes; then the
     * editor's own project is current again. It makes its project current only when it loaded it,
     * and plays it in the shared player: the preview's surface listener goes until it closes.
     */
    public HumanSegExportDialog startExport() {
        Project copy = LocalProjectManager.getInstance().copyProject(project, project.getName());
        // The exported file is named after its project: the template's name, not the copy's.
        LocalProjectManager.getInstance().renameProject(project.getName(), copy);
        HumanSegExportDialog dialog = new HumanSegExportDialog(this, copy.getProjectId(), () -> {
        });
        if (copy.getProjectId().equals(LocalProjectManager.getInstance().getCurrentProjectId())) {
            RenderManager.getInstance().removeListener(playFragment.surfaceListener);
            dialog.setOnDismissListener(d -> {
                openProject(project.getProjectId());
                showSlots();
                takeBackPlayer();
            });
            dialog.show();
        } else {
            LocalProjectManager.deleteProject(copy);
        }
        return dialog;
    }

    /**
     * The player's watermark was taken off: the export leaves it out only where ExportManager's
     * VIP / limited-free check allows it.
     */
    public void removeWatermark() {
        watermarkRemoved = true;
        ResourceStateManager2.getInstance().setFeatureEnabled(true);
    }
}
