/*
 * Three tests open the editor on a photo and lay photos over it with addPip. Each then opens the
 * panel holding the blend list and drives its list, strength slider, apply-all box and buttons
 * directly. The results are read from EditorManager's current edit. addPip is public and static so
 * that other blend tests reuse it, and hasBlendRecord reads the pro feature records kept by
 * ProFeatureManager.
 */
package app.blend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.mid.base.Clip;
import com.soldaza.R;
import com.soldaza.phone.business.abtest.ProFeatureRecord;
import com.soldaza.phone.ui.edit.EditorTestSupport;
import com.soldaza.phone.ui.edit.MainActivity;
import com.soldaza.phone.ui.resource.AddResourceActivity;
import com.soldaza.phone.ui.resource.bean.MediaResourceInfo;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.media3.EditorManager;
import app.media4.MediaImporter;
import app.profeature.ProFeatureManager;
import utils.PreferenceUtils;

/** Blend panel rules, on a PIP photo over the main clip (the blend entry is in the PIP clip's menu). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BlendPanelRulesTest {

    /**
     * Runs after every test, a failing one included, so the stored pro flag that one test sets
     * does not carry into the next.
     */
    @After
    public void dropProFlag() {
        PreferenceUtils.remove("join_function_need_pro");
    }

    /**
     * The strength slider writes the percent rounded to the 0..255 alpha (50 gives 128, the label
     * reads 50 again); cancel puts back the mode and strength the clip had when the panel opened.
     */
    @Test
    public void strengthIsRoundedAndCancelPutsModeAndStrengthBack() throws Exception {
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.photo("meadow", Color.GREEN));
        int mid = addPip(activity, EditorTestSupport.photo("kite", Color.RED));

        Fragment panel = EditorTestSupport.openPanel(activity, 2505);
        // Taps the item at index 5, which the assert below reads back as mode 5.
        EditorTestSupport.tapItem(panel.getView().findViewById(R.id.rv_blend), 5);
        SeekBar strength = panel.getView().findViewById(R.id.seekBar);
        strength.setProgress(50);
        // setProgress alone does not call onStopTrackingTouch, so the listener the panel installed
        // is called by hand, as at the end of a drag; the mode and alpha are checked only after
        // that.
        shadowOf(strength).getOnSeekBarChangeListener().onStopTrackingTouch(strength);
        Clip<?> clip = EditorManager.getEditManager().getClipById(mid);
        assertEquals(5, clip.getBlendMode());
        assertEquals(128, clip.getAlpha());
        assertEquals("50", ((TextView) panel.getView().findViewById(R.id.tvValue)).getText().toString());

        // iv_close is the cancel path; idling runs what the click posted before the clip is read
        // again, and the clip must be back at normal mode 0 with full alpha 255.
        panel.getView().findViewById(R.id.iv_close).performClick();
        ShadowLooper.idleMainLooper();
        clip = EditorManager.getEditManager().getClipById(mid);
        assertEquals(0, clip.getBlendMode());
        assertEquals(255, clip.getAlpha());
    }

    /**
     * Where blending is a pro feature, a non-VIP user's mode other than normal is recorded as pro
     * feature 256 of the clip (on the clip and in the pro features checked at export); going back
     * to normal drops both.
     */
    @Test
    public void aProModeIsRecordedAndNormalDropsTheRecord() throws Exception {
        // Set before the editor opens; dropProFlag removes it again after the test.
        PreferenceUtils.putBoolean("join_function_need_pro", true);
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.photo("glacier", Color.WHITE));
        int mid = addPip(activity, EditorTestSupport.photo("gull", Color.GRAY));

        Fragment panel = EditorTestSupport.openPanel(activity, 2505);
        RecyclerView modes = panel.getView().findViewById(R.id.rv_blend);
        // Index 2 is a mode other than normal, so the clip gains pro trail data and a type 256
        // record for this clip appears.
        EditorTestSupport.tapItem(modes, 2);
        assertNotNull(EditorManager.getEditManager().getClipById(mid).getProTrailData());
        assertTrue(hasBlendRecord(mid));

        // Index 0 is normal; tapping it must clear both the trail data and the record.
        EditorTestSupport.tapItem(modes, 0);
        assertNull(EditorManager.getEditManager().getClipById(mid).getProTrailData());
        assertFalse(hasBlendRecord(mid));
    }

    /**
     * "Apply to all" gives every PIP clip the chosen mode and strength, and leaves the main-track
     * clip as it was.
     */
    @Test
    public void applyToAllReachesEveryPipClipAndNotTheMainClip() throws Exception {
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.photo("canyon", Color.DKGRAY));
        // The main-track clip's id is read before any PIP is added, for the later check that
        // apply-all leaves it alone.
        int mainMid = EditorManager.getEditManager().getMainTrackClips().get(0).getMid();
        int other = addPip(activity, EditorTestSupport.photo("hawk", Color.BLACK));
        // addPip leaves its clip selected; clearing the selection lets the second add start with
        // nothing selected.
        activity.selectClip(null);
        // mid is the clip selected when the panel opens; other can only get the mode through
        // apply-all.
        int mid = addPip(activity, EditorTestSupport.photo("owl", Color.BLUE));

        Fragment panel = EditorTestSupport.openPanel(activity, 2505);
        EditorTestSupport.tapItem(panel.getView().findViewById(R.id.rv_blend), 4);
        SeekBar strength = panel.getView().findViewById(R.id.seekBar);
        // 60 percent maps to 0.6 × 255 = 153, the alpha checked below.
        strength.setProgress(60);
        shadowOf(strength).getOnSeekBarChangeListener().onStopTrackingTouch(strength);
        // The apply-all box is clicked before complete, so confirming takes it into account.
        panel.getView().findViewById(R.id.check_apply_all).performClick();
        panel.getView().findViewById(R.id.iv_complete).performClick();
        ShadowLooper.idleMainLooper();

        for (int id : new int[] {mid, other}) {
            Clip<?> pip = EditorManager.getEditManager().getClipById(id);
            // The clip's path is the failure message, so a failing run tells which PIP missed the
            // mode.
            assertEquals(pip.getPath(), 4, pip.getBlendMode());
            assertEquals(153, pip.getAlpha());
        }
        Clip<?> main = EditorManager.getEditManager().getClipById(mainMid);
        assertEquals(0, main.getBlendMode());
        assertEquals(255, main.getAlpha());
    }

    /**
     * Scans ProFeatureManager's shared record list for one with this clip id and feature type 256;
     * an empty list gives false.
     */
    private static boolean hasBlendRecord(int mid) {
        for (ProFeatureRecord record : ProFeatureManager.getInstance().proFeatureRecords) {
            if (record.getClipId() == mid && record.getFeatureType() == 256) {
                return true;
            }
        }
        return false;
    }

    /** PIP > add picks this photo (as PictureInPictureTest does); gives the PIP clip's id, selected. */
    public static int addPip(MainActivity activity, MediaResourceInfo overlay) throws Exception {
        // Two menu taps lead to the picker, which Robolectric records as a started activity
        // instead of showing it.
        activity.onMenuClick(EditorTestSupport.menu(activity, 1006));
        activity.onMenuClick(EditorTestSupport.menu(activity, 2501));
        Intent pick = shadowOf(activity).getNextStartedActivity();
        // The importer is given just this photo, so the picked result refers to a known resource.
        MediaImporter.getDefault().setResources(new ArrayList<>(Collections.singletonList(overlay)));
        Intent result = new Intent().putExtra(AddResourceActivity.RESULT_PATH, overlay.path)
                .putExtra(AddResourceActivity.RESULT_INFO, overlay);
        // Hands the picker's result back as if the user chose the photo, with both the path and
        // the resource info extras.
        shadowOf(activity).receiveResult(pick, AddResourceActivity.RESULT_PICKED, result);
        ShadowLooper.idleMainLooper();
        // The clip may appear only after the result is handled, so the PIP clips are scanned up to
        // 250 times, 20 ms apart (about five seconds), and matched by path.
        for (int i = 0; i < 250; i++) {
            for (Clip clip : EditorManager.getEditManager().getPipClips()) {
                if (overlay.path.equals(clip.getPath())) {
                    // Tapping selects the clip, so the panel opened next acts on it.
                    EditorTestSupport.tapClip(activity, clip.getMid());
                    return clip.getMid();
                }
            }
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // Reached only if no PIP clip with this path appeared in time.
        throw new AssertionError("no PIP clip for " + overlay.path);
    }
}
