package app.chromakey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.fragment.app.Fragment;

import com.cydalin.mid.media.MediaClip;
import com.soldaza.R;
import com.soldaza.phone.ui.edit.EditorTestSupport;
import com.soldaza.phone.ui.edit.MainActivity;
import com.soldaza.phone.ui.edit.bean.BottomMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import app.media3.EditorManager;
import com.soldaza.phone.ui.resource.bean.MediaResourceInfo;

/**
 * On a mirrored clip the eyedropper keys the colour shown under it on the player. The sampled
 * frame is mirrored as shown (ChromaKeyHelper.transformBitmap); the overlay flipped the pick again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChromaKeyMirroredClipTest {

    @Test
    public void eyedropperOnAMirroredClipKeysTheColourShownUnderIt() throws Exception {
        // A picture red on its left half and green on its right half.
        MediaResourceInfo photo = EditorTestSupport.photo("halves", Color.RED);
        Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        for (int x = 160; x < 320; x++) {
            for (int y = 0; y < 240; y++) {
                bitmap.setPixel(x, y, Color.GREEN);
            }
        }
        try (FileOutputStream out = new FileOutputStream(new File(photo.path))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MainActivity activity = EditorTestSupport.openOn(photo);
        int mid = EditorTestSupport.tapFirstClip(activity).getClip().getMid();
        // Rotate > mirror: the player now shows green on the left.
        EditorTestSupport.openPanel(activity, 2005, 3003);
        assertTrue(((MediaClip) EditorManager.getEditManager().getClipById(mid)).getMirrorEnable());

        // As in BottomCutoutFragmentTest: smart key (2019) handed to the editor's menu handler.
        activity.onMenuClick(new BottomMenu(2019, 0, 0));
        ShadowLooper.idleMainLooper();
        Fragment panel = activity.getSupportFragmentManager().findFragmentByTag(MainActivity.BOTTOM_FRAGMENT_TAG);
        Thread.sleep(600);
        panel.getView().findViewById(R.id.cl_function_chroma_key).performClick();
        ShadowLooper.idleMainLooper();

        // The eyedropper goes to a quarter of the box's width from its left edge.
        List<PointF> box = activity.playFragment.mBraviNixBox.getPoints();
        float x = box.get(0).x + (box.get(1).x - box.get(0).x) / 4;
        float y = (box.get(0).y + box.get(2).y) / 2;
        long now = SystemClock.uptimeMillis();
        activity.playFragment.cutoutView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.playFragment.cutoutView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();

        assertEquals(Color.GREEN, ((MediaClip) EditorManager.getEditManager().getClipById(mid)).getChromaKeyInfo().getColor());
    }
}
