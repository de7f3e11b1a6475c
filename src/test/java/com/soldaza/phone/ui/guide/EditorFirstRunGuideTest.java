package com.soldaza.phone.ui.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldaza.R;
import com.soldaza.phone.ui.edit.EditorTestSupport;
import com.soldaza.phone.ui.edit.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The editor opened on a new project shows its first-run guide (the "use more functions"
 * bubble over the timeline); a tap moves on to the next tip, whose word to tap is coloured; the
 * next editor shows it no more. The replace guides colour their word in their tips too.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EditorFirstRunGuideTest {

    /** The guide layer holding a text view with this text, laid over the editor's content. */
    private static View guideWith(MainActivity activity, String text) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (findText(content.getChildAt(i), text)) {
                return content.getChildAt(i);
            }
        }
        return null;
    }

    private static boolean findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (findText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** How many words of a guide's tip are coloured. */
    private static int highlights(CharSequence tip) {
        return ((Spanned) tip).getSpans(0, tip.length(), ForegroundColorSpan.class).length;
    }

    @Test
    public void theFirstRunGuideShowsOnceOnly() throws Exception {
        MainActivity first = EditorTestSupport.openOn(EditorTestSupport.photo("guide_first", Color.RED));
        ShadowLooper.idleMainLooper();
        String discover = first.getString(R.string.click_to_use_more_function);
        View bubble = guideWith(first, discover);
        assertNotNull("the first editor shows the guide", bubble);

        bubble.performClick();
        ShadowLooper.idleMainLooper();
        assertNull(guideWith(first, discover));
        View next = guideWith(first, first.getString(R.string.pop_select_video_clip));
        assertNotNull("the next tip follows", next);
        assertEquals(1, highlights(((TextView) ((ViewGroup) next).getChildAt(0)).getText()));
        for (int replace : new int[]{R.string.guide_replace_transition, R.string.guide_replace_clip}) {
            assertEquals(1, highlights(GuideManager.getInstance().highlightText(first,
                    first.getString(R.string.pop_action_replace), first.getString(replace))));
        }
        first.finish();

        MainActivity second = EditorTestSupport.openOn(EditorTestSupport.photo("guide_second", Color.BLUE));
        ShadowLooper.idleMainLooper();
        assertNull("a later editor does not show it again", guideWith(second, discover));
        assertNull(guideWith(second, second.getString(R.string.pop_select_video_clip)));
    }
}
