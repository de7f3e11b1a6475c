package app.textedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import com.cydalin.mid.base.Clip;
import com.cydalin.mid.text.TextClip;
import com.soldaza.R;
import com.soldaza.phone.ui.edit.EditorTestSupport;
import com.soldaza.phone.ui.edit.MainActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.media3.EditorManager;

/**
 * In the editor, text (1003) then add (22011) opens the text panel; what is typed into its
 * input becomes a text clip of the project once the panel is confirmed.
 */
@RunWith(RobolectricTestRunner.class)
public class TextDetailFragmentTest {

    @Test
    public void typedTextIsAddedAsATextClip() {
        MainActivity activity = EditorTestSupport.openEmpty("text");

        Fragment panel = EditorTestSupport.openPanel(activity, 1003, 22011);
        assertTrue(panel instanceof TextDetailFragment);

        ((TextDetailFragment) panel).inputEdit.setText("Hello street");
        ShadowLooper.idleMainLooper();
        panel.getView().findViewById(R.id.iv_complete).performClick();
        ShadowLooper.idleMainLooper();

        List<Clip> texts = EditorManager.getEditManager().currentDataSource().getClipsByType(5);
        assertEquals(1, texts.size());
        assertEquals("Hello street", ((TextClip) texts.get(0)).getText());
    }

    /** The text panel's view destroyed and made again (detached and attached) shows its five tabs again. */
    @Test
    public void recreatedViewShowsTheTabsAgain() {
        MainActivity activity = EditorTestSupport.openEmpty("text-recreate");
        TextDetailFragment panel = (TextDetailFragment) EditorTestSupport.openPanel(activity, 1003, 22011);
        activity.getSupportFragmentManager().beginTransaction().detach(panel).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(panel).commitNow();
        ShadowLooper.idleMainLooper();

        assertEquals(5, panel.tabLayout.getTabCount());
        assertEquals(5, panel.tabPageLayout.getSize());
    }
}
