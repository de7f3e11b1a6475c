/*
 * Loads the data for a project list screen off the main thread and pushes it to the view.
 * loadProjects reads local projects from LocalProjectManager on the io scheduler and shows them on
 * the main thread. It then asks the injected OnlineProjectHelper for cloud projects and, when that
 * query succeeds with a non-empty result, appends them to the same list and shows it again.
 * loadLocalVideos runs queryLocalVideos, which reads MediaStore for videos under the app's DCIM
 * directory, and shows the resulting MediaResourceInfo list. setOnlineProjectHelper has to be
 * called before loadProjects delivers, because the cloud query reads that field without a null
 * check.
 */
package app.project3;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import app.project.MediaListPresenter;

import com.soldaza.phone.ui.homepage.onlineproject.OnlineProjectHelper;
import com.soldaza.phone.ui.resource.bean.MediaResourceInfo;
import com.cydalin.mid.project.Project;
import com.cydalin.mid.utils.CollectionUtils;

import app.project2.EmptyProjectListListener;

import app.util2.LocalProjectManager;

import app.config.StoragePaths;

import app.log.LogDispatcher;

import app.ui.base2.AppContext;

import app.core.FileUtils;

import app.ui.base2.BaseObserver;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.ObservableEmitter;

public class MyProjectListPresenter extends MediaListPresenter {

    /**
     * Helper used by loadProjects for the cloud query. It starts null until setOnlineProjectHelper
     * is called.
     */
    public OnlineProjectHelper onlineProjectHelper;

    public MyProjectListPresenter() {
    }

    public OnlineProjectHelper getOnlineProjectHelper() {
        return onlineProjectHelper;
    }

    public void setOnlineProjectHelper(OnlineProjectHelper onlineProjectHelper) {
        this.onlineProjectHelper = onlineProjectHelper;
    }

    /**
     * 加载项目列表
     */
    public void loadProjects() {
        // loadCurrentProject runs on the io scheduler, and onNext below runs on the main thread,
        // so the view is only touched from the main thread.
        io.reactivex.Observable.<List<Project>>create(MyProjectListPresenter::loadCurrentProject)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<List<Project>>() {

                    @Override
                    public void onNext(List<Project> list) {
                        // The view may have been detached while the io work ran, so the result is
                        // dropped instead of calling into a missing view.
                        if (getView()== null) {
                            return;
                        }
                        // Local projects are shown first, so the list appears without waiting for
                        // the cloud query.
                        getView().showProjectList(list);
                        // Goes through the static accessor to read the outer field from inside the
                        // anonymous observer.
                        getOnlineProjectHelperOf(MyProjectListPresenter.this).queryCloudProjects(new EmptyProjectListListener() {
                            @Override
                            public void onProjectsLoaded(boolean isSuccess, ArrayList<Project> projects) {
                                LogDispatcher.debug("MyProjectListPresenter","onQueryCloudItemListCallback(), isSuccess: "
                                        + isSuccess + ", list size: " + (projects == null ? 0 : projects.size()));
                                if (getView() == null) {
                                    return;
                                }
                                // A failed or empty cloud query leaves the local list on screen
                                // unchanged.
                                if (!isSuccess||CollectionUtils.isEmpty(projects)) {
                                    return;
                                }
                                // Cloud projects are appended after the local ones in the same
                                // list object, and the whole list is pushed again. For example, 3
                                // local and 2 cloud projects give a 5-item list with the cloud
                                // ones last. If the local list was null, only the cloud list is
                                // shown.
                                if (list != null){
                                    list.addAll(projects);
                                    getView().showProjectList(list);
                                } else {
                                    getView().showProjectList(projects);
                                }

                            }
                        });
                    }

                });
    }

    /**
     * Emitter body for loadProjects. It emits the list returned by LocalProjectManager once and
     * does no filtering.
     */
    public static void loadCurrentProject(ObservableEmitter<List<Project>> emitter) throws Exception {
        List<Project> project = LocalProjectManager.getInstance().getProject();
        emitter.onNext(project);
    }

    /**
     * Static accessor for the helper field, used from the anonymous observer. It returns null if
     * no helper was set.
     */
    public static OnlineProjectHelper getOnlineProjectHelperOf(MyProjectListPresenter myProjectListPresenter) {
        return myProjectListPresenter.onlineProjectHelper;
    }

    public void loadLocalVideos(){
        io.reactivex.Observable.<List<MediaResourceInfo>>create(this::emitLocalVideos)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<List<MediaResourceInfo>>() {

                    @Override
                    public void onNext(List<MediaResourceInfo> list) {
                        if (getView()== null) {
                            return;
                        }
                        getView().showMediaList(list);
                    }

                });
    }

    /**
     * Emitter body for loadLocalVideos. It emits the queried list once, and that list may be
     * empty.
     */
    private void emitLocalVideos(ObservableEmitter<List<MediaResourceInfo>> emitter) throws Exception{
        List<MediaResourceInfo> dataList = queryLocalVideos();
        emitter.onNext(dataList);
    }

    /**
     * Returns the videos that pass the filters below, newest-added first. Each one becomes a
     * type-2 MediaResourceInfo whose name has its extension stripped.
     */
    public final List<MediaResourceInfo> queryLocalVideos(){
        String[] projection = {
                MediaStore.Video.Media.DATA,//绝对路径
                MediaStore.Video.Media.DISPLAY_NAME,//文件名
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.MIME_TYPE,//文件类型
                MediaStore.Video.Media.DATE_MODIFIED//文件修改时间
        };
        ContentResolver cr = AppContext.getInstance().getApplication().getContentResolver();
        // SQL LIKE with the DCIM app directory plus a trailing % matches every path that starts
        // with that directory, including files in subfolders.
        String selection = MediaStore.Video.Media.DATA
                + " like ?";
        // 限定查询文件路径
        String[] selectionArgs = new String[]{StoragePaths.getDcimAppDir().getAbsolutePath() + "%"};
        List<MediaResourceInfo> videoInfos = new ArrayList<>();
        // Sorting is by DATE_ADDED descending, so the order follows when files were added, not the
        // DATE_MODIFIED value stored on each entry.
        Cursor cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection,
                selection,
                selectionArgs, MediaStore.Video.Media.DATE_ADDED+" DESC ");
        // A null cursor yields an empty list.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String videoPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                // Drops rows whose file no longer exists on disk, or whose path lacks the app
                // directory name followed by a separator, even though the LIKE already matched
                // them.
                if (!FileUtils.exists(videoPath) || !videoPath.contains(StoragePaths.APP_DIR_NAME+ File.separator)) continue;
                int duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                // MediaStore video durations are in milliseconds, so clips shorter than 300 ms are
                // skipped.
                if (duration < 300) {
                    continue;
                }
                // Reads the same DATA column as videoPath, so coverPath and path hold the same
                // file path.
                String coverPath = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                String videoName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
                String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE));
                long lastModifiedTime = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED));
                MediaResourceInfo videoInfo = new MediaResourceInfo();
                videoInfo.type = 2;
                videoInfo.path = videoPath;
                videoInfo.coverPath = coverPath;
                videoInfo.duration = duration;
                videoInfo.mimeType = mimeType;
                videoInfo.lastModifiedTime = lastModifiedTime;
                // The entry is added before its name is set. The assignment below still reaches it
                // because the list holds the same object.
                videoInfos.add(videoInfo);
                //去掉文件名后面的后缀
                if (!TextUtils.isEmpty(videoName) && videoName.indexOf(".") != -1) {
                    int indexDot = videoName.lastIndexOf(".");
                    if (indexDot != -1) {
                        videoName = videoName.substring(0, indexDot);
                    }
                }
                videoInfo.name = videoName;
            }
            cursor.close();
        }
        return videoInfos;
    }




}
