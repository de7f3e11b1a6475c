package melleza.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.calnonex.component.base.component.static_edit.ActionType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** A template layer's edit steps run in priority order, whatever order the user picked them in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LayerEditCacheTest {

    @Test
    public void actionsKeepPriorityOrderAndNextParamStepSkipsOutline() {
        LayerEditCache cache = new LayerEditCache();
        cache.addAction("L1", ActionType.OUTLINE);
        cache.addAction("L1", ActionType.FILTER);
        cache.addAction("L1", ActionType.SEGMENT);
        cache.addAction("L1", ActionType.FILTER);

        assertEquals(Arrays.asList(ActionType.SEGMENT, ActionType.FILTER, ActionType.OUTLINE), cache.getWorkingActions("L1"));
        assertEquals(ActionType.FILTER, cache.getNextParamAction("L1", ActionType.SEGMENT));
        // The step after FILTER is the outline, which adds no image of its own.
        assertNull(cache.getNextParamAction("L1", ActionType.FILTER));
        // BLUR joins between SEGMENT and FILTER.
        assertEquals(ActionType.FILTER, cache.getNextParamAction("L1", ActionType.BLUR));
        assertEquals(ActionType.OUTLINE, cache.getLastAction("L1"));
    }
}
