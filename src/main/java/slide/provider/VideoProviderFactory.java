/*
 * Creates video providers for the slide player: the requested type is ignored, and each call
 * returns a new VideoProvider that shares this factory's application context and hardware-decode
 * flag.
 */
package slide.provider;

import android.content.Context;

import com.cydelor.slideplayersdk.provider.ISPProviderCallback;
import com.cydelor.slideplayersdk.provider.ISPVideoProvider;

@Deprecated
public final class VideoProviderFactory implements ISPProviderCallback {

    public final Context appContext;
    public final boolean hardwareDecode;

    public VideoProviderFactory(Context context, boolean hardware) {
        appContext = context.getApplicationContext();
        hardwareDecode = hardware;
    }

    @Override
    public ISPVideoProvider createVideoProvider(int type) {
        return new VideoProvider(appContext, hardwareDecode);
    }
}
