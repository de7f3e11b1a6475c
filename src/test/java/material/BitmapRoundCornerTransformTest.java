/*
 * Checks BitmapRoundCornerTransform in two ways. One path is a real Glide load into a fixed 60 by
 * 60 target. The other calls transform directly on a bitmap wrapped as a Glide resource. Native
 * graphics mode makes pixel reads show what was actually drawn, so a corner that has been cut away
 * reads as alpha 0. The four boolean arguments choose the corners: with all false the corners stay
 * sharp, and with all true they are rounded by the 20 radius.
 */
package material;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** One picture loaded through Glide with two corner choices gets each its own corners. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapRoundCornerTransformTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void samePictureWithRoundedCornersAfterSharpOnesIsRounded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The picture is written to a PNG file so that Glide decodes it from disk, as it would an
        // app image.
        File picture = folder.newFile("red.png");
        Bitmap red = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // All four flags are false, so the top-left pixel stays opaque red.
        Loaded sharp = load(app, picture, new BitmapRoundCornerTransform(app, 20f, false, false, false, false));
        assertEquals(Color.RED, sharp.bitmap.getPixel(0, 0));
        // The file and target size match the first load, and only the flags differ. If this load
        // were handed the first result, pixel (0,0) would still be opaque red and the alpha check
        // would fail.
        Loaded rounded = load(app, picture, new BitmapRoundCornerTransform(app, 20f, true, true, true, true));
        assertEquals("the rounded corner is cut away", 0, Color.alpha(rounded.bitmap.getPixel(0, 0)));
        // Clearing each target hands its bitmap back to Glide once the checks are done.
        Glide.with(app).clear(sharp);
        Glide.with(app).clear(rounded);
    }

    /**
     * Direct: the program's cells crop to the cell's shape (CenterCrop) before this transform, so
     * it only ever gets a picture of the cell's size there.
     */
    @Test
    public void portraitPictureInASquareShowsItsMiddle() {
        Application app = RuntimeEnvironment.getApplication();
        // This builds a 60 by 120 blue picture whose rows 30 to 90 are painted red. The centred 60
        // by 60 square is therefore all red. A crop that kept the top would instead show blue at
        // (0,0).
        Bitmap tall = Bitmap.createBitmap(60, 120, Bitmap.Config.ARGB_8888);
        tall.eraseColor(Color.BLUE);
        Canvas middle = new Canvas(tall);
        middle.clipRect(0, 30, 60, 90);
        middle.drawColor(Color.RED);

        // The transform is asked for 60 by 60 output from the 60 by 120 source.
        Bitmap out = transform(app, new BitmapRoundCornerTransform(app, 20f, false, false, false, false), tall, 60, 60);

        assertEquals(60, out.getWidth());
        // Red at (0,0) shows that the middle was kept. Because all the corner flags are false,
        // that pixel is not cut away.
        assertEquals(Color.RED, out.getPixel(0, 0));
    }

    /** Direct, as above: one transform used for a second picture rounds it as much as the first. */
    @Test
    public void secondPictureThroughOneTransformIsRoundedAlike() {
        Application app = RuntimeEnvironment.getApplication();
        BitmapRoundCornerTransform transform = new BitmapRoundCornerTransform(app, 20f, true, true, true, true);
        // Each pass builds a fresh 120 by 120 red picture and scales it down to 60 by 60 through
        // the same transform instance.
        for (int i = 0; i < 2; i++) {
            Bitmap big = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
            big.eraseColor(Color.RED);
            // Pixel (14,14) lies inside the rounded shape. It stays red only if the cut on this
            // pass is no larger than on the first pass.
            assertEquals("picture " + (i + 1) + " is inside its corner's arc", Color.RED, transform(app, transform, big, 60, 60).getPixel(14, 14));
        }
    }

    private static Bitmap transform(Application app, BitmapRoundCornerTransform transform, Bitmap picture, int width, int height) {
        // BitmapResource.obtain wraps the picture with Glide's bitmap pool, so transform sees it
        // as it would inside a load. The get() call unwraps the result.
        return transform.transform(app, BitmapResource.obtain(picture, Glide.get(app).getBitmapPool()), width, height).get();
    }

    private static Loaded load(Application app, File picture, BitmapRoundCornerTransform transform) throws InterruptedException {
        Loaded target = new Loaded();
        // Glide delivers the result to the target on the main looper.
        Glide.with(app).asBitmap().load(picture).transform(transform).into(target);
        // The loop idles that looper every 10 ms, for at most 500 passes, which is about 5 s.
        for (int i = 0; i < 500 && target.bitmap == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull("the picture did not load", target.bitmap);
        return target;
    }

    private static final class Loaded extends CustomTarget<Bitmap> {
        Bitmap bitmap;

        Loaded() {
            // The fixed 60 by 60 size makes Glide request 60 by 60 output without any view to
            // measure.
            super(60, 60);
        }

        @Override
        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
            // The load helper polls this field to learn that the bitmap has arrived.
            bitmap = resource;
        }

        /**
         * There is nothing to release here; the test clears each target itself after its checks.
         */
        @Override
        public void onLoadCleared(@Nullable Drawable placeholder) {
        }
    }
}
