package com.soldaza.phone.ui.homepage.onlineproject;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.download.item.ResourceItemData;
import app.log.LogDispatcher;
import app.project2.ProjectListListener;
import app.util2.LocalProjectManager;

import com.cydalin.mid.project.Project;
import com.cydalin.mid.project.ProjectUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The drafts' online demo projects: each demo project is a market package (its templateId) that
 * is downloaded, then copied into the user's projects. Demo projects known to the helper but not
 * yet downloaded are the "cloud projects" added to the drafts list.
 */
public class OnlineProjectHelper {
    public static final String TAG = "OnlineProjectHelper";

    public interface OnCopyListener {
        void onCopyFinish(boolean success, Project project);
    }

    public interface OnCopyProjectListener {
        void onCopyProjectFinish(boolean isSuccess, Project project);
    }

    public final HashMap<String, ResourceItemData> items = new HashMap<>();
    public final ArrayList<Project> cloudProjects = new ArrayList<>();
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Hands the demo projects that are not on this device yet to the listener (on the main thread).
     */
    public void queryCloudProjects(ProjectListListener listener) {
        ArrayList<Project> result = new ArrayList<>();
        for (Project project : cloudProjects) {
            ResourceItemData item = getItemData(project);
            if (item == null || TextUtils.isEmpty(item.getResFilePath()) || !new File(item.getResFilePath()).exists()) {
                result.add(project);
            }
        }
        mainHandler.post(() -> listener.onProjectsLoaded(true, result));
    }

    /**
     * The download of a demo project's package; null for the user's own projects.
     */
    public ResourceItemData getItemData(Project project) {
        if (project == null || !project.isOnlineDemoProject() || TextUtils.isEmpty(project.getTemplateId())) {
            return null;
        }
        ResourceItemData item = items.get(project.getTemplateId());
        if (item == null) {
            item = new ResourceItemData();
            item.setResId(project.getTemplateId());
            item.setOnlyKey(project.getTemplateId());
            item.setItemName(project.getName());
            items.put(project.getTemplateId(), item);
        }
        return item;
    }

    public ResourceItemData getResourceItem(Project project) {
        return getItemData(project);
    }

    public void copyProject(Project project, String resFilePath, OnCopyListener listener) {
        copy(project, resFilePath, (success, copied) -> listener.onCopyFinish(success, copied));
    }

    public void copyProject(Project project, String resFilePath, OnCopyProjectListener listener) {
        copy(project, resFilePath, listener);
    }

    /**
     * Reads the downloaded project (a .project file, or a folder holding one) and copies it into
     * the projects folder as the user's own project; the listener gets the copy on the main thread.
     */
    private void copy(Project demo, String resFilePath, OnCopyProjectListener listener) {
        executor.execute(() -> {
            Project copied = null;
            try {
                File projectFile = findProjectFile(resFilePath);
                if (projectFile != null) {
                    Project downloaded = ProjectUtil.readProjectProper(projectFile.getAbsolutePath());
                    if (downloaded != null) {
                        downloaded.setOnlineDemoProject(false);
                        copied = LocalProjectManager.getInstance().copyProject(downloaded, demo == null ? downloaded.getName() : demo.getName());
                        copied.setOnlineDemoProject(false);
                        LocalProjectManager.saveProjectToFile(copied);
                        mainHandler.post(() -> cloudProjects.remove(demo));
                    }
                }
            } catch (RuntimeException e) {
                LogDispatcher.error(TAG, "copyProject failed: " + e);
                copied = null;
            }
            Project result = copied;
            mainHandler.post(() -> listener.onCopyProjectFinish(result != null, result));
        });
    }

    private static File findProjectFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        if (file.isFile()) {
            return file.getName().endsWith(".project") ? file : null;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isFile() && child.getName().endsWith(".project")) {
                    return child;
                }
            }
        }
        return null;
    }
}
