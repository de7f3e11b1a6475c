/*
 * Runs face jobs against two cloud endpoints through one shared instance: one client drives a
 * single photo into an animated result, and the other fuses one or more photos into a template.
 * Callers may first run checkFaces to confirm that each photo holds exactly one face, then call
 * startAiFace, which picks the client by the extra's category and hands progress to a
 * FaceTaskListener. The fields hold at most one task of each kind, and each start method first
 * calls releaseTasks, so starting a new job cancels the held one. detachTasks lets a screen stop
 * listening without cancelling anything.
 */
package com.soldaza.phone.ui.aiface;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import app.check.CodeChecker;
import app.config.StoragePaths;
import app.ui.base2.AppContext;
import app.galriza.FaceImageUtils;
import app.log.LogDispatcher;
import app.user.ResourceStateManager2;
import util.ScreenUtils;

import com.soldaza.phone.business.api.gxcloud.GXCloudHost;
import com.soldaza.phone.business.market.bean.CustomGXExtraBean;
import com.cydelor.ai.facedriven.FaceDrivenClient;
import com.cydelor.ai.facedriven.FaceDrivenTask;
import com.cydelor.ai.galriza.GalriZaClient;
import com.cydelor.ai.galriza.GalriZaTask;
import com.cydalin.mid.utils.CollectionUtils;

import face.FaceDetector;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

public class AiFaceManager {
    private final Context context;
    public final GalriZaClient fusionClient;
    public GalriZaTask fusionTask;
    public FaceDrivenTask drivenTask;
    public final FaceDrivenClient drivenClient;
    /**
     * Output folder given to both clients when a task is created; it is resolved once, when the
     * class loads.
     */
    public static final String faceDir = StoragePaths.getDcimAppDir() + File.separator + "AI_FACE";

    /**
     * Private, so the only instance is the one InstanceHolder builds. Both clients share a 30 s
     * connect timeout and a 300 s read timeout, and only the fusion client gets the face-cut
     * interceptor.
     */
    private AiFaceManager() {
        context = AppContext.getInstance().getContext();
        FaceCutInterceptor mInterceptor = new FaceCutInterceptor(context);
        fusionClient = new GalriZaClient.Builder(context, GXCloudHost.Companion.getFACE_FUSION_URL())
                .connectTimeout(30L, TimeUnit.SECONDS)
                .readTimeout(300L, TimeUnit.SECONDS)
                .addInterceptor(mInterceptor)
                .build();
        drivenClient = new FaceDrivenClient.Builder(context, GXCloudHost.Companion.getFACE_DRIVEN_URL())
                .connectTimeout(30L, TimeUnit.SECONDS)
                .readTimeout(300L, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Holder idiom: INSTANCE is built on first access, and class loading ensures it is built only
     * once across threads.
     */
    public static class InstanceHolder {
        public static final AiFaceManager INSTANCE = new AiFaceManager();

        public static AiFaceManager getInstance() {
            return InstanceHolder.INSTANCE;
        }
    }

    public static AiFaceManager getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * Clears the listener before cancelling so that no callback from the dying task reaches the
     * old ProgressCallback, then nulls the field.
     */
    public void releaseTasks() {
        if (fusionTask != null) {
            fusionTask.assignListener(null);
            fusionTask.cancel();
            fusionTask = null;
        }
        if (drivenTask != null) {
            drivenTask.assignListener(null);
            drivenTask.cancel();
            drivenTask = null;
        }
    }

    /**
     * Unlike releaseTasks, this does not cancel anything; only the listener and the reference are
     * dropped. The start methods look tasks up through getTask and create one only when that
     * returns null.
     */
    public void detachTasks() {
        if (fusionTask != null) {
            fusionTask.assignListener(null);
            fusionTask = null;
        }
        if (drivenTask != null) {
            drivenTask.assignListener(null);
            drivenTask = null;
        }
    }

    /**
     * 人脸数量检测
     */
    public void checkFaces(final ArrayList<String> paths, final CheckCallback callback) {
        Executor executor = AppContext.getInstance().getExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // A new detector is built for each call and released after the loop.
                FaceDetector detector = new FaceDetector(context);
                final ArrayList<Integer> resultList = new ArrayList<>(paths.size());
                // Indices are 1-based. For three paths where the second photo shows two faces,
                // resultList is [2] and match is false. An empty path list gives an empty result
                // and match true.
                for (int i = 1; i <= paths.size(); i++) {
                    // Decodes at about two thirds of the screen size in each dimension, which
                    // limits the bitmap memory used for detection.
                    Bitmap bitmap = FaceImageUtils.decodeSampledBitmap(paths.get(i - 1),
                            ScreenUtils.getScreenWidth(context) * 2 / 3, ScreenUtils.getScreenHeight(context) * 2 / 3);
                    if (bitmap != null) {
                        int faceNumber = detector.getFaceCount2(bitmap);
                        bitmap.recycle();
                        LogDispatcher.warn("1718test", "checkHasFace: faceNumber == " + faceNumber);
                        if (faceNumber != 1) {
                            // 检测不到人脸或者有多张人脸，都算不通过
                            resultList.add(i);
                        }
                    } else {
                        // A photo that cannot be decoded counts as a failure, just like a wrong
                        // face count.
                        resultList.add(i);
                    }
                }
                detector.release();
                // The callback runs on the executor thread, not on the caller's thread.
                if (callback != null) {
                    callback.onResult(CollectionUtils.isEmpty(resultList), resultList);
                }
            }
        });
    }

    public void startAiFace(CustomGXExtraBean extra, List<String> images, FaceTaskListener.ProgressCallback callback) {
        // A null or empty image list returns without calling the callback.
        if (CollectionUtils.isEmpty(images)) {
            return;
        }
        try {
            LogDispatcher.warn("1718test", "startAIFace: templateId == " + extra.getTemplateId()
                    + ", projectId == " + extra.getProjectId() + ", modeId == " + extra.getModelId());
            // When CodeChecker.isCode106 accepts the category, the driven client runs with the
            // first image only; every other category uses fusion with all images.
            if (CodeChecker.isCode106(extra.getCategory())) {
                startFaceDriven(extra, images, callback);
            } else {
                startGalriZa(extra, images, callback);
            }
        } catch (Exception e) {
            LogDispatcher.error("GXAiFaceManager", "startAIFace: err == " + e.getMessage() + ", Log == "
                    + Log.getStackTraceString(e));
            if (callback != null) {
                callback.onError(1, e.getMessage());
            }
        }
    }

    public final void startFaceDriven(CustomGXExtraBean extra, List<String> images, FaceTaskListener.ProgressCallback callback) {
        releaseTasks();
        // The driven lookup key includes the template id, while the fusion lookup in startGalriZa
        // uses only the project and model ids.
        drivenTask = drivenClient.getTask(extra.getProjectId(), extra.getModelId(), extra.getTemplateId());
        // Only a newly created task is started. A task returned by getTask just gets a new
        // listener, so its events go to the new callback.
        if (drivenTask == null) {
            drivenTask = drivenClient.createTask(extra.getProjectId(), extra.getModelId(), extra.getTemplateId(),
                    true, faceDir);
            // Only the first image is sent; the VIP flag and the size and byte limits are passed
            // straight to the client.
            drivenTask.start(images.get(0), ResourceStateManager2.getInstance().isVip(),
                    1280, 1280,
                    1048576L);
        }
        drivenTask.assignListener(new FaceTaskListener(callback, drivenTask));
    }

    public final void startGalriZa(CustomGXExtraBean extra, List<String> images, FaceTaskListener.ProgressCallback callback) {
        releaseTasks();
        fusionTask = fusionClient.getTask(extra.getProjectId(), extra.getModelId());
        if (fusionTask == null) {
            fusionTask = fusionClient.createTask(extra.getProjectId(), extra.getModelId(), extra.getTemplateId(),
                    true, faceDir);
            // All images are passed here, unlike on the driven path.
            fusionTask.start(images, ResourceStateManager2.getInstance().isVip(),
                    1280, 1280,
                    1048576L);
        }
        fusionTask.assignListener(new FaceTaskListener(callback, fusionTask));
    }

    public interface CheckCallback {
        void onResult(boolean match, ArrayList<Integer> resultList);
    }
}
