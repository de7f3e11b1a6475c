/*
 * Checks that swatch taps on the border and shadow tabs of the style page reach the text clip. One
 * helper selects a tab by colour type and returns its page; the other lays out that page's swatch
 * list and clicks a row.
 */
package app.textcolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.mid.text.TextClip;
import com.soldaza.phone.ui.edit.EditorTestSupport;
import com.soldaza.phone.ui.edit.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.media3.EditorManager;
import app.textedit.TextDetailFragment;
import text.style.TextEditFragment;

/**
 * On the text panel's style page, a swatch tapped on the border (stroke) tab and one on the
 * shadow tab turn the new text's border and shadow on in those colours.
 */
@RunWith(RobolectricTestRunner.class)
public class TextBorderShadowTest {

    @Test
    public void borderAndShadowSwatchesStyleTheText() {
        MainActivity activity = EditorTestSupport.openEmpty("text-border");
        TextDetailFragment detail = (TextDetailFragment) EditorTestSupport.openPanel(activity, 1003, 22011);
        Fragment style = detail.tabPageLayout.getCurrentFragment();
        assertTrue(style instanceof TextEditFragment);

        // Rows are one ahead of the palette: the asserts below expect row 2 to give palette colour
        // 1 and row 4 to give palette colour 3.
        tapSwatch(page(style, TextColorFragment.COLOR_TYPE_BORDER), 2);
        tapSwatch(page(style, TextColorFragment.COLOR_TYPE_SHADOW), 4);

        TextClip text = (TextClip) EditorManager.getEditManager().getClipById(detail.getClipId());
        assertNotNull("the panel edits no text clip", text);
        assertTrue(text.getBorder().isEnable());
        assertEquals(ColorPalette.getColors()[1], text.getBorder().getColor());
        assertTrue(text.getShadow().isEnable());
        assertEquals(ColorPalette.getColors()[3], text.getShadow().getColor());
    }

    /** Taps the style page's tab of that colour type (fill, border, shadow, label in order). */
    private static TextColorFragment page(Fragment style, int colorType) {
        TextEditFragment edit = (TextEditFragment) style;
        // A colour type of n selects tab n - 1, and the assert below then checks that the page
        // shown has the colour type that was asked for.
        edit.styleTabLayout.getTabAt(colorType - 1).select();
        ShadowLooper.idleMainLooper();
        TextColorFragment page = (TextColorFragment) edit.stylePageLayout.getCurrentFragment();
        assertEquals(colorType, page.colorType);
        return page;
    }

    /**
     * Scrolls to the row, then measures and lays out the list at 1080 by 200 so that row is bound
     * before it is clicked. The looper is idled afterwards so the click's queued work runs before
     * any assert.
     */
    private static void tapSwatch(TextColorFragment page, int position) {
        RecyclerView swatches = page.colorList;
        swatches.scrollToPosition(position);
        swatches.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        swatches.layout(0, 0, 1080, 200);
        swatches.findViewHolderForAdapterPosition(position).itemView.performClick();
        ShadowLooper.idleMainLooper();
    }
}
