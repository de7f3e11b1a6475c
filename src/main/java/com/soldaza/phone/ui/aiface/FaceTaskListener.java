/*
 * Turns the events of a fusion or driven task into one ProgressCallback that reports 0 to 100
 * progress, a success value or an error. For fusion tasks, progress and the downloaded path pass
 * straight through. For driven tasks, progress is split into phases: once onUploadMsgChange sets
 * downloadStarted, server progress is rescaled into lastProgress..65. After download, startEncode
 * runs and fills 65..100 before onSuccess2 fires.
 */
package com.soldaza.phone.ui.aiface;

import android.text.TextUtils;

import app.facedriven.FaceDrivenCallback;
import app.galriza.GalriZaCallback;
import app.log.LogDispatcher;
import app.sticker3.ResourceUtils;

import com.soldaza.R;
import com.cydelor.ai.facedriven.FaceDrivenTask;
import com.cydalin.mid.utils.CollectionUtils;

import java.util.List;

import media.track2.BaseItem;

public class FaceTaskListener implements GalriZaCallback {

    public ProgressCallback callback;
    public BaseItem task;
    /**
     * Last value seen before the download began; stays -1 until the first progress event.
     */
    public float lastProgress = -1;
    public boolean downloadStarted;
    public final boolean isDriven;

    public FaceTaskListener(ProgressCallback callback, BaseItem task) {
        this.callback = callback;
        this.task = task;
        // Fixed at construction; it decides both the progress mapping and whether success triggers
        // encoding.
        this.isDriven = task instanceof FaceDrivenTask;
    }

    @Override
    public void onProcessSucceed(String path) {
        LogDispatcher.warn("1718test", "onProcessSucceed: 任务完成 == " + path);
    }

    @Override
    public void onSuccessAndDownLoaded(String path) {
        LogDispatcher.warn("1718test", "onDownloadComplete: 下载完成 == " + path);
        if (callback == null) {
            return;
        }
        // A driven result is encoded from the first item path of the task, so the path argument is
        // not used on this branch.
        if (isDriven) {
            final List<String> images = task.getItem();
            if (CollectionUtils.isEmpty(images)) {
                // Code 2 marks a missing source path, whether the list is empty or its first entry
                // is empty.
                callback.onError(2, "图片路径为空");
                return;
            }
            String realPath = images.get(0);
            if (TextUtils.isEmpty(realPath)) {
                callback.onError(2, "图片路径为空");
                return;
            }
            LogDispatcher.warn("1718test", "onDownloadComplete: 开始融合图片==" + realPath);
            ((FaceDrivenTask) task).startEncode(new FaceDrivenCallback() {
                @Override
                public void onProgress(float progress, int cur, int total) {
                    if (callback != null) {
                        // Maps encode progress into 65..100: a progress of 0.5 reports 82.5, and
                        // 1.0 reports 100.
                        float index = progress * 35 + 65f;
                        LogDispatcher.warn("1718test", "startEncode onProgress: progress == " + index + ", current == " + cur + ", total == " + total);
                        callback.onProgress(index);
                    }
                }

                @Override

                public void onFailure(int progress, String msg) {
                    LogDispatcher.warn("1718test", "startEncode onFailure: errorCode == " + progress + ", errorMsg == " + msg);
                    if (callback != null) {
                        // Encode failures forward the raw code and message, unlike task failures,
                        // which go through getErrorMessage.
                        callback.onError(progress, msg);
                    }
                }

                @Override

                public void onSuccess(String msg) {
                    LogDispatcher.warn("1718test", "startEncode 人脸驱动编码成功: " + msg);
                    if (callback != null) {
                        callback.onSuccess2(msg);
                    }
                }
            }, realPath, null);
        } else {
            callback.onSuccess2(path);
        }
    }

    @Override
    public void onFailure(int code, String msg) {
        LogDispatcher.warn("1718test", "onFailure: 失败 == " + code + ", msg == " + msg);
        if (callback != null) {
            // The text shown to the user comes from the code; the server message is only logged.
            callback.onError(code, getErrorMessage(code));
        }
    }

    @Override
    public void onProgressChange(float value) {
        LogDispatcher.warn("1718test", "onUpdateProgress: 进度 == " + value + ", mIsStartDownload == " + downloadStarted);
        if (callback == null) {
            return;
        }
        float progress = value;
        // Until the download starts, lastProgress follows each value, so it records where the
        // server phase stopped.
        if (!downloadStarted) {
            lastProgress = value;
        }
        // With lastProgress at 40, a value of 70 gives 40 + 30 * 25 / 60 = 52.5, a value of 100
        // gives 65, and a value of 30 is held at 40. Fusion tasks skip this block and report the
        // raw value.
        if (downloadStarted && isDriven) {
            // 下载开始后，将进度换算到 lastProgress~65 之间
            if (value == 100) {
                progress = 65;
            } else {
                if (value < lastProgress) {
                    progress = lastProgress;
                } else {
                    progress = lastProgress + (value - lastProgress) * (65 - lastProgress) / (100 - lastProgress);
                }
            }
            LogDispatcher.debug("1718test", "onUpdateProgress: 人脸融合转换进度 == " + progress);
        }
        callback.onProgress(progress);

    }

    @Override
    public void onWaitTimeChange(long value) {
        LogDispatcher.warn("1718test", "onWaitTimeChange: 任务等待时长改变了 == " + value);
    }

    @Override
    public List<String> onImageCompressComplete(List<String> params) {
        LogDispatcher.warn("1718test", "onCompressComplete: ");
        return null;
    }

    @Override
    public void onImageCompress() {
        LogDispatcher.warn("1718test", "onCompress: ");
        if (callback != null) {
            // The start of compression resets the reported progress to 0.
            callback.onProgress(0);
        }
    }

    @Override
    public void onImageUploading(List<String> params, List<String> uploadedParams) {
        LogDispatcher.warn("1718test", "onUploading: ");
    }

    @Override
    public void onUploadCompleted(List<String> sourceUrls, List<String> fusionData, List<String> reportData) {
        LogDispatcher.warn("1718test", "onUploadComplete: ");
    }

    @Override
    public void onUploadMsgChange(String msg) {
        LogDispatcher.warn("1718test", "onDownloading: 下载 == " + msg);
        // Marks the start of the download phase; from here on, onProgressChange stops updating
        // lastProgress.
        downloadStarted = true;
    }

    @Override
    public void onEnqueueSuccess(BaseItem item) {
        LogDispatcher.warn("1718test", "onEnqueueSuccess: ");
    }

    @Override
    public void onTaskSucceed() {
        LogDispatcher.warn("1718test", "onFinish: 完成结束");
    }

    /**
     * -5 maps to the no-face text; -9, -6, -4 and -2 map to the network error text; -10 maps to
     * the literal "cancel". Every other code, positive ones included, maps to the queue-limit
     * text.
     */
    public static String getErrorMessage(int errorCode) {
        switch (errorCode) {
            case -5:
                return ResourceUtils.getString(R.string.gx_str_no_face);
            case -9:
            case -6:
            case -4:
            case -2:
                return ResourceUtils.getString(R.string.gx_common_network_error);
            case -10:
                return "cancel";
            default:
                return ResourceUtils.getString(R.string.gx_str_face_fusion_queue_limit);
        }
    }

    @Override
    public void onEvent(String key, String message) {

    }

    /**
     * onProgress gets values on a 0 to 100 scale. onSuccess2 gets the downloaded path for fusion
     * tasks, or the encode message for driven tasks.
     */
    public interface ProgressCallback {
        void onProgress(float value);

        void onSuccess2(String msg);

        void onError(int errorCode, String errorMsg);
    }
}
