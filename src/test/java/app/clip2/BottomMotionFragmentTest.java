package app.clip2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.mid.base.Clip;
import com.soldaza.phone.business.api.NewMarketCallFactory;
import com.soldaza.phone.ui.edit.EditorTestSupport;
import com.soldaza.phone.ui.edit.MainActivity;

import java.io.File;

import app.media3.EditorManager;
import market.cloud.MarketCloudServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * Motion: the tapped clip's animation entry (2010) opens BottomMotionFragment, whose "In" tab
 * lists the market cloud's in-motion package; tapping its motion downloads and installs it, and
 * the motion becomes the clip's in animation.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BottomMotionFragmentTest {

    @Test
    public void cloudInMotionIsDownloadedAndAppliedToTheClip() throws Exception {
        MarketCloudServer server = new MarketCloudServer();
        server.start();
        try {
            System.setProperty(NewMarketCallFactory.BASE_URL_PROPERTY, server.getBaseUrl());
            MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.photo("hill", Color.GREEN));
            int mid = EditorTestSupport.tapFirstClip(activity).getClip().getMid();
            Fragment panel = EditorTestSupport.openPanel(activity, 2010);
            assertTrue(String.valueOf(panel), panel instanceof BottomMotionFragment);
            RecyclerView list = ((BottomMotionFragment) panel).motionRecycler;
            RecyclerView.ViewHolder slide = null;
            for (int i = 0; i < 1500 && slide == null; i++) {
                Thread.sleep(10);
                ShadowLooper.idleMainLooper();
                slide = list.findViewHolderForAdapterPosition(1);
            }
            assertNotNull(slide);

            slide.itemView.performClick();
            // The cell applies the motion with a click of its own once the download ends; the
            // panel drops clicks within 500 ms of the last (ClickUtil.isFastClick), so the cloud
            // here answers no faster than that.
            Thread.sleep(600);
            Clip<?> clip = EditorManager.getEditManager().getClipById(mid);
            for (int i = 0; i < 300 && clip.getInAnimation() == null; i++) {
                Thread.sleep(10);
                ShadowLooper.idleMainLooper();
            }
            assertNotNull(clip.getInAnimation());
            assertTrue(clip.getInAnimation(), clip.getInAnimation().endsWith("motion_in_slide/Data/motion_in_slide.xml")
                    && new File(clip.getInAnimation()).isFile());
            assertEquals(1.0, clip.getInAnimationTime(), 0.001);
        } finally {
            System.clearProperty(NewMarketCallFactory.BASE_URL_PROPERTY);
            server.stop();
        }
    }
}
