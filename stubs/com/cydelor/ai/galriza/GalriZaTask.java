// Stand-in for a task of the cydelor AI face fusion client SDK: compresses the pictures, uploads them, submits the job, polls it and downloads the result, reporting each step to its listener on the main thread.
package com.cydelor.ai.galriza;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;

import app.galriza.GalriZaCallback;
import media.track2.BaseItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class GalriZaTask extends BaseItem {
    public static final int ERR_NETWORK = -2;
    public static final int ERR_UPLOAD = -4;
    public static final int ERR_SERVER = -6;
    public static final int ERR_RESULT = -9;
    public static final int ERR_CANCEL = -10;
    private static final long POLL_INTERVAL_MS = 200;

    protected final GalriZaClient client;
    public final String projectId;
    public final String modelId;
    public final String templateId;
    public final boolean autoDownload;
    public final String outputDir;
    protected final Handler mainHandler = new Handler(Looper.getMainLooper());
    protected volatile boolean cancelled;
    protected volatile boolean finished;
    public String jobId;

    protected GalriZaTask(GalriZaClient client, String projectId, String modelId, String templateId, boolean autoDownload,
                          String outputDir) {
        this.client = client;
        this.projectId = projectId;
        this.modelId = modelId;
        this.templateId = templateId;
        this.autoDownload = autoDownload;
        this.outputDir = outputDir;
    }

    protected boolean matches(String projectId, String modelId, String templateId) {
        return TextUtils.equals(this.projectId, projectId) && TextUtils.equals(this.modelId, modelId)
                && (templateId == null || TextUtils.equals(this.templateId, templateId));
    }

    public boolean isFinished() {
        return finished;
    }

    public void start(final List<String> images, final boolean vip, final int maxWidth, final int maxHeight, final long maxBytes) {
        item.clear();
        if (images != null) item.addAll(images);
        new Thread(() -> run(new ArrayList<>(item), vip ? 1 : 0, maxWidth, maxHeight, maxBytes), "GalriZaTask").start();
    }

    public void cancel() {
        cancelled = true;
        final String job = jobId;
        if (job != null && !finished) {
            new Thread(() -> {
                try {
                    post("/style/v1/cancelFaceFusion", url -> url.addQueryParameter("jobId", job)
                            .addQueryParameter("modelId", modelId).addQueryParameter("projectId", projectId), null);
                } catch (IOException ignored) {
                }
            }, "GalriZaCancel").start();
        }
        finished = true;
    }

    protected void run(List<String> images, int level, int maxWidth, int maxHeight, long maxBytes) {
        try {
            report(GalriZaCallback::onImageCompress);
            List<File> files = new ArrayList<>();
            List<String> compressed = new ArrayList<>();
            for (String image : images) {
                File file = compress(image, maxWidth, maxHeight, maxBytes);
                if (file == null) {
                    fail(ERR_UPLOAD, "compress failed");
                    return;
                }
                files.add(file);
                compressed.add(file.getAbsolutePath());
            }
            report(cb -> cb.onImageCompressComplete(compressed));
            report(cb -> cb.onImageUploading(compressed, new ArrayList<>()));
            if (cancelled) return;
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (File file : files) {
                multipart.addFormDataPart("files", file.getName(), RequestBody.create(MediaType.parse("image/jpeg"), file));
            }
            UploadImageResponse upload = new Gson().fromJson(post("/file/style/multipleUpload", null, multipart.build()),
                    UploadImageResponse.class);
            if (upload == null || !upload.isSuccess() || upload.data == null || upload.data.isEmpty()) {
                fail(ERR_UPLOAD, upload == null ? "upload failed" : upload.message);
                return;
            }
            final List<String> urls = upload.data;
            report(cb -> cb.onUploadCompleted(urls, urls, new ArrayList<>()));
            if (cancelled) return;
            GalriZaResponse submit = new Gson().fromJson(post(submitPath(), url -> {
                url.addQueryParameter("projectId", projectId).addQueryParameter("modelId", modelId)
                        .addQueryParameter("templateId", templateId).addQueryParameter("level", String.valueOf(level));
                for (String u : urls) url.addQueryParameter("imageUrls", u);
                return url;
            }, null), GalriZaResponse.class);
            if (submit == null || !submit.isSuccess() || submit.data == null || TextUtils.isEmpty(submit.data.jobId)) {
                fail(ERR_SERVER, submit == null ? "submit failed" : submit.message);
                return;
            }
            jobId = submit.data.jobId;
            report(cb -> cb.onEnqueueSuccess(this));
            String resultUrl = null;
            while (!cancelled) {
                GalriZaResult query = new Gson().fromJson(post(queryPath(), url -> url.addQueryParameter("jobId", jobId), null),
                        GalriZaResult.class);
                if (query == null || !query.isSuccess() || query.data == null || query.data.status < 0) {
                    fail(ERR_SERVER, query == null ? "query failed" : query.message);
                    return;
                }
                final GalriZaResult.Data data = query.data;
                report(cb -> cb.onWaitTimeChange(data.waitTime));
                report(cb -> cb.onProgressChange(data.progress));
                if (data.status == 2) {
                    resultUrl = data.resultUrl;
                    break;
                }
                Thread.sleep(POLL_INTERVAL_MS);
            }
            if (cancelled) return;
            final String processed = resultUrl;
            setUrl(processed);
            report(cb -> cb.onProcessSucceed(processed));
            if (!autoDownload) {
                finish();
                return;
            }
            report(cb -> cb.onUploadMsgChange(processed));
            File out = download(processed);
            if (out == null) {
                fail(ERR_RESULT, "download failed");
                return;
            }
            setPath(out.getAbsolutePath());
            report(cb -> cb.onProgressChange(100f));
            report(cb -> cb.onSuccessAndDownLoaded(out.getAbsolutePath()));
            finish();
        } catch (IOException e) {
            fail(ERR_NETWORK, e.getMessage());
        } catch (InterruptedException e) {
            fail(ERR_CANCEL, "cancel");
        }
    }

    protected String submitPath() {
        return "/style/v1/videoFaceFusion";
    }

    protected String queryPath() {
        return "/style/v1/queryVideoFaceFusion";
    }

    private void finish() {
        finished = true;
        report(GalriZaCallback::onTaskSucceed);
    }

    protected void fail(int code, String msg) {
        finished = true;
        report(cb -> cb.onFailure(code, msg));
    }

    protected interface Step {
        void call(GalriZaCallback callback);
    }

    protected void report(Step step) {
        mainHandler.post(() -> {
            GalriZaCallback callback = getCallback();
            if (callback != null) step.call(callback);
        });
    }

    protected interface UrlParams {
        HttpUrl.Builder apply(HttpUrl.Builder url);
    }

    protected String post(String path, UrlParams params, RequestBody body) throws IOException {
        HttpUrl base = HttpUrl.parse(client.baseUrl == null ? "" : client.baseUrl);
        if (base == null) throw new IOException("no service url");
        HttpUrl.Builder url = base.newBuilder().encodedPath(path)
                .addQueryParameter("cp", "soldaza").addQueryParameter("platform", "1");
        if (params != null) url = params.apply(url);
        Request request = new Request.Builder().url(url.build())
                .post(body != null ? body : RequestBody.create(MediaType.parse("application/json"), "{}")).build();
        try (Response response = client.httpClient.newCall(request).execute()) {
            ResponseBody responseBody = response.body();
            if (!response.isSuccessful() || responseBody == null) throw new IOException("http " + response.code());
            return responseBody.string();
        }
    }

    protected File compress(String path, int maxWidth, int maxHeight, long maxBytes) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (bounds.outWidth / (options.inSampleSize * 2) >= maxWidth || bounds.outHeight / (options.inSampleSize * 2) >= maxHeight) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) return null;
        int quality = 95;
        byte[] bytes;
        do {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            bytes = out.toByteArray();
            quality -= 10;
        } while (bytes.length > maxBytes && quality > 10);
        bitmap.recycle();
        File dir = new File(outputDir == null ? client.context.getCacheDir().getAbsolutePath() : outputDir, "upload");
        dir.mkdirs();
        File file = new File(dir, "face_" + System.nanoTime() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
            return file;
        } catch (IOException e) {
            return null;
        }
    }

    protected File download(String url) throws IOException {
        if (TextUtils.isEmpty(url)) return null;
        Request request = new Request.Builder().url(url).build();
        try (Response response = client.httpClient.newCall(request).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) return null;
            File dir = new File(outputDir == null ? client.context.getCacheDir().getAbsolutePath() : outputDir);
            dir.mkdirs();
            String name = url.substring(url.lastIndexOf('/') + 1);
            File file = new File(dir, (jobId == null ? "" : jobId + "_") + (name.isEmpty() ? "result" : name));
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(body.bytes());
            }
            return file;
        }
    }
}
