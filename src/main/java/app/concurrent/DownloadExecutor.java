package app.concurrent;

public class DownloadExecutor {
}
