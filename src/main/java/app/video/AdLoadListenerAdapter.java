/*
 * Abstract listener base that implements onAdClosed as a no-op and leaves the loaded and failed
 * callbacks to subclasses.
 */
package app.video;

import com.bykv.vk.openvk.component.video.api.c.c_2;

public abstract class AdLoadListenerAdapter implements AdLoader.AdLoadListener {

    @Override
    public void onAdClosed(c_2 model, int type) {

    }
}
