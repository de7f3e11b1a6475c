package app.audio.effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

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
 * A downloaded sound's row shows its length as mm:ss: the one-second "Swipe" reads "00:01"
 * (the file's length is in milliseconds, the formatter takes seconds).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = SoundEffectPickTest.SoundFiles.class)
public class SoundDurationTextTest {

    @Test
    public void downloadedSoundShowsItsLengthInMinutesAndSeconds() throws Exception {
        MarketCloudServer server = new MarketCloudServer();
        server.start();
        try {
            System.setProperty(NewMarketCallFactory.BASE_URL_PROPERTY, server.getBaseUrl());
            MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.photo("sfxlen", Color.GREEN));
            AudioEffectDialog dialog = (AudioEffectDialog) EditorTestSupport.openPanel(activity, 1002, 2103);
            View row = null;
            for (int i = 0; i < 1500 && row == null; i++) {
                Thread.sleep(10);
                ShadowLooper.idleMainLooper();
                row = rowOf(AudioEffectDialogTest.findText(dialog.getView(), "Swipe"));
            }
            assertNotNull(row);
            View add = row.findViewById(R.id.btn_audio_common_item_add);
            if (add.getVisibility() != View.VISIBLE) {
                row.findViewById(R.id.btn_audio_common_item_download).performClick();
            }
            for (int i = 0; i < 1500 && add.getVisibility() != View.VISIBLE; i++) {
                Thread.sleep(10);
                ShadowLooper.idleMainLooper();
            }
            assertEquals(View.VISIBLE, add.getVisibility());
            TextView length = row.findViewById(R.id.tv_audio_common_item_description);
            assertEquals("00:01", length.getText().toString());
        } finally {
            System.clearProperty(NewMarketCallFactory.BASE_URL_PROPERTY);
            server.stop();
        }
    }

    private static View rowOf(View view) {
        while (view != null && view.findViewById(R.id.btn_audio_common_item_download) == null) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return view;
    }
}
