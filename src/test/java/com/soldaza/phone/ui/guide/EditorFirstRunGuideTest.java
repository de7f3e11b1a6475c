package com.soldaza.phone.ui.guide;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Color;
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
 * J30: the editor opened on a new project shows its first-run guide (the "use more functions"
 * bubble over the timeline); a tap moves on to the next tip; the next editor shows it no more.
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
        assertNotNull("the next tip follows", guideWith(first, first.getString(R.string.pop_select_video_clip)));
        first.finish();

        MainActivity second = EditorTestSupport.openOn(EditorTestSupport.photo("guide_second", Color.BLUE));
        ShadowLooper.idleMainLooper();
        assertNull("a later editor does not show it again", guideWith(second, discover));
        assertNull(guideWith(second, second.getString(R.string.pop_select_video_clip)));
    }
}
