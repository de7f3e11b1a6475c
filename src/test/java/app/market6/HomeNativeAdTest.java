/*
 * Launches the app's home screen against a local template cloud and a mediation rule that serves
 * one native ad, then checks that row 3 of group 4812's template page is an ad card holding that
 * ad. The template server is started per test from a temporary folder, and the app reaches it
 * through a system property that the teardown clears. serveFourTemplates and fourthCard are public
 * static so other tests can reuse this setup.
 */
package app.market6;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.minovik.sdk.ad.MediationOnMainLooper;
import com.minovik.sdk.ad.nativead.NativeAdView;
import com.soldaza.R;
import com.soldaza.phone.business.api.gxcloud.GXCloudHost;
import com.soldaza.phone.lite.ad.AdManager;
import com.soldaza.phone.ui.templates.details.TemplatesDetailActivityTest;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import ad.context.MinovikManager;
import gxcloud.GXCloudServer;

/**
 * Native ad from the start: for a non-VIP, the home's template page holds an ad card after its
 * third template, and the network's native ad (through the native placement and its adapter) is
 * shown in it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeNativeAdTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    @Rule
    public MediationOnMainLooper mediation = new MediationOnMainLooper();
    private GXCloudServer server;

    @Before
    public void startGxCloud() throws Exception {
        // The TemporaryFolder rule has made its root before any @Before runs, so each test's
        // server files live in a fresh directory.
        server = serveFourTemplates(folder.getRoot());
    }

    /** The template cloud on this machine, serving one group (4812) of four templates (also for VipSeesNoAdsTest). */
    public static GXCloudServer serveFourTemplates(File data) throws Exception {
        TemplatesDetailActivityTest.write(data, "common/v1/country.json", "\"US\"");
        TemplatesDetailActivityTest.write(data, "template/v1/designers.json", "{\"designerList\":[]}");
        StringBuilder resources = new StringBuilder();
        for (int i = 1; i <= 4; i++) {
            // Commas go only between entries; for i = 1 this writes resId 94811, resName "t1" and
            // a display name that is itself an escaped JSON string, {"en":"T1"}.
            resources.append(i > 1 ? "," : "").append("{\"resId\":9481").append(i).append(",\"resTypeId\":1,\"resName\":\"t")
                    .append(i).append("\",\"resShowName\":\"{\\\"en\\\":\\\"T").append(i).append("\\\"}\",\"version\":\"1\",")
                    .append("\"v1PreviewUrl\":\"{base}files/t.png\",\"chargeLevel\":0}");
        }
        TemplatesDetailActivityTest.write(data, "template/v1/groups.json", "{\"groupList\":[{\"id\":4812,\"groupName\":\"ads\",\"priority\":1,"
                + "\"resourceList\":[" + resources + "]}]}");
        GXCloudServer server = new GXCloudServer(data);
        server.start();
        // Set after start so the URL carries the server's real port, and before the activity
        // launches so the app's cloud host sees it.
        System.setProperty(GXCloudHost.BASE_URL_PROPERTY, server.getBaseUrl());
        return server;
    }

    @After
    public void stopGxCloud() {
        // Drops the native ad the shared AdManager holds before the server stops, so a loaded ad
        // does not carry into the next test in this process.
        AdManager.getInstance().destroyNativeAd();
        System.clearProperty(GXCloudHost.BASE_URL_PROPERTY);
        server.stop();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void templatePageShowsTheNetworksNativeAdInItsAdCard() throws Exception {
        // Queued before the home launches, so the placement finds this ad when the home asks for
        // one.
        mediation.serveOneNativeAd(AdManager.NATIVE_PLACEMENT_ID, "Native ad title", "Native ad text", "Install"); // the network has one ad
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class comes from the package's launch intent, so the test starts whichever activity
        // the app declares as its entry.
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        FragmentActivity home = (FragmentActivity) Robolectric.buildActivity(launcher, launch).setup().get();

        MarketItemViewHolder card = fourthCard(home);
        assertNotNull("the template page shows its fourth card", card);
        ShadowLooper.idleMainLooper();
        // the ad has loaded; a card shows it when it comes into view (scrolled off, then back)
        RecyclerView list = (RecyclerView) card.itemView.getParent();
        // A list 1 pixel high leaves the fourth card out of view; the next fourthCard call lays it
        // out 4000 pixels high again, so the card is bound anew now that the ad has loaded.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1);
        card = fourthCard(home);

        assertEquals(View.VISIBLE, card.adContainer.getVisibility());
        assertTrue("the ad card holds the native ad", card.adContainer.getChildAt(0) instanceof NativeAdView);
        NativeAdView shown = (NativeAdView) card.adContainer.getChildAt(0);
        assertEquals("Native ad title", ((TextView) shown.getTitleView()).getText().toString());
        assertEquals("the placement shows its Pangle unit's ad", "lite_native_pangle",
                MinovikManager.getInstance().getNativeManager(AdManager.NATIVE_PLACEMENT_ID).expiryPolicy.unitId);
    }

    /** The fourth card of the home's template page (group 4812), or null when it never shows. */
    public static MarketItemViewHolder fourthCard(FragmentActivity home) throws InterruptedException {
        MarketItemViewHolder card = null;
        // At most 200 passes with 50 ms sleeps, about ten seconds of waiting, before giving up and
        // returning null.
        for (int i = 0; i < 200 && card == null; i++) {
            ShadowLooper.idleMainLooper();
            MarketListFragment page = TemplatesDetailActivityTest.findPage(home.getSupportFragmentManager(), "4812");
            if (page != null && page.getView() != null) {
                RecyclerView list = page.getView().findViewById(R.id.rv_sticker_content);
                // An exact 720 by 4000 size gives the list room to lay out rows through adapter
                // position 3; findViewHolderForAdapterPosition returns null for a row that is not
                // laid out.
                list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 720, 4000);
                card = (MarketItemViewHolder) list.findViewHolderForAdapterPosition(3);
            }
            // Sleeping only while nothing is found gives work off the main looper, such as the
            // server's answers, time to arrive.
            if (card == null) Thread.sleep(50);
        }
        return card;
    }
}
