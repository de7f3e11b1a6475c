package app.facedriven;

/**
 * Progress and outcome of encoding a face-driven video.
 */
public interface FaceDrivenCallback {
    void onProgress(float progress, int current, int total);

    void onFailure(int code, String msg);

    void onSuccess(String msg);
}
