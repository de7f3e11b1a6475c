/*
 * Builds the home activity from a browsable INTERLINK intent carrying an h5 URI and runs the main
 * looper. It then reads every activity the home started and checks the URL and title extras of the
 * one aimed at the web view.
 */
package app.link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.soldaza.phone.ui.WebViewActivity;
import com.soldaza.phone.ui.homepage.HomePageActivityNewSinceV570;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** An h5 deep link that opens the home (the manifest's INTERLINK filter) shows its page in the in-app web view. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkHelperTest {

    @Test
    public void h5LinkOpensItsPageInTheWebView() {
        // The page address is URI-encoded so that its own colon and slashes stay inside the page
        // parameter instead of breaking the h5 URI.
        Intent link = new Intent("filmora.page.link.INTERLINK",
                Uri.parse("h5://open?page=" + Uri.encode("https://www.example.com/news") + "&title=News"));
        link.addCategory(Intent.CATEGORY_BROWSABLE);
        link.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity home = Robolectric.buildActivity(HomePageActivityNewSinceV570.class, link).setup().get();
        ShadowLooper.idleMainLooper();

        Intent page = null;
        // Drains all started intents and keeps the last one aimed at WebViewActivity. Intents for
        // other activities, or with no component, are skipped.
        for (Intent started; (started = shadowOf(home).getNextStartedActivity()) != null; ) {
            if (started.getComponent() != null && WebViewActivity.class.getName().equals(started.getComponent().getClassName())) {
                page = started;
            }
        }
        assertNotNull("the web view opens", page);
        assertEquals("https://www.example.com/news", page.getStringExtra(WebViewActivity.EXTRA_URL));
        assertEquals("News", page.getStringExtra(WebViewActivity.EXTRA_TITLE));
    }
}
