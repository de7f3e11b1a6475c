/*
 * Declares the callbacks a listener receives for compression, upload, queueing, progress, wait
 * time, events, success and failure; onImageCompressComplete is the only one returning a value, a
 * list of strings handed back to the caller.
 */
package app.galriza;

import java.util.List;

import media.track2.BaseItem;

public interface GalriZaCallback {

    void onImageCompress();

    void onEnqueueSuccess(BaseItem result);

    void onTaskSucceed();

    void onEvent(String event, String msg);

    void onSuccessAndDownLoaded(String path);

    void onWaitTimeChange(long duration);

    void onUploadMsgChange(final String msg);

    void onUploadCompleted(List<String> facesLibs, List<String> groups, List<String> facesSrc);

    List<String> onImageCompressComplete(List<String> list);

    void onImageUploading(List<String> groups, List<String> facesSrc);

    void onProgressChange(final float value);

    void onProcessSucceed(String result);

    void onFailure(int code, String msg);

    final class DefaultImpls {
        // default-argument entry for onEvent: bit 2 of mask drops msg to null
        public static void onEvent(GalriZaCallback callback, String event, String msg, int mask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: onEvent");
            }
            // Example: mask 2 calls onEvent(event, null) and mask 0 passes msg through; a non-null
            // marker throws before either.
            callback.onEvent(event, (mask & 2) != 0 ? null : msg);
        }
    }

}
