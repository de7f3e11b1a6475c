// Stand-in for the cydelor AI face fusion client SDK: builds tasks that talk to the fusion service at the given base URL (the local AI service replacement).
package com.cydelor.ai.galriza;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

public class GalriZaClient {
    public final Context context;
    public final String baseUrl;
    public final OkHttpClient httpClient;
    protected final List<GalriZaTask> tasks = new ArrayList<>();

    protected GalriZaClient(Context context, String baseUrl, OkHttpClient httpClient) {
        this.context = context;
        this.baseUrl = baseUrl;
        this.httpClient = httpClient;
    }

    /** The unfinished task of this project and model, or null. */
    public synchronized GalriZaTask getTask(String projectId, String modelId) {
        for (GalriZaTask task : tasks) {
            if (task.matches(projectId, modelId, null) && !task.isFinished()) return task;
        }
        return null;
    }

    public synchronized GalriZaTask createTask(String projectId, String modelId, String templateId, boolean autoDownload,
                                               String outputDir) {
        GalriZaTask task = new GalriZaTask(this, projectId, modelId, templateId, autoDownload, outputDir);
        tasks.add(task);
        return task;
    }

    public static class Builder {
        protected final Context context;
        protected final String baseUrl;
        protected final OkHttpClient.Builder http = new OkHttpClient.Builder();

        public Builder(Context context, String baseUrl) {
            this.context = context == null ? null : context.getApplicationContext();
            this.baseUrl = baseUrl;
        }

        public Builder connectTimeout(long timeout, TimeUnit unit) {
            http.connectTimeout(timeout, unit);
            return this;
        }

        public Builder readTimeout(long timeout, TimeUnit unit) {
            http.readTimeout(timeout, unit);
            return this;
        }

        public Builder addInterceptor(Interceptor interceptor) {
            http.addInterceptor(interceptor);
            return this;
        }

        public GalriZaClient build() {
            return new GalriZaClient(context, baseUrl, http.build());
        }
    }
}
