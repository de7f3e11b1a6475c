package app.asset;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.ui.base2.AppContext;

/**
 * The asset copy (AssetCopier.copyAssetPath, which copyAssets runs for the "nle" and "logo" trees
 * at start-up) tells whether every asset it opened was written.
 */
@RunWith(RobolectricTestRunner.class)
public class AssetCopierTest {

    /**
     * Direct: copyAssets empties its target folders before it writes, so no start here makes one
     * of its writes fail (a full storage does on a phone); a folder where a file goes does here.
     */
    @Test
    public void assetThatCannotBeWrittenIsReported() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ThreadPoolExecutor startUp = AppContext.getInstance().getExecutor();
        for (int i = 0; i < 500 && (startUp.getActiveCount() > 0 || !startUp.getQueue().isEmpty()); i++) {
            Thread.sleep(10); // the start-up's own copy ends first: both add to copiedBytes
        }
        long copiedBytes = AssetCopier.copiedBytes;
        try {
            File blocked = new File(app.getCacheDir(), "logo_blocked");
            new File(blocked, "logo.mp4").mkdirs(); // a folder where the logo video goes
            assertFalse(AssetCopier.copyAssetPath(app, "logo", blocked.getPath()));
            assertTrue(AssetCopier.copyAssetPath(app, "logo", new File(app.getCacheDir(), "logo_free").getPath()));
        } finally {
            AssetCopier.copiedBytes = copiedBytes;
        }
    }
}
