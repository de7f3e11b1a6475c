/*
 * Checks that AdjustInfo's ordering leaves no ties between distinct default adjustments: sorting
 * the list and a reversed copy must give equal lists. Collections.sort is stable, so two items
 * that compare as equal keep their input order and the reversed copy would come out in a different
 * order.
 */
package com.cydalin.mid.media;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.filter.AdjustUtils;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdjustInfoTest {

    /** A clip's default adjustments sorted from either end come out in one order. */
    @Test
    public void defaultAdjustmentsSortIntoOneOrder() {
        List<AdjustInfo> forward = AdjustUtils.defaultAdjustList();
        List<AdjustInfo> backward = new ArrayList<>(forward);
        Collections.reverse(backward);
        Collections.sort(forward);
        Collections.sort(backward);
        assertEquals(forward, backward);
    }
}
