/*
 * Drives StaticTouchListener with synthetic MotionEvents over one fake cell whose front image is a
 * plain View. Each test then reads that view's scale or translation. The event helper builds
 * events with one pointer per x,y pair, and gives the pointers ids 0, 1 and so on. A gesture is
 * therefore a down event, an optional second-finger down, and then moves, all sent to a separate
 * root view.
 */
package melleza.control;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.calnonex.component.base.component.static_edit.IStaticCellView;
import com.calnonex.component.base.component.static_edit.icellview.ILayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;

/** In the static template editor a two-finger spread scales the layer's image by the spread. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StaticTouchListenerTest {

    @Test
    public void pinchScalesTheCellImageBySpreadRatio() {
        Context context = RuntimeEnvironment.getApplication();
        View front = new View(context);
        StaticTouchListener listener = listenerOver(context, front);
        View root = new View(context);
        // The first finger goes down at (100,100).
        listener.onTouch(root, event(MotionEvent.ACTION_DOWN, 100, 100));
        // The pointer-index bits make this event the down of pointer 1, at (200,100), which gives
        // a 100 px spread.
        listener.onTouch(root, event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 100));
        // Moving the fingers to (50,100) and (250,100) widens the spread to 200 px, so the
        // expected scale is 200 / 100 = 2 on both axes.
        listener.onTouch(root, event(MotionEvent.ACTION_MOVE, 50, 100, 250, 100));
        assertEquals(2f, front.getScaleX(), 1e-3);
        assertEquals(2f, front.getScaleY(), 1e-3);
    }

    /** A one-finger drag over the layout moves the layer's image as far as the finger went. */
    @Test
    public void dragMovesTheCellImageWithTheFinger() {
        Context context = RuntimeEnvironment.getApplication();
        View front = new View(context);
        StaticTouchListener listener = listenerOver(context, front);
        View root = new View(context);
        listener.onTouch(root, event(MotionEvent.ACTION_DOWN, 100, 100));
        // Each move counts from the down at (100,100). The move to (110,105) and then to (120,110)
        // leaves the image 20 px right and 10 px down.
        listener.onTouch(root, event(MotionEvent.ACTION_MOVE, 110, 105));
        listener.onTouch(root, event(MotionEvent.ACTION_MOVE, 120, 110));
        assertEquals(20f, front.getTranslationX(), 1e-3);
        assertEquals(10f, front.getTranslationY(), 1e-3);
    }

    /** A listener over one cell whose front image is the given view. */
    private static StaticTouchListener listenerOver(Context context, View front) {
        StaticTouchListener listener = new StaticTouchListener();
        // Only the layer id, view type, front view and context return values here. The stroke
        // view, layer and mask path all return null.
        listener.setCellViews(Collections.singletonList(new IStaticCellView() {
            public String getLayerId() { return "L1"; }
            public int getViewType() { return 1; }
            public View getFrontStaticImageView() { return front; }
            public View getStrokeImageView() { return null; }
            public Context getContext() { return context; }
            public ILayer getLayer() { return null; }
            public String getMaskBitmapPath() { return null; }
        }));
        return listener;
    }

    private static MotionEvent event(int action, float... xy) {
        // Coordinates come in x,y pairs, so n is the number of pointers.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // The down time, event time, meta state, button state, device, edge flags, source and
        // flags are all 0, and the precision is 1 on both axes.
        return MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
    }
}
