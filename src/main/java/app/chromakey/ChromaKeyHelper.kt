/*
 * Keeps a clip's chroma-key settings and a shared preview bitmap used to pick the key color. The
 * color and strength setters create the clip's ChromaKeyInfo on first use and fill it.
 * refreshChromaKey then pushes it to the native clip on the editor's async runner and restarts
 * playback. chromaBitmap is filled by loadClipBitmap, either from a frame at the playhead or from
 * a decoded image. transformBitmap reshapes it with the clip's flips, scale and crop,
 * sampleColorAt reads it and releaseBitmap frees it, so loading must come before sampling.
 */
package app.chromakey

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Rect
import app.core.MediaFileChecker
import app.media3.EditorManager
import app.playback.PlaybackController
import com.cydalin.jni.NativeMediaClip
import com.cydalin.mid.base.ChromaKeyInfo
import com.cydalin.mid.media.MediaClip

object ChromaKeyHelper {
    /**
     * Exposes the singleton under an instance name for callers that expect one.
     */
    val instance: ChromaKeyHelper = this

    /**
     * A null clip is ignored. Channels are stored both as the packed int and as 0..1 fractions;
     * e.g. 0xFF00FF00 gives red 0, green 1.0, blue 0.
     */
    fun setChromaKeyColor(clip: MediaClip?, color: Int) {
        clip ?: return
        if (clip.chromaKeyInfo == null) {
            clip.chromaKeyInfo = ChromaKeyInfo()
        }
        clip.chromaKeyInfo.apply {
            this.color = color
            this.red = Color.red(color) / 255f
            this.green = Color.green(color) / 255f
            this.blue = Color.blue(color) / 255f
        }
        refreshChromaKey(clip)
    }

    fun pushChromaKeyToNative(clip: MediaClip) {
        // Playback is restarted after the native update so the new key settings show in the
        // rendered output.
        NativeMediaClip.doSetChromaKeyInfo(clip.nativeRef, clip.chromaKeyInfo)
        PlaybackController.getInstance().restart()
    }

    fun refreshChromaKey(clip: MediaClip) {
        // The push runs on the editor's async runner with no completion callback, so the caller
        // returns before the native clip changes.
        EditorManager.getInstance().runAsync(
            {
                pushChromaKeyToNative(clip)
            },
            null)
    }

    /**
     * Shared by loading, transforming, sampling and release; while it is null, transformBitmap
     * does nothing and sampleColorAt returns 0.
     */
    var chromaBitmap: Bitmap? = null
    fun transformBitmap(clip: MediaClip) {
        chromaBitmap ?: return
        val hFlip = clip.mirrorEnable
        val vFlip = clip.flipUpEnable
        val matrix = Matrix()
        val scaleX = if (hFlip) -1f else 1f
        val scaleY = if (vFlip) -1f else 1f
        // Flips pivot on the bitmap centre, so a -1 scale mirrors the image in place instead of
        // moving it off the origin.
        matrix.postScale(scaleX, scaleY, chromaBitmap!!.width / 2f, chromaBitmap!!.height / 2f)

        clip.transformScale?.run {
            matrix.postScale(mWidth.toFloat(), mHeight.toFloat())
        }

        val cropRect = clip.cropRect
        // The crop is applied whenever both x and y are 0 or above, including a crop touching the
        // left or top edge. The fractions scale by bitmap size, e.g. x 0.25 on an
        // 800px bitmap starts at 200.
        if (cropRect != null && cropRect.x >= 0 && cropRect.y >= 0) {
            // Each branch replaces chromaBitmap with a new bitmap drawn through the matrix with
            // filtering on.
            chromaBitmap = Bitmap.createBitmap(
                chromaBitmap!!,
                (0.coerceAtLeast((cropRect.x * chromaBitmap!!.width).toInt())),
                (0.coerceAtLeast((cropRect.y * chromaBitmap!!.height).toInt())),
                (cropRect.width * chromaBitmap!!.width).toInt(),
                (cropRect.height * chromaBitmap!!.height).toInt(),
                matrix, true
            )
        } else {
            chromaBitmap = Bitmap.createBitmap(
                chromaBitmap!!,
                0,
                0,
                chromaBitmap!!.width,
                chromaBitmap!!.height,
                matrix, true
            )
        }
    }

    /**
     * Averages a 10x10 window around a point given as fractions of the bitmap size. For x 0.5 on
     * 800px, xPixel is 400 and the window starts at 395; near edges it is clamped, so xPixel 3
     * starts at 0 and xPixel 795 starts at 790.
     */
    fun sampleColorAt(x: Float, y: Float, hFlip: Boolean, vFlip: Boolean): Int {
        chromaBitmap ?: return 0
        val sampleRect = Rect()
        val sampleWidth = 10
        val sampleHeight = 10

        val xPixel = (x * chromaBitmap!!.width).toInt()
        sampleRect.left = if (xPixel < sampleWidth / 2) {
            0
        } else if (xPixel + sampleWidth > chromaBitmap!!.width) {
            chromaBitmap!!.width - sampleWidth
        } else {
            xPixel - sampleWidth / 2
        }


        val yPixel = (y * chromaBitmap!!.height).toInt()
        sampleRect.top = if (yPixel < sampleHeight / 2) {
            0
        } else if (yPixel + sampleHeight > chromaBitmap!!.height) {
            chromaBitmap!!.height - sampleHeight
        } else {
            yPixel - sampleHeight / 2
        }
        sampleRect.right = sampleRect.left + sampleWidth
        sampleRect.bottom = sampleRect.top + sampleHeight

        val pixels = IntArray(sampleWidth * sampleHeight)

        var color: Int = 0
        if (!chromaBitmap!!.isRecycled) {
            // Any failure while reading pixels is swallowed and the result stays 0.
            Result.runCatching {
                chromaBitmap!!.getPixels(
                    pixels, 0, sampleWidth, sampleRect.left, sampleRect.top,
                    sampleWidth, sampleHeight
                )

                var a = 0f
                var r = 0f
                var g = 0f
                var b = 0f
                for (c in pixels) {
                    a += Color.alpha(c)
                    r += Color.red(c)
                    g += Color.green(c)
                    b += Color.blue(c)
                }
                // The summed alpha is discarded, so the sampled color is always fully opaque.
                a = 255f
                r /= pixels.size
                g /= pixels.size
                b /= pixels.size
                color = packArgb(a / 255, r / 255, g / 255, b / 255)
            }
        }
        return color
    }

    /**
     * Takes 0..1 channels and rounds to the nearest byte: 0.5 gives 128 because 127.5 plus 0.5
     * truncates to 128.
     */
    fun packArgb(a: Float, r: Float, g: Float, b: Float): Int {
        val a1 = (a * 255f + 0.5f).toInt()
        val r1 = (r * 255f + 0.5f).toInt()
        val g1 = (g * 255f + 0.5f).toInt()
        val b1 = (b * 255f + 0.5f).toInt()

        return (a1 shl 24) or (r1 shl 16) or (g1 shl 8) or b1
    }

    fun loadClipBitmap(clip: MediaClip) {
        if (clip.type == 1 || clip.type == 9 || clip.isHumanSegEnabled) {
            // grab the frame under the playhead
            val time =
                PlaybackController.getInstance().currentPosition - clip.position + clip.start
            var holdVar: Bitmap? = null
            // The frame is fetched on the editor's runner and only stored and transformed in the
            // completion block, so chromaBitmap keeps its old value until that block runs.
            EditorManager.getInstance().runAsync(
                {
                    holdVar =
                        EditorManager.getInstance().getBitmapAtFrame(
                            clip, time.toInt(), true
                        )
                }) {
                chromaBitmap = holdVar
                transformBitmap(clip)
            }
        } else if (clip.type == 7 || clip.type == 16) {
            // Decoded on the calling thread, scaled by 720, and transformed at once.
            chromaBitmap = MediaFileChecker.decodeScaled(clip.path, 720)
            transformBitmap(clip)
        }
    }


    fun releaseBitmap() {
        if (chromaBitmap != null && !chromaBitmap!!.isRecycled) {
            // Recycled before the reference is dropped; sampleColorAt also checks isRecycled
            // before reading.
            chromaBitmap!!.recycle()
            chromaBitmap = null
        }
    }

    fun clearChromaKey(clip: MediaClip?) {
        clip?.apply {
            // Nulling the info and refreshing sends null to the native clip.
            chromaKeyInfo = null
            refreshChromaKey(this)
        }
    }

    /**
     * Same create-then-refresh flow as setChromaKeyColor, but only strength and shadow change.
     */
    fun setChromaKeyStrength(clip: MediaClip?, strength: Float, shadow: Float) {
        clip ?: return
        if (clip.chromaKeyInfo == null) {
            clip.chromaKeyInfo = ChromaKeyInfo()
        }
        clip.chromaKeyInfo.apply {
            this.strength = strength
            this.shadow = shadow
        }
        refreshChromaKey(clip)
    }
}
