// Stand-in for the cydelor AI face-driven (talking photo) client SDK: builds tasks that talk to the face-driven service at the given base URL.
package com.cydelor.ai.facedriven;

import android.content.Context;

import com.cydelor.ai.galriza.GalriZaClient;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class FaceDrivenClient extends GalriZaClient {

    protected FaceDrivenClient(Context context, String baseUrl, OkHttpClient httpClient) {
        super(context, baseUrl, httpClient);
    }

    /** The unfinished task of this project, model and template, or null. */
    public synchronized FaceDrivenTask getTask(String projectId, String modelId, String templateId) {
        for (Object task : tasks) {
            FaceDrivenTask driven = (FaceDrivenTask) task;
            if (driven.matchesTask(projectId, modelId, templateId) && !driven.isFinished()) return driven;
        }
        return null;
    }

    @Override
    public synchronized FaceDrivenTask createTask(String projectId, String modelId, String templateId, boolean autoDownload,
                                                  String outputDir) {
        FaceDrivenTask task = new FaceDrivenTask(this, projectId, modelId, templateId, autoDownload, outputDir);
        tasks.add(task);
        return task;
    }

    public static class Builder extends GalriZaClient.Builder {
        public Builder(Context context, String baseUrl) {
            super(context, baseUrl);
        }

        @Override
        public Builder connectTimeout(long timeout, TimeUnit unit) {
            super.connectTimeout(timeout, unit);
            return this;
        }

        @Override
        public Builder readTimeout(long timeout, TimeUnit unit) {
            super.readTimeout(timeout, unit);
            return this;
        }

        @Override
        public FaceDrivenClient build() {
            return new FaceDrivenClient(context, baseUrl, http.build());
        }
    }
}
