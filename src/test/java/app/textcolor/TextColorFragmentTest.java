package app.textcolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.mid.text.TextClip;
import com.soldaza.phone.ui.edit.EditorTestSupport;
import com.soldaza.phone.ui.edit.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import app.media3.EditorManager;
import app.textedit.TextDetailFragment;
import text.style.TextEditFragment;

/**
 * In the editor, text (1003) then add (22011) opens the text panel on its style page, whose
 * first tab is the fill colour; tapping a swatch there gives the new text clip that colour.
 */
@RunWith(RobolectricTestRunner.class)
public class TextColorFragmentTest {

    @Test
    public void tappedSwatchBecomesTheTextFillColour() {
        MainActivity activity = EditorTestSupport.openEmpty("text-colour");
        Fragment panel = EditorTestSupport.openPanel(activity, 1003, 22011);
        assertTrue(panel instanceof TextDetailFragment);
        TextDetailFragment detail = (TextDetailFragment) panel;

        Fragment style = detail.tabPageLayout.getCurrentFragment();
        assertTrue(style instanceof TextEditFragment);
        TextColorFragment fill = null;
        for (Fragment page : style.getChildFragmentManager().getFragments()) {
            if (page instanceof TextColorFragment && ((TextColorFragment) page).colorType == TextColorFragment.COLOR_TYPE_FILL) {
                fill = (TextColorFragment) page;
            }
        }
        assertNotNull("no fill colour page", fill);

        RecyclerView swatches = fill.colorList;
        // The colour list, below the page's sliders, scrolls into the panel.
        swatches.requestRectangleOnScreen(new Rect(0, 0, swatches.getWidth(), swatches.getHeight()), true);
        ShadowLooper.idleMainLooper();
        assertTrue(swatches.getGlobalVisibleRect(new Rect()));
        swatches.scrollToPosition(3);
        swatches.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        swatches.layout(0, 0, 1080, 200);
        swatches.findViewHolderForAdapterPosition(3).itemView.performClick();
        ShadowLooper.idleMainLooper();

        TextClip text = (TextClip) EditorManager.getEditManager().getClipById(detail.getClipId());
        assertNotNull("the panel edits no text clip", text);
        assertEquals(ColorPalette.getColors()[2], text.getFillColor());
    }

    /**
     * The style page's list of 25 style packs shows its rows in the panel; a pack tapped styles the
     * text. The panel's function tabs and the style page's tabs show their words whole.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void tappedStylePackStylesTheText() {
        MainActivity activity = EditorTestSupport.openEmpty("text-style-pack");
        TextDetailFragment detail = (TextDetailFragment) EditorTestSupport.openPanel(activity, 1003, 22011);
        TextEditFragment style = (TextEditFragment) detail.tabPageLayout.getCurrentFragment();
        // The panel's function tabs and the style page's tabs read on the panel.
        EditorTestSupport.assertTabWordsReadable(detail.tabLayout);
        EditorTestSupport.assertTabWordsReadable(style.styleTabLayout);
        RecyclerView packs = style.styleRecyclerView;
        packs.requestRectangleOnScreen(new Rect(0, 0, packs.getWidth(), packs.getHeight()), true);
        ShadowLooper.idleMainLooper();
        View row = packs.findViewHolderForAdapterPosition(1).itemView;
        EditorTestSupport.assertInPanelArea(activity, row);
        EditorTestSupport.assertTabWordsWhole(detail.tabLayout);
        EditorTestSupport.assertTabWordsWhole(style.styleTabLayout);
        row.performClick();
        ShadowLooper.idleMainLooper();

        TextClip text = (TextClip) EditorManager.getEditManager().getClipById(detail.getClipId());
        assertEquals(style.styleAdapter.getItem(1).getFillColor(), text.getFillColor());
    }
}
