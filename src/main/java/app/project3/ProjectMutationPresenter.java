/*
 * Runs project and media-file changes off the main thread: removing, duplicating and renaming
 * projects, copying and renaming media files, batch-removing selected projects and deleting local
 * videos. Each public method creates an observable over a static task, subscribes it on the io
 * scheduler and observes it on the main thread. The task does the storage work and emits one
 * value. If the view is still attached, the observer then calls the view method for that
 * operation. No state is kept between calls; the inputs are captured by the lambdas.
 */
package app.project3;

import app.project.ProjectManagePresenter;

import com.soldaza.phone.ui.resource.bean.MediaResourceInfo;
import com.cydalin.mid.project.Project;
import com.cydalin.mid.project.ProjectUtil;

import app.util2.LocalProjectManager;

import app.config.StoragePaths;

import app.core.FileUtils;

import app.ui.base2.BaseObserver;

import utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import io.reactivex.ObservableEmitter;

/**
 * 项目列表数据层 业务类
 */
public class ProjectMutationPresenter extends ProjectManagePresenter {


    public ProjectMutationPresenter() {
    }

    /**
     * 从列表删除当前已选中的项目
     * @param project
     * @param index
     * @param appInternalProject
     */
    public void removeProject(final Project project, final int index, final boolean appInternalProject) {
        // Unlike the other operations, this observer ignores the result and does not call the
        // view, so nothing on screen changes here once the removal finishes.
        io.reactivex.Observable.<Boolean>create(emitter -> removeProjectTask(project, emitter))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Boolean>() {

                    @Override
                    public void onNext(Boolean success) {

                    }

                });
    }

    /**
     * Emits true after LocalProjectManager.removeProject returns. An exception thrown by it is
     * passed to onError by Observable.create.
     */
    public static void removeProjectTask(Project project, ObservableEmitter<Boolean> emitter) throws Exception {
        LocalProjectManager.getInstance().removeProject(project);
        emitter.onNext(true);
    }

    /**
     * 复制当前项目
     *
     * @param project
     * @param position
     */
    public void duplicateProject(final Project project, final int position) {
        io.reactivex.Observable.<Project>create(emitter -> duplicateProjectTask(project, emitter))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Project>() {

                    @Override
                    public void onNext(Project newProject) {
                        if (getView() == null) {
                            return;
                        }
                        getView().callDuplicateProject(position, newProject);
                    }

                });
    }

    /**
     * Looks up the stored project by id and copies it under its current name. It emits the new
     * project so the view can place it at the caller's position.
     */
    public static void duplicateProjectTask(Project project, ObservableEmitter<Project> emitter) throws Exception {
        LocalProjectManager projectManager = LocalProjectManager.getInstance();
        Project cacheProject = projectManager.getProjectById(project.getProjectId());
        Project newProject = projectManager.copyProject(cacheProject, cacheProject.getName());
        emitter.onNext(newProject);
    }

    /**
     * 复制文件
     *
     * @param name
     * @param oldPath
     * @param newPath
     * @param position
     */
    public void renameMediaFile(final String name, final String oldPath, final String newPath, final int position) {
        // The task copies oldPath to newPath and leaves oldPath in place. The view is then told
        // through showDuplicateResult with the name, the new path and the position.
        io.reactivex.Observable.<Boolean>create(emitter -> renameMediaFileTask(oldPath, newPath, emitter))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Boolean>() {

                    @Override
                    public void onNext(Boolean success) {
                        if (getView() == null) {
                            return;
                        }
                        getView().showDuplicateResult(name, newPath, position);
                    }

                });
    }

    /**
     * Emits true once copyFile returns without throwing.
     */
    public static void renameMediaFileTask(String oldPath, String newPath, ObservableEmitter<Boolean> emitter) throws Exception {
        FileUtils.copyFile(oldPath, newPath);
        emitter.onNext(true);
    }

    /**
     * 重命名项目名称
     *
     * @param name
     * @param project
     * @param position
     */
    public void renameProject(final String name, final Project project, final int position) {
        io.reactivex.Observable.<Project>create(emitter -> renameProjectTask(project, name, emitter))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Project>() {

                    @Override
                    public void onNext(Project newProject) {
                        if (getView() == null) {
                            return;
                        }
                        getView().callRenameProject(newProject, position);
                    }

                });
    }

    /**
     * Renames the manager's stored instance found by id and emits that instance, not the object
     * passed in.
     */
    public static void renameProjectTask(Project project, String name, ObservableEmitter<Project> emitter) throws Exception {
        LocalProjectManager projectManager = LocalProjectManager.getInstance();
        Project cacheProject = LocalProjectManager.getInstance().getProjectById(project.getProjectId());
        projectManager.renameProject(name,cacheProject);
        emitter.onNext(cacheProject);
    }

    /**
     * 重命名媒体文件
     *
     * @param oldPath
     * @param newPath
     * @param position
     */
    public void queryMedia(final String oldPath, final String newPath, final int position) {
        // The task renames the file at oldPath. The view receives oldPath, newPath and position
        // even when the rename reports false, because the emitted flag is not read here.
        io.reactivex.Observable.<Boolean>create(emitter -> queryMediaTask(oldPath, newPath, emitter))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Boolean>() {

                    @Override
                    public void onNext(Boolean success) {
                        if (getView() == null) {
                            return;
                        }
                        getView().showRenameResult(oldPath, newPath, position);
                    }

                });
    }

    public static void queryMediaTask(String oldPath, String newPath, ObservableEmitter<Boolean> emitter) throws Exception {
        // Only the last name segment of newPath is passed to renameFile. For a newPath of /c/y.mp4
        // that is y.mp4, and the /c part is not used.
        boolean bool = FileUtils.renameFile(new java.io.File(oldPath), new java.io.File(newPath).getName());
        emitter.onNext(bool);
    }

    /**
     * 从列表删除当前所有已选中的项目
     *
     */
    public void removeProjects(final List<Project> projects, final HashSet<String> ids) {
        // Copies of the list and the id set are taken so the background task can remove entries
        // without changing the caller's collections. The view later receives these copies.
        List<Project> array = new ArrayList<>(projects);
        HashSet<String> set = new HashSet<>(ids);
        io.reactivex.Observable.<Boolean>create(emitter -> removeProjectsTask(array, set, emitter))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Boolean>() {

                    @Override
                    public void onNext(Boolean success) {
                        if (getView() == null) {
                            return;
                        }
                        // set still holds every id that was requested, while array has had the
                        // removed projects taken out by the task.
                        getView().showSelectedProjects(set, array);
                    }

                });
    }

    /**
     * Walks the list with an explicit Iterator so matched projects can be removed during the loop
     * without a ConcurrentModificationException. Projects whose id is not in ids stay in the list.
     * For example, projects A, B and C with ids {B} leave [A, C].
     */
    public static void removeProjectsTask(List<Project> projects, HashSet<String> ids, ObservableEmitter<Boolean> emitter) throws Exception {
        String path = StoragePaths.getProjectPath();
        for (Iterator<Project> iterator = projects.iterator(); iterator.hasNext(); ) {
            Project project = iterator.next();
            if (!ids.contains(project.getProjectId())) {
                continue;
            }
            // When the project id is among the online demo ids, a preference keyed by that id is
            // set to true before the project files are removed.
            if (ProjectUtil.getOnlineDemoProjectIds().contains(project.getProjectId())) {
                // 是演示工程时, 记录该工程 ID
                PreferenceUtils.putBoolean(project.getProjectId(), true);
            }
            // 删除工程文件
            ProjectUtil.removeProject(path, project);
            // A project is taken out of the list only after ProjectUtil.removeProject returns. If
            // that call throws, the loop stops and nothing is emitted.
            iterator.remove();
        }
        emitter.onNext(true);
    }

    /**  本地视频  */

    /**
     * 删除本地视频文件
     *
     * @param list
     */
    public void deleteLocalVideos(final List<MediaResourceInfo> list) {
        io.reactivex.Observable.<Boolean>create(emitter -> deleteLocalVideosTask(list, emitter))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Boolean>() {

                    @Override
                    public void onNext(Boolean success) {
                        if (getView() == null) {
                            return;
                        }
                        getView().showMediaListResult(list);
                    }

                });
    }

    /**
     * Deletes each entry's path in list order, then emits true. The list itself is not changed and
     * goes back to the view as is.
     */
    public static void deleteLocalVideosTask(List<MediaResourceInfo> list, ObservableEmitter<Boolean> emitter) throws Exception {
        for (int i = 0; i < list.size(); i++) {
            FileUtils.deleteFile(list.get(i).path);
        }
        emitter.onNext(true);
    }


}
