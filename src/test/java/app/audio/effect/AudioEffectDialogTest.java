/*
 * Starts a local market cloud server and points the market call factory at it through a system
 * property. It then opens the editor on a photo and opens the sound-effect panel. The main looper
 * is polled until the dialog has a tab and a view showing "Swipe". The test then checks there is
 * exactly one tab, titled "Whoosh sounds". findText walks the dialog's view tree depth first to
 * locate that text. The finally block clears the property and stops the server, whatever the
 * outcome.
 */
package app.audio.effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.soldaza.R;
import com.soldaza.phone.business.api.NewMarketCallFactory;
import com.soldaza.phone.ui.edit.EditorTestSupport;
import com.soldaza.phone.ui.edit.MainActivity;

import market.cloud.MarketCloudServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * Sound effects: the music menu's sound-effect entry (1002, 2103) opens AudioEffectDialog, whose
 * tabs are the sound packages the market cloud recommends (type 17) and whose page lists the
 * package's sounds from the cloud's package detail.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AudioEffectDialogTest {

    @Test
    public void soundEffectEntryListsTheCloudSoundPackagesAndTheirSounds() throws Exception {
        MarketCloudServer server = new MarketCloudServer();
        server.start();
        try {
            // The property is set before the editor opens so the panel's requests reach this local
            // server.
            System.setProperty(NewMarketCallFactory.BASE_URL_PROPERTY, server.getBaseUrl());
            MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.photo("beach", Color.YELLOW));

            Fragment panel = EditorTestSupport.openPanel(activity, 1002, 2103);
            assertTrue(String.valueOf(panel), panel instanceof AudioEffectDialog);
            AudioEffectDialog dialog = (AudioEffectDialog) panel;
            // Up to 1500 rounds of a 10 ms sleep plus a looper idle, about fifteen seconds. The
            // sleep lets background requests finish, and the idle runs the results they post to
            // the main thread. Both the tab count and the sound row are waited for, because both
            // are asserted below.
            for (int i = 0; i < 1500 && (dialog.pagerAdapter.getItemCount() == 0 || findText(dialog.getView(), "Swipe") == null); i++) {
                Thread.sleep(10);
                ShadowLooper.idleMainLooper();
            }
            assertEquals(1, dialog.pagerAdapter.getItemCount());
            assertEquals("Whoosh sounds", ((TextView) dialog.tabLayout.getTabAt(0).getCustomView()
                    .findViewById(R.id.tv_tab_bottom_sound_effect_title)).getText().toString());
            assertTrue(findText(dialog.getView(), "Swipe") != null);
        } finally {
            // The property is cleared before the server stops, so later tests do not send requests
            // to a server that is gone.
            System.clearProperty(NewMarketCallFactory.BASE_URL_PROPERTY);
            server.stop();
        }
    }

    /** The text view under view showing this text, else null. */
    static View findText(View view, String text) {
        // contentEquals compares the text's characters, so styled or spannable text still matches
        // a plain String.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            // Children are searched in index order and the first match wins, so a depth-first
            // search returns the earliest matching view.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Also reached when view is null, since instanceof is false for null.
        return null;
    }
}
