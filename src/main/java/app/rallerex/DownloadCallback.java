package app.rallerex;

public interface DownloadCallback {
}
