package app.concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The threads that run resource downloads and installs.
 */
public final class DownloadExecutor {

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);

    private DownloadExecutor() {
    }

    public static ExecutorService getExecutor() {
        return EXECUTOR;
    }
}
