/*
 * Opens the editor's export on one photo, turns on pro options in the export settings and presses
 * export, so the pro-feature dialog appears under the tag "ProFeatureDialog". rowTitles lays the
 * dialog's window out and reads each feature row's title. askToRemove taps the remove area, and
 * promptOf finds the RemoveProFeatureDialog among the dialog's child fragments.
 * ProFeatureManager's trial state, and in one test ResourceStateManager2's flags, outlive a single
 * test, so each test clears or restores them in finally.
 */
package app.profeature;

import static com.soldaza.phone.ui.market.list.MarketListActivityTest.layout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.soldaza.R;
import com.soldaza.phone.ui.edit.EditorTestSupport;
import com.soldaza.phone.ui.edit.MainActivity;
import com.soldaza.phone.ui.export.ExportParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import app.activity.ActivityStackManager;
import app.export2.ExportConfirmDialog;
import app.subscribe.SubscribeDialog;
import app.user.ResourceStateManager2;
import app.util2.ClickUtil;
import utils.PreferenceUtils;

/**
 * Pro-feature trial (lite, not VIP): a 1080p export from the editor opens the pro-feature
 * dialog, which lists the trial feature (ProFeatureManager.getGroups) and whose go-pro button
 * opens the subscribe page for it; its remove button asks first, then takes the features off
 * (the export quality back to 720P).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ProFeatureDialogListTest {

    @Test
    public void aTried1080pExportIsListedAndGoProOpensTheSubscribePage() throws Exception {
        MainActivity activity = EditorTestSupport.openExport(100000, EditorTestSupport.photo("field", Color.BLUE));
        try {
            ProFeatureManager.getInstance().setSkuDetails(null);
            ExportConfirmDialog settings = (ExportConfirmDialog) activity.getSupportFragmentManager()
                    .findFragmentByTag(MainActivity.EXPORT_SETTINGS_TAG);
            // Choosing 1080 in the export settings is what puts 1080P on the trial list.
            settings.getView().findViewById(R.id.rl_exportsettings_1080).performClick();
            activity.findViewById(R.id.btn_export).performClick();
            ShadowLooper.idleMainLooper();

            ProFeatureDialog dialog = (ProFeatureDialog) activity.getSupportFragmentManager().findFragmentByTag("ProFeatureDialog");
            List<String> rows = rowTitles(dialog);
            // The whole row list is the failure message, so a miss shows what was listed instead.
            assertTrue(rows.toString(), rows.contains("1080P"));

            dialog.goProButton.performClick();
            ShadowLooper.idleMainLooper();
            boolean offered = false;
            // Any fragment of the activity counts; the subscribe page is matched by type, not by
            // tag.
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                offered |= f instanceof SubscribeDialog;
            }
            assertTrue(offered);

            // The remove prompt is opened on the same dialog that go-pro was pressed on.
            RemoveProFeatureDialog prompt = askToRemove(dialog);
            TextView ok = prompt.requireView().findViewById(R.id.bt_ok);
            assertEquals("Remove", ok.getText().toString());
            // The message is read from the prompt view's first child; it must name 720P, the
            // quality the export falls back to, and must not contain "export it".
            String message = ((TextView) ((ViewGroup) prompt.requireView()).getChildAt(0)).getText().toString();
            assertTrue(message, message.contains("720P") && !message.contains("export it"));
            ok.performClick();
            ShadowLooper.idleMainLooper();
            // Confirming must clear every tried feature and rewrite the stored quality choice to
            // QUAL_2's key; the "" is only the fallback if the key were missing.
            assertFalse("the tried features are taken off", ProFeatureManager.getInstance().hasAnyFeature());
            assertEquals("the export goes back to 720P", ExportParams.QUAL_2.getKey(), PreferenceUtils.getString("Qual_choice", ""));
        } finally {
            // The trial features live in a singleton, so they are cleared even when an assertion
            // fails.
            ProFeatureManager.getInstance().clearAll();
        }
    }

    /** Watermark removal and unlimited tracks, both turned on in the export settings, are each listed. */
    @Test
    public void triedWatermarkRemovalAndUnlimitedTracksAreBothListed() throws Exception {
        MainActivity activity = EditorTestSupport.openExport(100000, EditorTestSupport.photo("field", Color.BLUE));
        ResourceStateManager2 state = ResourceStateManager2.getInstance();
        // Both flags are read before the switches are clicked, so finally can restore exactly the
        // earlier values.
        boolean featureEnabled = state.isFeatureEnabled(), gateEnabled = state.isGateEnabled();
        try {
            ExportConfirmDialog settings = (ExportConfirmDialog) activity.getSupportFragmentManager()
                    .findFragmentByTag(MainActivity.EXPORT_SETTINGS_TAG);
            // Each switch is clicked once; the dialog must then list both features.
            settings.watermarkSwitch.performClick();
            settings.trackLimitSwitch.performClick();
            activity.findViewById(R.id.btn_export).performClick();
            ShadowLooper.idleMainLooper();

            ProFeatureDialog dialog = (ProFeatureDialog) activity.getSupportFragmentManager().findFragmentByTag("ProFeatureDialog");
            List<String> rows = rowTitles(dialog);
            assertTrue(rows.toString(), rows.contains("Remove watermark") && rows.contains("Unlimited tracks"));
        } finally {
            // The switches also turned these on for later projects.
            state.setFeatureEnabled(featureEnabled);
            state.setGateEnabled(gateEnabled);
            ProFeatureManager.getInstance().clearAll();
        }
    }

    /** The prompt that the system builds again when the editor is recreated (e.g. its language changes) still closes. */
    @Test
    public void theRemovePromptRecreatedWithTheEditorStillCloses() throws Exception {
        MainActivity activity = EditorTestSupport.openExport(100000, EditorTestSupport.photo("field", Color.BLUE));
        try {
            ExportConfirmDialog settings = (ExportConfirmDialog) activity.getSupportFragmentManager()
                    .findFragmentByTag(MainActivity.EXPORT_SETTINGS_TAG);
            settings.getView().findViewById(R.id.rl_exportsettings_1080).performClick();
            activity.findViewById(R.id.btn_export).performClick();
            ShadowLooper.idleMainLooper();
            askToRemove((ProFeatureDialog) activity.getSupportFragmentManager().findFragmentByTag("ProFeatureDialog"));

            // recreate builds a new MainActivity, so the recreated editor is taken from the top of
            // the activity stack rather than from the old reference.
            activity.recreate();
            ShadowLooper.idleMainLooper();
            MainActivity again = (MainActivity) ActivityStackManager.getInstance().getTopActivity();
            // The prompt is looked up again among the recreated dialog's child fragments, where
            // the rebuilt instance lives.
            RemoveProFeatureDialog prompt = promptOf((ProFeatureDialog) again.getSupportFragmentManager().findFragmentByTag("ProFeatureDialog"));
            prompt.requireView().findViewById(R.id.bn_cancel).performClick();
            ShadowLooper.idleMainLooper();
            // isAdded returning false means cancel removed the prompt from its fragment manager.
            assertFalse("the prompt closes", prompt.isAdded());
        } finally {
            ProFeatureManager.getInstance().clearAll();
            // ClickUtil keeps click times by id; clearing them keeps these clicks from affecting
            // later tests.
            ClickUtil.clickTimesById.clear();
        }
    }

    /** The titles of the dialog's feature rows, once laid out. */
    private static List<String> rowTitles(ProFeatureDialog dialog) {
        // The feature rows exist as children of featureList only after a layout pass of the dialog
        // window.
        layout(dialog.requireDialog().getWindow().getDecorView());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < dialog.featureList.getChildCount(); i++) {
            rows.add(((TextView) dialog.featureList.getChildAt(i).findViewById(R.id.tv_feature_title)).getText().toString());
        }
        return rows;
    }

    private static RemoveProFeatureDialog askToRemove(ProFeatureDialog dialog) {
        // Idling lets the prompt's fragment transaction run before the prompt is searched for.
        dialog.getView().findViewById(R.id.view_pro_feature_remove_layout).performClick();
        ShadowLooper.idleMainLooper();
        return promptOf(dialog);
    }

    private static RemoveProFeatureDialog promptOf(ProFeatureDialog dialog) {
        // Stays null when no prompt is among the child fragments; if several were, the last one
        // found is returned.
        RemoveProFeatureDialog prompt = null;
        for (Fragment f : dialog.getChildFragmentManager().getFragments()) {
            if (f instanceof RemoveProFeatureDialog) prompt = (RemoveProFeatureDialog) f;
        }
        return prompt;
    }
}
