package com.soldaza.phone.ui.edit.cutout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The eyedropper reports where it is on the clip itself, whatever the clip's rotation. */
@RunWith(RobolectricTestRunner.class)
public class CutoutViewTest {
    private final List<float[]> reports = new ArrayList<>();

    private CutoutView view(boolean mirror) {
        CutoutView view = new CutoutView(RuntimeEnvironment.getApplication());
        view.setOnCutoutListener((v, x, y, start, end) -> reports.add(new float[]{x, y, start ? 1 : 0, end ? 1 : 0}));
        // A 200x100 clip turned by 90 degrees: its top edge runs down the screen on the right.
        view.setBounds(Arrays.asList(new PointF(200, 0), new PointF(200, 200), new PointF(100, 200), new PointF(100, 0)),
                90f, mirror, false);
        return view;
    }

    private static MotionEvent event(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    @Test
    public void dragReportsClipFractionsClampedToTheClip() {
        CutoutView view = view(false);
        assertTrue(view.onTouchEvent(event(MotionEvent.ACTION_DOWN, 175, 50)));
        view.onTouchEvent(event(MotionEvent.ACTION_UP, 500, 150));
        assertEquals(0.25f, reports.get(0)[0], 1e-4);
        assertEquals(0.25f, reports.get(0)[1], 1e-4);
        assertEquals(1f, reports.get(0)[2], 0);
        // Outside the clip the picker stops at its edge.
        assertEquals(0.75f, reports.get(1)[0], 1e-4);
        assertEquals(0f, reports.get(1)[1], 1e-4);
        assertEquals(1f, reports.get(1)[3], 0);
    }
}
