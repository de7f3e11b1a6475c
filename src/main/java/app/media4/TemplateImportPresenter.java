/*
 * Turns a template folder into a new editable project and tells the ImportView when it can be
 * opened. loadTemplateClips reads the template's .project and .nledata files off the main thread
 * and shows its media clip slots; importTemplate copies those files into a fresh project folder,
 * fills the chosen media into the slots by position and emits the new project id. requestThumbnail
 * instead sizes a blank project from one media file, creates it through LocalProjectManager, and
 * either opens it at once or waits for AssetsCopyNotifier to call onAssetsCopyCallback.
 */
package app.media4;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseArray;

import canvas.style.CanvasHelper;
import app.market.ClipSorter;
import app.config.StoragePaths;
import app.ui.base2.AppContext;
import app.edit.util.ClipPathRewriter;
import app.core.FileUtils;
import app.log.LogDispatcher;
import app.util2.AssetsCopyNotifier;
import app.util2.LocalProjectManager;
import app.util2.TimeUtils;

import com.soldaza.phone.business.track.TrackEventUtils;
import com.soldaza.phone.ui.resource.bean.MediaResourceInfo;
import com.soldaza.phone.ui.resource.bean.TemplateClipInfo;
import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.NonLinearEditingDataSource;
import com.cydalin.mid.base.Size;
import com.cydalin.mid.base.Track;
import com.cydalin.mid.media.MediaClip;
import com.cydalin.mid.project.Project;
import com.cydalin.mid.project.ProjectSerializationUtil;
import com.cydalin.mid.project.ProjectUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.disposables.Disposable;

public class TemplateImportPresenter extends BaseImportPresenter implements AssetsCopyNotifier.AssetsCopyCallback {
    public static final String TAG = "e";

    /**
     * Reads on the io scheduler and delivers on the main thread; the view is rechecked on delivery
     * since it may have detached meanwhile.
     */
    public void loadTemplateClips(final String templatePath, final String templateId) {
        Observable.<List<TemplateClipInfo>>create(emitter -> readTemplateClips(templatePath,templateId,emitter))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<List<TemplateClipInfo>>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(List<TemplateClipInfo> list) {
                    if (list.size() > 0) {
                        if (getView() != null) {
                            getView().showTemplateClips(list);
                        }
                    }
                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {

                }
            });
    }

    /**
     * @param folderPath 模板文件夹路径
     */
    public Observable<String> importTemplate(final String folderPath, final String originalTemplateId, final String templateName,
                                              final String templateType, final List<TemplateClipInfo> mediaList, final int from) {
        // Built on the calling thread before subscription and reused for the success event.
        final String eventValue = TrackEventUtils.buildTrackSource(originalTemplateId,templateName);
        // Nothing runs until subscribed; missing files and any exception from the import reach the
        // subscriber's onError.
        return Observable.<String>create(emitter -> importTemplateFolder(folderPath,templateName,originalTemplateId,mediaList,from,templateType,eventValue,emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public void requestThumbnail(MediaResourceInfo imageResource, int templateType,boolean isOrigin) {
        ImportView mvpView = getView();
        if (mvpView == null) {
            return;
        }

        // Runs synchronously on the calling thread. With type 2 the size comes from
        // CanvasHelper.getMediaSize on the path; any other type decodes only the image bounds and
        // maps them through sizeForRatio.
        if (imageResource.type == 2) {
            Size size = CanvasHelper.getMediaSize(imageResource.path);
            // flags is 2 when isOrigin is set, otherwise 0, and is passed unchanged to
            // createProjectWithMode.
            int flag = 0;
            if (isOrigin) {
                flag = 2;
            }
            String projectId = createTemplateProject(size.mWidth, size.mHeight, templateType, flag);
            // When register returns true, asset copying is pending: the view shows loading until
            // onAssetsCopyCallback. Otherwise the project opens immediately.
            if (AssetsCopyNotifier.getInstance().register(this, projectId, templateType)) {
                mvpView.showLoadingView(true);
            } else {
                mvpView.showLoadingView(false);
                mvpView.onTemplateImported(projectId, templateType);
            }
        } else {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeFile only fills opts.outWidth and opts.outHeight
            // and normally returns null, so no pixel memory is allocated.
            opts.inJustDecodeBounds = true;
            Bitmap bitmap = BitmapFactory.decodeFile(imageResource.path, opts);
            opts.inJustDecodeBounds = false;

            Size size = CanvasHelper.sizeForRatio(opts.outWidth, opts.outHeight);
            if (bitmap != null) {
                bitmap.recycle();
            }
            int flag = 0;
            if (isOrigin) {
                flag = 2;
            }
            String projectId = createTemplateProject(size.mWidth, size.mHeight, templateType, flag);
            if (AssetsCopyNotifier.getInstance().register(this, projectId, templateType)) {
                mvpView.showLoadingView(true);
            } else {
                mvpView.showLoadingView(false);
                mvpView.onTemplateImported(projectId, templateType);
            }
        }
    }

    /**
     * 替换素材结束
     *
     * @param extensionMapArray 扩展信息，key：0：projectId；1：templateType
     */
    @Override
    public void onAssetsCopyCallback(boolean isTemplate, SparseArray<Object> extensionMapArray) {
        ImportView mvpView = getView();
        if (mvpView != null) {
            mvpView.showLoadingView(false);
            if (isTemplate) {
                mvpView.onTemplateImported((String) extensionMapArray.get(0), (Integer) extensionMapArray.get(1));
            }
        }
    }

    /**
     * 创建系统模板的项目
     *
     * @return 新项目的ID
     */
    public final String createTemplateProject(int dataSourceWidth, int dataSourceHeight, int templateType,int flags) {
        // The project is named by its creation day in year-month-day form; Locale.US keeps the
        // digits the same whatever the device locale.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String date = formatter.format(new Date(System.currentTimeMillis()));
        return LocalProjectManager.getInstance()
                .createProjectWithMode(date, dataSourceWidth, dataSourceHeight,templateType,flags)
                .getProjectId();
    }

    private void importTemplateFolder(String folderPath, String templateName, String originalTemplateId,
                                      List<TemplateClipInfo> mediaList, int from,
                                      String templateType, String trackEventSource, ObservableEmitter<String> emitter) throws Exception{
        String folderName = fileNameOf(folderPath);
        // A random UUID names both the project and its folder, so importing the same template
        // twice never collides.
        String projectId = UUID.randomUUID().toString();
        String targetPath = StoragePaths.getProjectPath() + File.separator + projectId;
        String newProjectPath = projectFilePath(targetPath, projectId);
        String newDataSourcePath = dataFilePath(targetPath, projectId);

        File folder = new File(folderPath);
        File target = new File(targetPath);
        // mkdir creates only the last folder, so the project storage path must already exist.
        target.mkdir();

        if (folder.exists() && folder.isDirectory()) {
            // Any file ending in .project or .nledata is copied to the fixed target name; with
            // several matches, the last listed overwrites the others.
            for (File file : folder.listFiles()) {
                String name = file.getName();
                if (name.endsWith(".project")) {
                    FileUtils.copy(file.getPath(), newProjectPath);
                } else if (name.endsWith(".nledata")) {
                    FileUtils.copy(file.getPath(), newDataSourcePath);
                }
            }

            // 文件不存在，则终止继续进行的操作
            if (!FileUtils.exists(newDataSourcePath) || !FileUtils.exists(newProjectPath)) {
                // Signals failure through onError, so no project id is emitted.
                emitter.onError(new NullPointerException());
                return;
            }
        }

        final Project project = ProjectUtil.readProjectProper(newProjectPath);
        NonLinearEditingDataSource dataSource = ProjectSerializationUtil.readTemplateDataSource(newDataSourcePath,
                StoragePaths.PLACEHOLDER_PATH, templateName, ClipPathRewriter.fromTemplate(folderName, originalTemplateId));
        // Sorted the same way as in readTemplateClips, so each TemplateClipInfo position indexes
        // the same clip here.
        List<Clip> clips = ClipSorter.getSortedClips(project.getTemplateMode(), dataSource);

        project.setDataSource(dataSource);
        Track mainTrack = dataSource.getMainTrack();
        if (mainTrack != null) {
            mainTrack.setMute(true);
        }
        for (TemplateClipInfo clipInfo : mediaList) {
            int index = clipInfo.getPosition();
            // Positions come from MediaClip entries, so the cast holds for them; an index past the
            // end throws, and the stream errors.
            MediaClip clip = (MediaClip) clips.get(index);
            if (clip != null) {
                clip.setMute(true);
                clip.setIsIgnoreWriteBackTrim(true);
                MediaResourceInfo resourceInfo = clipInfo.getMediaResourceInfo();
                MediaImporter.getDefault().fillClipFromInfo(resourceInfo, clip, project);
            }
        }
        // setTemplate is false for from values 7, 8 and 10 and true for any other.
        project.setTemplate(from != 7 &&
                from != 8 &&
                from != 10);
        project.setExported(false);
        project.setTemplateId(originalTemplateId);
        project.setTemplateName(templateName);
        project.setName(templateName);
        project.setTemplateType(templateType);
        project.setModifyTime(System.currentTimeMillis());
        project.setProjectId(projectId);
        project.setPath(newDataSourcePath);
        // Saved under the new folder before the success event, so an exception while saving skips
        // both the event and the emitted id.
        ProjectUtil.saveProjectAndDataSource(targetPath, project, true);
        TrackEventUtils.trackEvent("template_album", "temp_import_success", trackEventSource);
        emitter.onNext(project.getProjectId());
    }
    /**
     * Returns the text after the last separator, or the whole path when there is none; "/t/abc"
     * gives "abc".
     */
    public final String fileNameOf(String path){
        return path.substring(path.lastIndexOf(File.separator) + 1);
    }

    public final String dataFilePath(String targetPath, String projectId) {
        return targetPath + File.separator + projectId + ".nledata";
    }

    public final String projectFilePath(String targetPath, String projectId) {
        return targetPath + File.separator + projectId + ".project";
    }

    /**
     * Expects the files named after their folder, so "/t/abc" reads "/t/abc/abc.project" and
     * "/t/abc/abc.nledata".
     */
    private void readTemplateClips(String templatePath, String templateId, ObservableEmitter<List<TemplateClipInfo>> emitter) throws Exception{
        String folderName = fileNameOf(templatePath);
        String newProjectPath = projectFilePath(templatePath, folderName);
        String newDataSourcePath = dataFilePath(templatePath, folderName);
        LogDispatcher.debug(TAG, newDataSourcePath);
        List<TemplateClipInfo> templateClipInfoList = new ArrayList<>();

        final Project project = ProjectUtil.readProjectProper(newProjectPath);
        NonLinearEditingDataSource dataSource = ProjectSerializationUtil.readTemplateDataSource(newDataSourcePath,
                StoragePaths.PLACEHOLDER_PATH, project.getTemplateName(), ClipPathRewriter.fromTemplate(folderName, templateId));
        List<Clip> clips = ClipSorter.getSortedClips(project.getTemplateMode(), dataSource);

        long maxDuration = AppContext.getInstance().getMaxDuration();
        for (int index = 0; index < clips.size(); index++) {
            Clip clip = clips.get(index);
            // Only MediaClip entries become slots, but position is the index in the full sorted
            // list, so a non-media clip between two media clips gives positions 0 and 2.
            if (clip instanceof MediaClip ) {
                long duration = clip.getTrimLength();
                TemplateClipInfo templateClipInfo = new TemplateClipInfo();
                templateClipInfo.setMid(clip.getMid());
                templateClipInfo.setPosition(index);
                // Trim length is formatted against the app-wide maximum duration from AppContext.
                String timeString = TimeUtils.toTrimTime(duration, maxDuration);
                templateClipInfo.setTrimTime(timeString);
                templateClipInfoList.add(templateClipInfo);
            }
        }
        emitter.onNext(templateClipInfoList);
    }
}
