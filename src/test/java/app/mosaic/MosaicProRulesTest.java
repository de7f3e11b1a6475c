package app.mosaic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.mid.base.Clip;
import com.soldaza.R;
import com.soldaza.phone.business.abtest.ProFeatureRecord;
import com.soldaza.phone.ui.edit.EditorTestSupport;
import com.soldaza.phone.ui.edit.MainActivity;
import com.soldaza.phone.ui.edit.bean.BottomMenu;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.media3.EditorManager;
import app.profeature.ProFeatureManager;

/**
 * MosaicEffects.createMosaicClip's pro gate. A user who has not bought VIP (the billing
 * stand-in answers unpaid) gets the mosaic as a pro trial: the clip and the pro feature list both
 * carry a mosaic record (feature 128) for it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MosaicProRulesTest {

    @Test
    public void aMosaicAddedWithoutVipIsAProTrialFeatureOfItsClip() throws Exception {
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.photo("pro-faces", Color.GRAY));
        // The mosaic add panel, opened as MosaicPanelTest opens it.
        activity.onMenuClick(new BottomMenu(1013, 0, 0));
        Fragment panel = EditorTestSupport.openPanel(activity, 10131);
        RecyclerView list = panel.getView().findViewById(R.id.rvMosaic);
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        ShadowLooper.idleMainLooper();

        List<Clip> mosaics = EditorManager.getEditManager().currentDataSource().getClipsByType(15);
        assertEquals(1, mosaics.size());
        Clip mosaic = mosaics.get(0);
        assertTrue(mosaic.isProTrial());
        assertNotNull(mosaic.getProTrailData());
        ProFeatureRecord record = null;
        for (ProFeatureRecord each : ProFeatureManager.getInstance().proFeatureRecords) {
            if (each.getClipId() == mosaic.getMid() && each.getFeatureType() == 128) {
                record = each;
            }
        }
        assertNotNull(record);
        assertEquals(activity.getString(R.string.bottom_toolbar_mosaic), record.getGroupName());
    }
}
