/*
 * Manages editing projects stored one per folder under the storage project path, leaving the file
 * reading and writing to ProjectUtil. The listing methods scan subfolders for .project or .nledata
 * files. The static save and delete helpers post "save_project_success" or
 * "delete_project_success" on LiveEventBus once the file work is done, and the instance's
 * saveProject, removeProject and removeThemeProject run those helpers on the app executor. The
 * shared instance also holds a current project, which the path, id, unlock, save and draft-tip
 * methods read.
 */
package app.util2;

import android.content.Context;
import android.text.TextUtils;

import com.soldaza.R;
import com.soldaza.phone.ui.edit.MainActivity;
import com.soldaza.phone.ui.edit.template.TemplateEditActivity;
import com.soldaza.phone.ui.edit.template.lanrovo.LanrovoTemplateEditActivity;
import com.soldaza.phone.ui.edit.theme.ThemeActivity;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.cydalin.mid.base.NonLinearEditingDataSource;
import com.cydalin.mid.project.IProjectManager;
import com.cydalin.mid.project.Project;
import com.cydalin.mid.project.ProjectSerializationUtil;
import com.cydalin.mid.project.ProjectUtil;

import utils.PreferenceUtils;
import app.sticker3.ResourceUtils;
import app.config.StoragePaths;
import app.ui.base2.AppContext;
import app.log.LogDispatcher;
import app.util6.ToastUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * 负责项目文件的管理
 */
public class LocalProjectManager implements IProjectManager {
    public static final String TAG = "a0";

    /**
     * Resolved once, when the class loads.
     */
    public static final String projectDir = StoragePaths.getProjectPath();
    /**
     * Created on the first getInstance call and reused after that.
     */
    public static LocalProjectManager instance = null;
    public Project currentProject;

    public LocalProjectManager() {

    }

    public static LocalProjectManager getInstance() {
        if (instance == null) {
            instance = new LocalProjectManager();
        }
        return instance;
    }

    /**
     * Posts the project on the bus from whichever thread runs the deletion; removeProject runs it
     * on the executor.
     */
    public static void deleteProject(Project project) {
        ProjectUtil.removeProject(projectDir, project);
        LiveEventBus.get("delete_project_success").post(project);
    }

    public static void deleteThemeProject(String coverPath) {
        ProjectUtil.removeThemeProject(projectDir, coverPath);
        // The event carries null here, so subscribers to this key have to accept a null payload.
        LiveEventBus.get("delete_project_success").post(null);
    }

    public static void saveProjectToFile(Project project) {
        // The modify time is set before writing so the saved file carries the new value.
        project.setModifyTime(System.currentTimeMillis());
        ProjectUtil.saveProjectAndDataSource(projectDir + File.separator + project.getProjectId(), project, true);
        LiveEventBus.get("save_project_success").post(project);
    }

    /**
     * Reads only the first .project file in each folder; the break stops the loop even when that
     * file could not be read. Projects with template mode 2 or 3 are left out. Online demo
     * projects are appended unsorted after the rest, which are sorted by Project's natural order.
     */
    public static ArrayList<Project> listAllProjects() {
        ArrayList<Project> result = new ArrayList<>();
        File dir = new File(projectDir);
        FileFilter fileFilter = new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                // lastIndexOf > 0 requires a name before the extension, so a file named just
                // ".project" is rejected. A name such as "a.project.bak" still passes, which is
                // why the loop also checks endsWith.
                return pathname.isFile() && pathname.getName().lastIndexOf(".project") > 0;
            }
        };
        File[] folders = dir.listFiles();
        List<Project> onlineDemoList = new ArrayList<>();
        if (folders != null) {
            for (File proFolder : folders) {
                if (proFolder.isDirectory()) {
                    File[] projects = proFolder.listFiles(fileFilter);
                    if (projects != null && projects.length > 0) {
                        for (File projectFile : projects) {
                            if (projectFile.getName().endsWith(".project")) {
                                Project project = ProjectUtil.readProjectProper(projectFile.toString());
                                if (project != null) {
                                    if (project.getTemplateMode() == 2
                                            || project.getTemplateMode() == 3) {
                                        // 模板模式为 2 或 3 的工程不显示
                                    } else {
                                        if (project.isOnlineDemoProject()) {
                                            //项目为网络demo
                                            onlineDemoList.add(project);
                                        } else {
                                            result.add(project);
                                        }
                                    }
                                }
                                break;
                            }
                        }
                    } else {
                        LogDispatcher.info(TAG, " project path invalidate ");
                    }
                }
            }
        }
        Collections.sort(result);
        //网络dmeo项目显示到最后
        result.addAll(onlineDemoList);
        return result;
    }

    /**
     * Pages over raw directory entries rather than projects. Offset and length count every entry
     * from listFiles, including plain files and empty folders, so a page can hold fewer than
     * length projects. Page boundaries follow listFiles order, which the Java API does not
     * guarantee to be sorted; only each page is sorted.
     */
    public static List<Project> listProjectsPage(int offset, int length) {
        List<Project> result = new ArrayList<>();
        File dir = new File(projectDir);
        FileFilter fileFilter = new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return pathname.isFile() && pathname.getName().lastIndexOf(".project") > 0;
            }
        };
        File[] folders = dir.listFiles();
        if (folders == null) return result;
        if (offset > folders.length) return result;
        // The last page is clamped. With 25 entries, offset 20 and length 10, 20 ≥ 15, so
        // listLength is 5 and entries 20 to 24 are read. An offset equal to the count gives 0 and
        // an empty list.
        int listLength = offset >= folders.length - length ? folders.length - offset : length;
        for (int i = offset; i < offset + listLength; ++i) {
            if (folders[i].isDirectory()) {
                File[] projects = folders[i].listFiles(fileFilter);      // 一个文件夹，放置一个工程。
                if (projects != null && projects.length > 0) {
                    // Template or demo projects are not filtered out here, unlike listAllProjects;
                    // an unreadable file is skipped.
                    Project project = ProjectUtil.readProjectProper(projects[0].toString());
                    if (project != null) {
                        result.add(project);
                    }
                } else {
                    LogDispatcher.info(TAG, " project path invalidate ");
                }
            }
        }
        Collections.sort(result);
        return result;
    }

    /**
     * Collects the first .nledata file of each folder as a JSONObject, with no sorting and no
     * filtering by template or demo status.
     */
    public static ArrayList<JSONObject> listProjectJsons() {
        ArrayList<JSONObject> result = new ArrayList<>();
        File dir = new File(projectDir);
        FileFilter fileFilter = new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return pathname.isFile() && pathname.getName().lastIndexOf(".nledata") > 0;
            }
        };
        File[] folders = dir.listFiles();
        if (folders != null) {
            for (File proFolder : folders) {
                if (proFolder.isDirectory()) {
                    File[] projects = proFolder.listFiles(fileFilter);
                    if (projects != null && projects.length > 0) {
                        for (File projectFile : projects) {
                            if (projectFile.getName().endsWith(".nledata")) {
                                JSONObject project = ProjectUtil.readProjectProperJSONObject(projectFile.toString());
                                result.add(project);
                                break;
                            }
                        }
                    } else {
                        LogDispatcher.info(TAG, " project path invalidate ");
                    }
                }
            }
        }
        return result;
    }

    @Override
    public Project copyProject(Project project, String projectPath) {
        // The projectPath argument serves as a name prefix: the localized copy suffix is appended
        // to it, and the copy is both created and renamed with that result.
        String copyName = projectPath + ResourceUtils.getString(R.string.copy_project_name);
        Project tempProject = ProjectUtil.copyProject(projectDir, project, copyName, StoragePaths.PLACEHOLDER_PATH);
        tempProject.setName(copyName);
        return tempProject;

    }


    public boolean hasExceededUnlockEdit() {
        // With no current project this returns false; isCurrentProjectUnlocked behaves the same
        // way.
        return currentProject != null && currentProject.isGreaterThanUnlockEdit();
    }

    public boolean isCurrentProjectUnlocked() {
        return currentProject != null && currentProject.isUnlockProject(false);
    }


    public Project createProject(String projectPath, int ratioWidth, int ratioHeight, int templateMode) {
        // Delegates with projectMode 0.
        return createProjectWithMode(projectPath, ratioWidth, ratioHeight, templateMode, 0);
    }

    public Project createProjectWithMode(String projectName, int ratioWidth, int ratioHeight, int templateMode, int projectMode) {
        return ProjectUtil.createProject(projectDir, projectName, ratioWidth, ratioHeight, 2, templateMode, projectMode);
    }

    @Override
    public ArrayList<Project> getProject() {
        return listAllProjects();
    }

    @Override
    public Project getProjectById(String projectId) {
        // Uses the placeholder path, whereas getProjectByIdIgnorePlaceHolder calls the overload
        // without it.
        return ProjectUtil.getProjectById(projectDir, projectId, StoragePaths.PLACEHOLDER_PATH);
    }

    @Override
    public Project getProjectByIdIgnorePlaceHolder(String key) {
        return ProjectUtil.getProjectById(projectDir, key);
    }

    @Override
    public ArrayList<JSONObject> getProjectJSONObject() {
        return listProjectJsons();
    }

    public Project getCurrentProject() {
        return currentProject;
    }

    public String getCurrentProjectPath() {
        // With no current project the id is "", so the result is the project directory followed by
        // a bare separator.
        return projectDir + File.separator + getCurrentProjectId();
    }

    public String getCurrentProjectId() {
        return null == currentProject ? "" : currentProject.mProjectId;
    }

    public Project getTemplateProjectById(String projectId, ProjectSerializationUtil.ClipPathTransformer transformer) {
        return ProjectUtil.getTemplateProjectById(projectDir, projectId, StoragePaths.PLACEHOLDER_PATH, transformer);
    }

    @Override
    public NonLinearEditingDataSource loadProject(Project project) {
        return ProjectUtil.loadProject(project, StoragePaths.PLACEHOLDER_PATH);
    }

    /**
     * Template mode 5 goes to the Lanrovo editor and other templates to the standard template
     * editor. Themes are checked only after templates, and everything else opens the main editor
     * as a draft.
     */
    public void openProjectEditor(Context context, Project project) {
        if (project.isTemplate()) {
            if (project.getTemplateMode() == 5) {
                LanrovoTemplateEditActivity.launch(context, project.getProjectId());
            } else {
                TemplateEditActivity.launch(context, project.getProjectId());
            }
        } else if (project.isTheme()) {
            ThemeActivity.launch(context, project.getProjectId());
        } else {
            MainActivity.launch(context, project.getProjectId(), "draft");
        }
    }

    /**
     * 保存当前工程
     */
    public void saveCurrentProject() {
        // Unlike saveProject, this writes on the caller's thread and posts no save event.
        if (currentProject == null) return;
        currentProject.setModifyTime(System.currentTimeMillis());
        ProjectUtil.saveProjectAndDataSource(projectDir + File.separator + currentProject.getProjectId(), currentProject, true);
    }

    /**
     * 删除工程
     *
     * @param project The project to remove.
     */
    @Override
    public void removeProject(Project project) {
        // Deletion is asynchronous, and the bus event is the only sign that it has finished.
        AppContext.getInstance().getExecutor().execute(() -> deleteProject(project));
    }

    /**
     * 删除主题工程
     *
     * @param projectId The theme project to remove.
     */
    @Override
    public void removeThemeProject(String projectId) {
        // An empty id is ignored; otherwise the id is passed on as the cover path of the theme
        // project to remove.
        if (TextUtils.isEmpty(projectId)) {
            return;
        }
        AppContext.getInstance().getExecutor().execute(() -> deleteThemeProject(projectId));
    }

    /**
     * 将工程重命名
     *
     * @param newName The new project name.
     * @param project The project to rename.
     */
    @Override
    public void renameProject(String newName, Project project) {
        // Runs synchronously and posts no event.
        ProjectUtil.renameProject(projectDir, newName, project);
    }

    /**
     * 保存工程
     *
     * @param project The project to save.
     */
    @Override
    public void saveProject(final Project project) {
        // A null project is ignored. Both the file write and the event happen on the executor.
        if (project == null) {
            return;
        }
        AppContext.getInstance().getExecutor().execute(() -> saveProjectToFile(project));
    }

    public void setCurrentProject(Project currentProject) {
        this.currentProject = currentProject;
    }

    /**
     * 保存到草稿箱
     */
    public void showSaveToDraftsTip(Context cx) {
        Project cp = getCurrentProject();
        // A timeline-editable current project shows the toast every time. Otherwise the toast
        // appears only once, tracked by the "video_saved_to_draft" preference, which defaults to
        // true and is set to false after it is shown.
        if (cp != null && cp.isTimelineEditable()) {//可编辑保存toast
            ToastUtils.showToast(cx, R.string.pop_save_to_drafts);
            return;
        }
        if (PreferenceUtils.getBoolean("video_saved_to_draft", true)) {
            ToastUtils.showToast(cx, R.string.pop_save_to_drafts);
            PreferenceUtils.putBoolean("video_saved_to_draft", false);
        }
    }

    @Override
    public List<Project> getProject(int offset, int length) {
        return listProjectsPage(offset, length);
    }
}
