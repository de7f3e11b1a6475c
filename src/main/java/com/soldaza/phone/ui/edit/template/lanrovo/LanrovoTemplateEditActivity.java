package com.soldaza.phone.ui.edit.template.lanrovo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;
import com.cydalin.mid.base.Clip;
import com.cydalin.mid.export.ExportCallBack;
import com.cydalin.mid.media.MediaClip;
import com.cydalin.mid.base.NonLinearEditingDataSource;
import com.cydalin.mid.project.Project;
import com.cydalin.mid.project.ProjectUtil;
import com.soldaza.R;
import com.soldaza.phone.ui.homepage.ShareActivity;

import java.util.ArrayList;
import java.util.List;

import app.edit.presenter.EditPresenter;
import app.export2.ExportManager;
import app.market.ClipSorter;
import app.util2.ShareHelper;

import app.check.EditionChecker;
import app.media3.EditorManager;
import app.user.ResourceStateManager2;
import app.util2.LocalProjectManager;
import export.ExportPanel;
import wk.ExportViewModel;

/**
 * The editor of a static-layout ("lanrovo", template mode 5) template: the player, the photo slots
 * under it, the music panel and the watermark; ExportPanel runs the save button, the export
 * progress on the cover (with the lite edition's banner) and the cancel, and each save the panel
 * counts exports the project here. The export type picks the save button's label.
 */
public class LanrovoTemplateEditActivity extends AppCompatActivity {

    public static final String EXTRA_PROJECT_ID = "project_id";
    public static final String EXTRA_EXPORT_TYPE = "export_type";

    /** The export types the save button is labelled by. */
    public static final class TemplateEditCompanion {
        public static final VersionCodes VersionCodes = new VersionCodes();

        private TemplateEditCompanion() {
        }

        public static final class VersionCodes {
            private VersionCodes() {
            }

            public int getTypeNormal() {
                return 0;
            }

            public int getTypeFree() {
                return 1;
            }

            public int getTypeAd() {
                return 2;
            }

            public int getTypePro() {
                return 3;
            }

            public int getTypeContinue() {
                return 4;
            }
        }
    }

    public Project project;
    public ExportPanel exportPanel;
    public Integer exportType;
    /** The template's slots (its media clips, in the template's order), one photo each under the player. */
    public final List<MediaClip> slots = new ArrayList<>();
    public String exportPath;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void launch(Context context, String projectId) {
        Intent intent = new Intent(context, LanrovoTemplateEditActivity.class);
        intent.putExtra(EXTRA_PROJECT_ID, projectId);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views ExportPanel looks up, by their ids; the full edition's save has its own id.
        setContentView(R.layout.activity_lanrovo_template_edit);
        if (EditionChecker.isFullEdition()) {
            findViewById(R.id.lite_edit_save).setId(R.id.edit_save);
        }
        if (!openProject(getIntent().getStringExtra(EXTRA_PROJECT_ID))) {
            finish();
            return;
        }
        exportType = resolveExportType();
        exportPanel = new ExportPanel(this);
        exportPanel.bindViewModel(new ViewModelProvider(this).get(ExportViewModel.class));
        exportPanel.updateExportButtonByVersion();
        exportPanel.showPhotosLayout();
        showSlots();
        exportPanel.getViewModel().getExportCount().observe(this, count -> {
            if (count != null && count > 0) {
                startExport();
            }
        });
        // The panel's cancel (it hides the cover, cl_content, for the slots) enables its buttons
        // again: the running export stops.
        exportPanel.getViewModel().getExportEnabled().observe(this, enabled -> {
            if (Boolean.TRUE.equals(enabled) && exportPath != null) {
                exportPath = null;
                ExportManager.getInstance().cancelExport();
                ExportManager.getInstance().release();
                exportPanel.setClickableState(false);
            }
        });
    }

    /** One photo per slot in the strip under the player. */
    public void showSlots() {
        slots.clear();
        MvEditorPhotosLayout photos = exportPanel.getPhotosLayout();
        photos.removeAllViews();
        for (Clip clip : ClipSorter.getSortedClips(project.getTemplateMode(), project.getDataSource())) {
            if (clip instanceof MediaClip) {
                slots.add((MediaClip) clip);
                ImageView photo = new ImageView(this);
                photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
                photo.setTag(clip.getPath());
                Glide.with((Context) this).load(clip.getPath()).into(photo);
                int size = Math.round(64 * getResources().getDisplayMetrics().density);
                photos.addView(photo, new LinearLayout.LayoutParams(size, size));
            }
        }
    }

    /** The save: the cover with the progress (and the banner) replaces the slots while the project exports. */
    public void startExport() {
        if (ExportManager.getInstance().isExporting()) {
            return;
        }
        exportPanel.setClickableState(true);
        exportPanel.showCover(ProjectUtil.getProjectImgPath(project), project.getOriginalWidth() * 1f / project.getOriginalHeight());
        exportPanel.setCancelEnabled(true);
        String path = new EditPresenter().prepareExport(this, project, project.getOriginalWidth(), project.getOriginalHeight(), false);
        if (TextUtils.isEmpty(path)) {
            onExportEnded();
            return;
        }
        exportPath = path;
        ExportManager.getInstance().setExportCallback(exportCallBack);
        if (!ExportManager.getInstance().startExport2()) {
            ExportManager.getInstance().release();
            onExportEnded();
        }
    }

    /** The slots come back in place of the cover. */
    public void onExportEnded() {
        exportPath = null;
        exportPanel.exportingStub.setVisibility(View.GONE);
        exportPanel.showPhotosLayout();
        exportPanel.setClickableState(false);
        exportPanel.getViewModel().cancelExport();
    }

    /** The finished video goes to the gallery and to sharing. */
    public void onExportSuccess() {
        String path = exportPath;
        if (path == null) {
            return;
        }
        ExportManager.getInstance().release();
        onExportEnded();
        ShareHelper.addToMediaStore(path, "video/mp4");
        ShareActivity.launch(this, project.getTemplateId(), project.getTemplateName(), path);
    }

    public final ExportCallBack exportCallBack = new ExportCallBack() {
        @Override
        public void onStatusChange(int status) {
        }

        @Override
        public void onProgress(long time) {
            mainHandler.post(() -> exportPanel.setExportProgress(time / 1000f));
        }

        @Override
        public void onSuccess(long time) {
            mainHandler.post(() -> onExportSuccess());
        }

        @Override
        public void onFail() {
            mainHandler.post(() -> {
                ExportManager.getInstance().release();
                onExportEnded();
            });
        }
    };

    /**
     * A type handed in by the caller wins; otherwise a VIP exports normally and everyone else
     * exports free after an ad.
     */
    public Integer resolveExportType() {
        if (getIntent().hasExtra(EXTRA_EXPORT_TYPE)) {
            return getIntent().getIntExtra(EXTRA_EXPORT_TYPE, TemplateEditCompanion.VersionCodes.getTypeNormal());
        }
        return ResourceStateManager2.getInstance().isVip() ? TemplateEditCompanion.VersionCodes.getTypeNormal()
                : TemplateEditCompanion.VersionCodes.getTypeAd();
    }

    public Integer getExportType() {
        return exportType;
    }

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

    @Override
    protected void onDestroy() {
        if (exportPanel != null) {
            exportPanel.removeObservers();
        }
        if (exportPath != null) {
            exportPath = null;
            ExportManager.getInstance().cancelExport();
            ExportManager.getInstance().release();
        }
        mainHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
