package app.concurrent;

public interface DownloadTask {
}
