package app.ad.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.cydalin.ad.gx.GXAdManager;
import com.minovik.sdk.ad.MediationOnMainLooper;
import com.soldaza.phone.lite.ad.AdManager;

import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The download dialog of the lite panels (sticker, font, effect, sound...), as they call it: the
 * MREC loaded when it opens stays at least 3 s before the finished download is handed on; its
 * close before the end cancels the download; a failure offers a retry.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadAdDialogTest {
    @Rule
    public MediationOnMainLooper mediation = new MediationOnMainLooper();

    static final class Panel extends DownloadAdDialog.DownloadListenerAdapter {
        int finished;
        int cancelled;
        int retried;

        @Override
        public void onDismissed() {
            finished++;
        }

        @Override
        public void onCancel() {
            cancelled++;
        }

        @Override
        public void onRetry() {
            retried++;
        }
    }

    private static FragmentManager panelHost() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        return controller.setup().get().getSupportFragmentManager();
    }

    @Test
    public void finishedDownloadWaitsOutTheLoadedAdsThreeSeconds() {
        FragmentManager fm = panelHost();
        View served = new View(RuntimeEnvironment.getApplication());
        mediation.serveOneMrecAd(GXAdManager.mrecPlacementId(), served); // the network has one MREC
        AdManager.getInstance().loadAd();
        ShadowLooper.idleMainLooper();

        Panel panel = new Panel();
        DownloadAdDialog dialog = DownloadAdDialog.newInstance();
        dialog.setListener(panel);
        dialog.showWithIconUrl(fm, "https://cdn.example/icon.png");
        ShadowLooper.idleMainLooper();
        assertSame("the loaded MREC shows in the dialog", served, dialog.adContainer.getChildAt(0));

        Panel item = new Panel(); // what the panel's row hands in for the finished download
        dialog.setProgressInternal(1f, item);
        ShadowLooper.idleMainLooper();
        assertEquals("not at once: the ad has its time", 0, item.finished);
        assertTrue(dialog.isAdded());

        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(1, item.finished);
        assertFalse("the dialog closes", dialog.isAdded());
        assertEquals(0, panel.cancelled);
    }

    @Test
    public void withoutAnAdTheDownloadIsHandedOnAtOnceAndTheCloseCancelsOnlyBeforeTheEnd() {
        FragmentManager fm = panelHost();
        Panel panel = new Panel();
        DownloadAdDialog dialog = DownloadAdDialog.newInstance();
        dialog.setListener(panel);

        // a failed download offers a retry; its tap goes back to downloading
        dialog.showWithIconUrl(fm, "https://cdn.example/icon.png");
        ShadowLooper.idleMainLooper();
        dialog.setProgress(-1f);
        assertEquals(View.VISIBLE, dialog.retryTv.getVisibility());
        assertEquals(View.GONE, dialog.progressBar.getVisibility());
        dialog.retryTv.performClick();
        assertEquals(1, panel.retried);
        assertEquals(View.GONE, dialog.retryTv.getVisibility());
        assertEquals(View.VISIBLE, dialog.progressBar.getVisibility());

        // closed halfway: the download is cancelled
        dialog.setProgress(0.5f);
        dialog.closeIv.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, panel.cancelled);
        assertFalse(dialog.isAdded());

        // the next download (same dialog, as the panels keep it): no ad, so handed on at once
        dialog.showWithIconUrl(fm, "https://cdn.example/icon.png");
        ShadowLooper.idleMainLooper();
        Panel item = new Panel();
        dialog.setProgressInternal(1f, item);
        assertEquals(1, item.finished);
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isAdded());
    }
}
