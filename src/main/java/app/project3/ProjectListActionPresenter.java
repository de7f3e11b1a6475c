/*
 * Runs single-project remove, duplicate and rename operations against LocalProjectManager on the
 * io scheduler and reports each result to the view on the main thread. Each public method wraps a
 * static task that does the storage work and emits one value. The observer drops that value if the
 * view is gone; otherwise it calls the matching view callback with the index or position the
 * caller passed in.
 */
package app.project3;

import com.cydalin.mid.project.Project;

import app.ui.base2.BaseObserver;
import app.util2.LocalProjectManager;

import io.reactivex.ObservableEmitter;

/**
 * 项目列表数据层 业务类
 */
public class ProjectListActionPresenter extends app.project.ProjectActionPresenter {


    public ProjectListActionPresenter() {
    }


    /**
     * 从列表删除当前已选中的项目
     * @param project
     * @param index
     * @param appInternalProject
     */
    public void removeProject3(final Project project, final int index, final boolean appInternalProject) {
        // The removal runs on the scheduler from Schedulers.io() and the result is delivered on the one
        // from AndroidSchedulers.mainThread(); the view callback therefore never runs on the worker that touched
        // storage.
        io.reactivex.Observable.<Boolean>create(emitter -> removeProjectTask(project, emitter))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Boolean>() {

                    @Override
                    public void onNext(Boolean success) {
                        if (getView() == null) {
                            return;
                        }
                        // The view gets back the project, index and flag that were passed in, not
                        // anything from the task; the emitted boolean is not read.
                        getView().callRemoveProject(project, index, appInternalProject);
                    }

                });
    }

    /**
     * Emits true once removeProject returns. If removeProject throws, Observable.create routes the
     * exception to onError, so onNext is never reached.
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
                        // position is the value captured when the call was made; it is not
                        // recomputed after the copy.
                        getView().callDuplicateProject(position, newProject);
                    }

                });
    }

    /**
     * Looks up the stored project by id instead of using the object that was passed in, then
     * copies it under the same name. If getProjectById returns null, getName throws and nothing is
     * emitted.
     */
    public static void duplicateProjectTask(Project project, ObservableEmitter<Project> emitter) throws Exception {
        Project cacheProject = LocalProjectManager.getInstance().getProjectById(project.getProjectId());
        Project newProject = LocalProjectManager.getInstance().copyProject(cacheProject, cacheProject.getName());
        emitter.onNext(newProject);
    }

    /**
     * 重命名项目名称
     *
     * @param name
     * @param project
     * @param position
     */
    public void renameProject2(final String name, final Project project, final int position) {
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
     * Renames the stored instance found by id and emits that same object, so the view receives the
     * manager's instance rather than the one it passed in.
     */
    public static void renameProjectTask(Project project, String name, ObservableEmitter<Project> emitter) throws Exception {
        Project cacheProject = LocalProjectManager.getInstance().getProjectById(project.getProjectId());
        LocalProjectManager.getInstance().renameProject(name,cacheProject);
        emitter.onNext(cacheProject);
    }


}
