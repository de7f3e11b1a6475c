package app.link;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.soldaza.phone.ui.homepage.HomePageActivityNewSinceV570;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * A deep link that none of DeepLinkHelper's targets takes (here a purchase_pro link, which
 * the manifest's INTERLINK filter hands the home) sends the user back to the home once; the home,
 * handed that intent again (singleTask), does not open itself once more for the same link.
 */
@RunWith(RobolectricTestRunner.class)
public class UnhandledLinkRulesTest {

    @Test
    public void aLinkNoTargetTakesOpensTheHomeOnlyOnce() {
        Intent link = new Intent("filmora.page.link.INTERLINK",
                Uri.parse("purchase_pro://filmora.page.link?sku=pro_year&type=subs"));
        link.addCategory(Intent.CATEGORY_BROWSABLE);
        link.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ActivityController<HomePageActivityNewSinceV570> controller =
                Robolectric.buildActivity(HomePageActivityNewSinceV570.class, link).setup();
        ShadowLooper.idleMainLooper();

        Intent again = nextHomeStart(controller.get());
        assertNotNull("the unhandled link goes back to the home", again);
        controller.newIntent(again);
        ShadowLooper.idleMainLooper();
        assertNull("the home opened itself again for the same link", nextHomeStart(controller.get()));
    }

    private static Intent nextHomeStart(HomePageActivityNewSinceV570 home) {
        Intent found = null;
        for (Intent started; (started = shadowOf(home).getNextStartedActivity()) != null; ) {
            if (started.getComponent() != null
                    && HomePageActivityNewSinceV570.class.getName().equals(started.getComponent().getClassName())) {
                found = started;
            }
        }
        return found;
    }
}
