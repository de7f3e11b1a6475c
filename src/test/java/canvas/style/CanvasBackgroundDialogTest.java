/*
 * Drives the editor's canvas background panel by tapping its lists, and after each tap reads the
 * EditorCanvas of the current data source. The first test covers the colour list and the blur
 * list; the second covers the style list fed by a local MarketCloudServer, the album entry's
 * picker result and its delete button. tap and layout lay each RecyclerView out at a fixed
 * 1080×300 so view holders exist before a click, and idle the main looper so the work the click
 * posts runs before the assertions.
 */
package canvas.style;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.mid.base.EditorCanvas;
import com.soldaza.R;
import com.soldaza.phone.business.api.NewMarketCallFactory;
import com.soldaza.phone.ui.edit.EditorTestSupport;
import com.soldaza.phone.ui.edit.MainActivity;
import com.soldaza.phone.ui.market.list.MarketListActivityTest;
import com.soldaza.phone.ui.resource.AddResourceActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.media3.EditorManager;
import market.cloud.MarketCloudServer;

/**
 * In the editor the canvas background menu opens the background panel; a colour picked puts
 * that colour behind the video, a blur level picked then blurs the background instead.
 */
@RunWith(RobolectricTestRunner.class)
public class CanvasBackgroundDialogTest {

    @Test
    public void pickedColourThenBlurChangeTheCanvasBackground() throws Exception {
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.photo("canvasbg", Color.GREEN));

        Fragment panel = EditorTestSupport.openPanel(activity, 1017);
        assertTrue(panel instanceof CanvasBackgroundDialog);

        RecyclerView colours = panel.getView().findViewById(R.id.rv_canvas_background);
        // Tapping position 2 must set that entry's colour on the canvas, with background mode 0.
        tap(colours, 2);
        EditorCanvas canvas = EditorManager.getEditManager().currentDataSource().getCanvas();
        // The adapter entry's name holds the colour as a decimal integer string, parsed here to
        // compare with the canvas colour.
        int picked = Integer.parseInt(((CanvasBackgroundDialog) panel).backgroundAdapter.backgrounds.get(2).name);
        assertEquals(picked, canvas.getBackgroundColor());
        assertEquals(0, canvas.getBackgroundMode());

        RecyclerView blurs = panel.getView().findViewById(R.id.rv_canvas_blur);
        // A blur level tapped afterwards switches the mode to 1; position 2 is expected to give a
        // blur of 50.
        tap(blurs, 2);
        canvas = EditorManager.getEditManager().currentDataSource().getCanvas();
        assertEquals(1, canvas.getBackgroundMode());
        assertEquals(50f, canvas.getBlur(), 0f);
    }

    /**
     * The style list comes from the market cloud after the album entry; a style tapped is downloaded
     * and put behind the video; the album entry opens the picker, whose picture goes on the entry
     * (marked) and behind the video.
     */
    @Test
    public void pickedStyleIsDownloadedAndPutBehindTheVideo() throws Exception {
        MarketCloudServer server = new MarketCloudServer();
        server.start();
        // Set before the editor opens, so the panel's style request reaches the local server; the
        // finally block below undoes it.
        System.setProperty(NewMarketCallFactory.BASE_URL_PROPERTY, server.getBaseUrl());
        try {
            MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.photo("canvasstyle", Color.BLUE));
            RecyclerView styles = EditorTestSupport.openPanel(activity, 1017).getView().findViewById(R.id.rv_canvas_style);
            // The lambda returns true once the list holds two entries, the album entry and one
            // style, and null otherwise.
            MarketListActivityTest.waitFor(() -> styles.getAdapter() != null && styles.getAdapter().getItemCount() == 2 ? true : null);
            // With its style list filled the panel's done still lies inside the panel area.
            View window = activity.getWindow().getDecorView();
            // Measures and lays out the whole window at its current size, so the positions read
            // below reflect the filled style list.
            window.measure(View.MeasureSpec.makeMeasureSpec(window.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(window.getHeight(), View.MeasureSpec.EXACTLY));
            window.layout(0, 0, window.getWidth(), window.getHeight());
            ViewGroup area = activity.findViewById(R.id.fl_panel_container);
            View done = area.findViewById(R.id.iv_complete);
            Rect doneRect = new Rect(0, 0, done.getWidth(), done.getHeight());
            // Converts done's bounds into the panel area's coordinates; a bottom not greater than
            // the area's height means done is not cut off below.
            area.offsetDescendantRectToMyCoords(done, doneRect);
            assertTrue(doneRect.bottom <= area.getHeight());

            tap(styles, 1);
            EditorCanvas canvas = EditorManager.getEditManager().currentDataSource().getCanvas();
            // Background mode 2 is expected once the tapped style has been downloaded and applied.
            MarketListActivityTest.waitFor(() -> canvas.getBackgroundMode() == 2 ? true : null);

            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // a tap on the same list within 800 ms is dropped
            // Position 0 is the album entry; its tap starts the picker, and the result is fed back
            // as if the picker returned RESULT_PICKED with the new photo's path.
            tap(styles, 0);
            String own = EditorTestSupport.photo("canvasown", Color.RED).path;
            shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                    AddResourceActivity.RESULT_PICKED, new Intent().putExtra(AddResourceActivity.RESULT_PATH, own));
            // Laid out again so the album entry's holder shows the picked picture.
            layout(styles);
            assertEquals(own, CanvasHelper.getBgClipPath());
            View album = styles.findViewHolderForAdapterPosition(0).itemView;
            // The visible delete button and the icon background mark the album entry as chosen.
            assertEquals(View.VISIBLE, album.findViewById(R.id.iv_delete).getVisibility());
            assertNotNull(album.findViewById(R.id.iv_icon_bg).getBackground());
            // In the panel's own layout the album entry's delete button lies inside the style list.
            styles.requestLayout();
            ShadowLooper.idleMainLooper();
            View delete = album.findViewById(R.id.iv_delete);
            Rect rect = new Rect(0, 0, delete.getWidth(), delete.getHeight());
            styles.offsetDescendantRectToMyCoords(delete, rect);
            assertTrue(rect.bottom <= styles.getHeight());

            // With a style marked again, deleting the album entry's picture leaves the style's mark.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            tap(styles, 1);
            // Waits until the background path is no longer the album picture, that is, until the
            // style tapped at position 1 has taken over.
            MarketListActivityTest.waitFor(() -> own.equals(CanvasHelper.getBgClipPath()) ? null : true);
            styles.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_delete).performClick();
            ShadowLooper.idleMainLooper();
            layout(styles);
            // After the album picture is deleted, the style at position 1 still carries its mark
            // background.
            assertNotNull(styles.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_icon_bg).getBackground());
        } finally {
            // Runs even when an assertion fails, so neither the server nor the property outlives
            // this test.
            server.stop();
            System.clearProperty(NewMarketCallFactory.BASE_URL_PROPERTY);
        }
    }

    /**
     * Scrolls first and lays out second, so the holder for position is bound;
     * findViewHolderForAdapterPosition gives null for a position that is not laid out.
     */
    private static void tap(RecyclerView list, int position) {
        list.scrollToPosition(position);
        layout(list);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void layout(RecyclerView list) {
        // Fixed exact specs give the list the same 1080×300 size on every call, whatever its
        // parent would allow.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 300);
    }
}
