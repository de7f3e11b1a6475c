// Stand-in for a task of the cydelor AI face-driven client SDK: the fusion task's upload/submit/poll/download on one picture, and a plain stand-in for the native video encoder (it copies the downloaded result).
package com.cydelor.ai.facedriven;

import app.facedriven.FaceDrivenCallback;

import com.cydelor.ai.galriza.GalriZaTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;

public class FaceDrivenTask extends GalriZaTask {

    FaceDrivenTask(FaceDrivenClient client, String projectId, String modelId, String templateId, boolean autoDownload,
                   String outputDir) {
        super(client, projectId, modelId, templateId, autoDownload, outputDir);
    }

    boolean matchesTask(String projectId, String modelId, String templateId) {
        return super.matches(projectId, modelId, templateId);
    }

    public void start(String image, boolean vip, int maxWidth, int maxHeight, long maxBytes) {
        start(Collections.singletonList(image), vip, maxWidth, maxHeight, maxBytes);
    }

    /**
     * Makes the final video from the downloaded result; here the result is copied next to it as
     * the output (or to outputPath when given).
     */
    public void startEncode(final FaceDrivenCallback callback, final String source, final String outputPath) {
        new Thread(() -> {
            String input = getPath() != null ? getPath() : source;
            File in = new File(input == null ? "" : input);
            if (!in.exists()) {
                mainHandler.post(() -> callback.onFailure(ERR_RESULT, "no result to encode"));
                return;
            }
            File out = new File(outputPath != null ? outputPath : in.getAbsolutePath() + ".mp4");
            try (InputStream is = new FileInputStream(in); OutputStream os = new FileOutputStream(out)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = is.read(buffer)) > 0) os.write(buffer, 0, n);
            } catch (IOException e) {
                mainHandler.post(() -> callback.onFailure(ERR_RESULT, e.getMessage()));
                return;
            }
            mainHandler.post(() -> {
                callback.onProgress(1f, 1, 1);
                callback.onSuccess(out.getAbsolutePath());
            });
        }, "FaceDrivenEncode").start();
    }
}
