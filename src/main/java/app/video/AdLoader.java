/*
 * Contract for loading an ad for a given model in a context, with results reported through
 * AdLoadListener's loaded, failed and closed callbacks, each of which receives the model and an
 * integer type.
 */
package app.video;

import android.content.Context;

import com.bykv.vk.openvk.component.video.api.c.c_2;

public interface AdLoader {

    void loadAd(Context context, c_2 model, AdLoadListener adLoadListener);

    interface AdLoadListener {
        void onAdLoaded(c_2 model, int type);

        void onAdFailed(c_2 model, int type, String message);

        void onAdClosed(c_2 model, int type);
    }

}
