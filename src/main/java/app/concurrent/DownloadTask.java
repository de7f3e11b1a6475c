package app.concurrent;

import androidx.lifecycle.MutableLiveData;

import app.resource4.ResourceBase;
import app.resource4.ResourceCatalog;
import app.resource4.ResourceNode;
import app.task2.TaskInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.Future;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads one resource package to the task's file, then has the node's catalog install it into
 * the task's directory; the status live data follows progress, and the callback hears the end.
 */
public final class DownloadTask implements Runnable {

    /** Download failed (network or HTTP error). */
    public static final int ERROR_DOWNLOAD = 1;
    /** The catalog could not install the downloaded file. */
    public static final int ERROR_INSTALL = 2;

    public interface DownloadCallback {
        void onSuccess(String path, TaskInfo taskInfo, ResourceNode node);

        void onError(String path, TaskInfo taskInfo, ResourceNode node, int error);

        void onCancel(String path, TaskInfo taskInfo, ResourceNode node);
    }

    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final DownloadCallback callback;
    private final String path;
    private final TaskInfo taskInfo;
    private final ResourceNode node;
    private final MutableLiveData<DownloadStatus> status;
    private volatile boolean canceled;
    private volatile boolean finished;
    private volatile float progress;
    private Future<?> future;
    private boolean started;

    private DownloadTask(DownloadCallback callback, String path, TaskInfo taskInfo, ResourceNode node,
                         MutableLiveData<DownloadStatus> status) {
        this.callback = callback;
        this.path = path;
        this.taskInfo = taskInfo;
        this.node = node;
        this.status = status;
    }

    public static DownloadTask newInstance(DownloadCallback callback, String path, TaskInfo taskInfo, ResourceNode node,
                                           MutableLiveData<DownloadStatus> status) {
        return new DownloadTask(callback, path, taskInfo, node, status);
    }

    public void start() {
        future = DownloadExecutor.getExecutor().submit(this);
    }

    /**
     * Cancels a task that has not finished; returns false once it has.
     */
    public boolean tryCancel() {
        if (finished) return false;
        canceled = true;
        if (future != null) future.cancel(false);
        if (claimStart()) {
            finish();
            status.postValue(DownloadStatus.canceled(progress));
            callback.onCancel(path, taskInfo, node);
        }
        return true;
    }

    private synchronized boolean claimStart() {
        if (started) return false;
        started = true;
        return true;
    }

    @Override
    public void run() {
        if (!claimStart()) return;
        File file = taskInfo.getFile();
        String url = taskInfo.getUrl();
        Map<String, String> headers = taskInfo.getHeaders();
        if (url == null && headers != null && !headers.isEmpty()) {
            // A market item downloaded as a group (MarketItemDownloader): the request carries its
            // package's download URL by item key, and no file of its own.
            url = headers.values().iterator().next();
            headers = null;
        }
        if (file == null) {
            // A request without a file name names only the directory to install into; the package
            // is fetched next to it.
            file = new File(taskInfo.getDirectory().getPath() + ".download");
        }
        try {
            if (!download(file, url, headers)) {
                if (canceled) {
                    finish();
                    status.postValue(DownloadStatus.canceled(progress));
                    callback.onCancel(path, taskInfo, node);
                }
                return;
            }
        } catch (Exception e) {
            fail(ERROR_DOWNLOAD);
            return;
        }
        ResourceCatalog catalog = node.getCatalog();
        ResourceBase group = catalog == null ? null : catalog.installResource(file, taskInfo.getDirectory(), node);
        if (group == null) {
            fail(ERROR_INSTALL);
            return;
        }
        finish();
        status.postValue(DownloadStatus.completed(group));
        callback.onSuccess(path, taskInfo, node);
    }

    private void finish() {
        finished = true;
    }

    private void fail(int error) {
        finish();
        status.postValue(DownloadStatus.failed(progress, error));
        callback.onError(path, taskInfo, node, error);
    }

    /** Returns false when canceled before the file was complete. */
    private boolean download(File file, String url, Map<String, String> headers) throws Exception {
        Request.Builder request = new Request.Builder().url(url);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                request.addHeader(header.getKey(), header.getValue());
            }
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new Exception("Can not create " + parent);
        }
        try (Response response = CLIENT.newCall(request.build()).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                throw new Exception("HTTP " + response.code());
            }
            long total = body.contentLength();
            long read = 0;
            byte[] buffer = new byte[16 * 1024];
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (canceled) return false;
                    out.write(buffer, 0, n);
                    read += n;
                    if (total > 0) {
                        // The package is installed after its last byte: only the completed
                        // state reports 1, which the items take as "ready to use".
                        progress = Math.min(read / (float) total, 0.99f);
                        status.postValue(DownloadStatus.downloading(progress));
                    }
                }
            }
        }
        return !canceled;
    }
}
