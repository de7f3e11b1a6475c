/*
 * Initializes the filter, media, module, screen-size and bridge libraries, then the module loader,
 * with one Android context in a fixed order on the calling thread.
 */
package init;

import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

import com.cydelor.bzmedia.BZMedia;
import com.cydelor.mediabridgelib.MediaBridgeSDK;
import com.cydelor.mediabridgelib.util.FilterUtil;
import com.cydelor.mediabridgelib.util.ScreenSizeUtil;

import startup.ModuleInitializer;
import loader.ModuleLoader;

public class SdkInitializer {
    public static boolean initialized;

    public static void init(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int diyHeight = display.getHeight() / 3;

        FilterUtil.init(context);
        BZMedia.init(context, false);
        ModuleInitializer.init(context);

        ScreenSizeUtil.initScreenSize(context);

        MediaBridgeSDK.init(context, false);
        // Modules load last, after every library above has been initialized with the same context.
        ModuleLoader.load(context);
    }

}
