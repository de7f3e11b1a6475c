/*
 * Turns format picker indices into numeric format codes and back, sizes the canvas for a format or
 * a media clip, and switches the background between color, blur and image modes. Methods touching
 * the canvas use EditorManager's current data source and return early or a fallback when there is
 * none. Format methods taking an index convert it with indexToFormatCode, so index 0 and any
 * unknown value mean code 5003. The color and image background setters sync the timeline
 * themselves, while applyCanvasFormat only resizes and leaves syncing to its caller.
 */
package canvas.style

import android.media.MediaMetadataRetriever
import android.text.TextUtils
import app.log.LogDispatcher
import app.media3.EditorManager
import app.playback.PlaybackController
import app.progress.ProgressBarUtils
import app.util2.DeviceInfo
import app.util2.LocalProjectManager
import com.soldaza.R
import com.cydalin.mid.base.Size
import com.cydalin.mid.media.MediaClip
import com.cydalin.mid.project.Project
import app.sticker3.ResourceUtils
import java.io.File

object CanvasHelper {
    /**
     * The default canvas box is converted from dp once, when the object is first initialized.
     * sizeForRatio and computeCanvasSize fall back to it.
     */
    private val canvasWidth = DeviceInfo.dpToPx(375)
    private val canvasHeight = DeviceInfo.dpToPx(307)
    /**
     * ARGB colors offered as canvas backgrounds. findBackgroundColorIndex matches against this
     * array by exact value, so the order of the entries defines the returned index.
     */
    private val backgroundColors = intArrayOf(
        0xFFFFFFFF.toInt(),
        0xFFC8C8C8.toInt(),
        0xFF999999.toInt(),
        0xFF000000.toInt(),
        0xFF9AB1CC.toInt(),
        0xFFD5B9B3.toInt(),
        0xFF9EBDBF.toInt(),
        0xFF93ACCC.toInt(),
        0xFFA4C8CE.toInt(),
        0xFF5498C4.toInt(),
        0xFFEDD6C1.toInt(),
        0xFF8FC5A8.toInt(),
        0xFF74C5ED.toInt(),
        0xFFE7B1C3.toInt(),
        0xFF80D3E6.toInt(),
        0xFF88B8FF.toInt(),
        0xFF696FB4.toInt(),
        0xFF97A0EE.toInt(),
        0xFFD8B2B6.toInt(),
        0xFF3ECFCF.toInt(),
        0xFF4F8693.toInt(),
        0xFFC6A865.toInt(),
        0xFF5B97B7.toInt(),
        0xFF79A9CC.toInt(),
        0xFFC9C7C8.toInt(),
        0xFF336576.toInt(),
        0xFF7B8E94.toInt(),
        0xFFCA6D54.toInt(),
        0xFF964741.toInt()
    )

    /**
     * Empties the recorded background image path but leaves the background mode and the background
     * clip unchanged.
     */
    @JvmStatic
    fun clearBackgroundImage() {
        val dataSource = EditorManager.getEditManager().currentDataSource() ?: return
        dataSource.canvas?.backgroundImg = ""
    }

    @JvmStatic
    fun getBackgroundImage(): String? {
        val dataSource = EditorManager.getEditManager().currentDataSource() ?: return null
        return dataSource.canvas?.backgroundImg
    }

    @JvmStatic
    fun getBackgroundMode(): Int? {
        // Returns -1 when there is no data source, but null when the data source has no canvas.
        // Mode 0 is set by setColorBackground2, mode 1 by setBlurBackground and mode 2 by
        // setImageBackground.
        val dataSource = EditorManager.getEditManager().currentDataSource() ?: return -1
        dataSource.canvas?.let {
            return it.backgroundMode
        }
        return null
    }

    @JvmStatic
    fun getBlur(): Float {
        val dataSource = EditorManager.getEditManager().currentDataSource() ?: return 0f
        dataSource.canvas?.let {
            return it.blur
        }
        return 0f
    }

    @JvmStatic
    fun getFormatByRatio(): Int {
        val dataSource = EditorManager.getEditManager().currentDataSource()
            ?: return 5003
        // The ratio is truncated, not rounded, to two decimals so it can be matched exactly.
        // 1920x1080 gives 177.77 -> 177 -> 1.77 (5006), 1080x1920 gives 56.25 -> 0.56 (5007),
        // 1080x1080 gives 1 (5004) and 1350x1080 gives 1.25 (5009). Any other ratio falls back to
        // 5003.
        val ratio =
            ((dataSource.canvas.size.mWidth.toFloat() / dataSource.canvas.size.mHeight * 100)).toInt() / 100f
        return when (ratio) {
            1f -> 5004

            0.8f -> 5005

            1.77f -> 5006

            0.56f -> 5007

            1.25f -> 5009

            else -> 5003
        }
    }

    /**
     * Takes a picker index, not a format code, and returns the short ratio label used as the
     * analytics value, e.g. index 3 -> 5006 -> "16-9".
     */
    @JvmStatic
    fun getFormatName2(format: Int): String {
        val name: String
        when (indexToFormatCode(format)) {
            5004 -> {
                name = "1-1"
            }
            5006 -> {
                name = "16-9"
            }
            5005 -> {
                name = "4-5"
            }
            5009 -> {
                name = "5-4"
            }
            5007 -> {
                name = "9-16"
            }
            else -> {
                name = "none"
            }
        }
        return name
    }

    /*
     * 根据画布比例和原始尺寸计算画布大小
     */
    @JvmStatic
    fun computeCanvasSize(
        format: Int,
        originalW: Int,
        originalH: Int
    ): Size {
        var defaultWidth = getDefaultWidth()
        var defaultHeight = getDefaultHeight()
        // Starts from the project's original size only when both of its dimensions are non-zero;
        // otherwise it starts from the default canvas box.
        if (originalW != 0 && originalH != 0) {
            defaultWidth = originalW
            defaultHeight = originalH
        }
        var width = defaultWidth
        var height = defaultHeight
        when (format) {
            5004 -> {
                // Square format: the width takes the height, so 1080x1920 becomes 1920x1920.
                width = height
            }

            5005 -> {
                // The width is 80% of the height, rounded up, so 1080x1920 becomes 1536x1920.
                width = Math.ceil(height * 0.80).toInt()
            }

            5006 -> {
                // Landscape 16:9 ignores the starting size: the width is the default canvas width
                // and the height is 0.5625 of it, rounded up.
                width = getDefaultWidth()
                height = Math.ceil(width * 0.5625).toInt()
            }

            5007 -> {
                // Portrait 9:16 keeps the height, so 1080x1920 stays 1080x1920 because ceil(1920 *
                // 0.5625) = 1080.
                width = Math.ceil(height * 0.5625).toInt()
            }

            5009 -> {
                // The width is 1.25 times the height, rounded up, so a height of 1920 gives 2400.
                // Codes not matched here, such as 5003, keep the starting size.
                width = Math.ceil(height * 5.0 / 4).toInt()
            }
        }
        return Size(width, height)
    }

    /*
     * 根据媒体宽高比计算画布尺寸
     */
    @JvmStatic
    fun sizeForRatio(clipWidth: Int, clipHeight: Int): Size {
        // A zero dimension means the size is unknown, so the full default box is returned.
        if (clipWidth == 0 || clipHeight == 0) {
            return Size(getDefaultWidth(), getDefaultHeight())
        }
        // Landscape clips take the full default width and scale the height by the clip's aspect.
        // Portrait or square clips take the full default height and scale the width. The scaled
        // side is truncated, so a 1920x1080 clip gets a height of defaultWidth * 1080 / 1920.
        return if (clipWidth > clipHeight) {
            Size(getDefaultWidth(), (getDefaultWidth() * 1.0f * clipHeight / clipWidth).toInt())
        } else Size(
            (getDefaultHeight() * 1.0f * clipWidth / clipHeight).toInt(),
            getDefaultHeight()
        )
    }

    /*
     * 根据视频或图片素材宽高比计算画布尺寸
     */
    @JvmStatic
    fun getMediaSize(path: String?): Size {
        if (TextUtils.isEmpty(path)) {
            return sizeForRatio(0, 0)
        }
        // Missing width, height or rotation metadata counts as 0. Any exception, such as an
        // unreadable source or a non-numeric value, yields the default box. The retriever is
        // released in every case by the finally block.
        val media = MediaMetadataRetriever()
        try {
            media.setDataSource(path)
            val w = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH) ?: "0"
            val h = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT) ?: "0"
            val rotate = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)?: "0"
            // A rotation of 90 or 270 degrees swaps width and height, so the canvas follows the
            // displayed orientation rather than the stored one.
            return if (rotate == "90" || rotate == "270") {
                sizeForRatio(h.toInt(), w.toInt())
            } else {
                sizeForRatio(w.toInt(), h.toInt())
            }
        } catch (e: Exception) {
            return sizeForRatio(0, 0)
        } finally {
            media.release()
        }
    }

    @JvmStatic
    fun getBgClipPath(): String? {
        return EditorManager.getEditManager().currentDataSource()?.currentBgClipPath
    }

    fun getCanvasHeight(): Int {
        return canvasHeight
    }

    fun getCanvasWidth(): Int {
        return canvasWidth
    }

    @JvmStatic
    fun setImageBackground(path: String, isBlur: Boolean) {
        val dataSource = EditorManager.getEditManager().currentDataSource() ?: return

        // Switches to image mode: blur and color are reset before the new background clip is
        // created and added to the effect track.
        dataSource.showBlurEffectTrack()
        dataSource.canvas?.blur = 0f
        dataSource.canvas?.backgroundColor = 0
        dataSource.canvas?.backgroundMode = 2
        val bgClip = EditorManager.getEditManager().clipFactory
            .createClip(path, 7) as MediaClip

        // The path is recorded as backgroundImg only when isBlur is true, and that value is what
        // getBackgroundImage later returns.
        if (isBlur) {
            dataSource.canvas?.backgroundImg = path
        }

        dataSource.addBgClipToEffectTrack(bgClip)
        // The timeline is synced here, so callers do not need to sync it after this call.
        EditorManager.getEditManager().syncTimeline(false)
        ResourceUtils.getResourcesString(R.string.bottom_toolbar_canvas)
    }

    @JvmStatic
    fun setBlurBackground(blur: Float) {
        // Playback is refreshed even when there is no data source, because this call comes before
        // the null check.
        PlaybackController.getInstance().refresh()
        val dataSource = EditorManager.getEditManager().currentDataSource() ?: return
        dataSource.canvas?.blur = blur
        dataSource.canvas?.backgroundColor = 0
        dataSource.canvas?.backgroundMode = 1
        // The blur amount is stored on the canvas and also pushed to the effect track, so both
        // hold the same value.
        dataSource.updateEffectTrackBlur(blur)
        dataSource.showBlurEffectTrack()
        ResourceUtils.getResourcesString(R.string.bottom_toolbar_canvas)
    }

    @JvmStatic
    fun setColorBackground2(path: String?) {
        // A null path is logged and the call does nothing else.
        if (path == null) {
            LogDispatcher.error("CanvasHelper", "setColorBackground(), path is null")
            return
        }
        val dataSource = EditorManager.getEditManager().currentDataSource() ?: return
        // The file name must be a number between the last separator and ".png", e.g. "c/12.png"
        // -> 12; anything else throws.
        val start = path.lastIndexOf(File.separator)
        val end = path.indexOf(".png")
        val indexColor = path.substring(start + 1, end)
        val index = indexColor.toInt()
        val bgClip = EditorManager.getEditManager().clipFactory
            .createClip(path, 7) as MediaClip
        // The number parsed from the file name is stored as the canvas backgroundColor, and mode 0
        // below marks a color background.
        dataSource.canvas?.backgroundColor = index

        dataSource.addBgClipToEffectTrack(bgClip)
        dataSource.showBlurEffectTrack()
        dataSource.canvas?.blur = 0f
        dataSource.canvas?.backgroundMode = 0
        EditorManager.getEditManager().syncTimeline(false)
        ResourceUtils.getResourcesString(R.string.bottom_toolbar_canvas)
    }

    /*
     * 背景颜色列表
     */
    fun getBackgroundColors(): IntArray {
        return backgroundColors
    }

    /**
     * Returns the position of the canvas backgroundColor in backgroundColors. It returns -1 when
     * there is no editor manager, data source or canvas, or when no entry matches; the loop scans
     * the whole array.
     */
    fun findBackgroundColorIndex(): Int {
        EditorManager.getEditManager() ?: return -1
        val dataSource = EditorManager.getEditManager().currentDataSource() ?: return -1
        if (dataSource.canvas == null) {
            return -1
        }
        val backgroundColor: Int = dataSource.canvas.backgroundColor
        var index: Int = -1
        for (i in backgroundColors.indices) {
            if (backgroundColor == backgroundColors[i]) {
                index = i
            }
        }
        return index
    }

    @JvmStatic
    fun getDefaultHeight(): Int {
        return canvasHeight
    }

    @JvmStatic
    fun getDefaultWidth(): Int {
        return canvasWidth
    }

    /**
     * Takes a picker index; indices outside 1 to 5 get the free-format icon, as getFormatNameRes
     * does for names.
     */
    fun getFormatIconRes(format: Int): Int {
        val r: Int
        r = when (indexToFormatCode(format)) {
            5005 -> R.drawable.ic_canvas_format_4_5
            5004 -> R.drawable.ic_canvas_format_1_1
            5006 -> R.drawable.ic_canvas_format_16_9
            5007 -> R.drawable.ic_canvas_format_9_16
            5009 -> R.drawable.ic_canvas_format_5_4
            else -> R.drawable.ic_canvas_format_none
        }
        return r
    }

    fun getFormatNameRes(format: Int): Int {
        val r: Int
        r = when (indexToFormatCode(format)) {
            5005 -> R.string.bottom_canvas_format_45
            5004 -> R.string.bottom_canvas_format_11
            5006 -> R.string.bottom_canvas_format_169
            5007 -> R.string.bottom_canvas_format_916
            5009 -> R.string.bottom_canvas_format_54
            else -> R.string.bottom_canvas_format_free
        }
        return r
    }

    /**
     * Takes a format code, not an index: the code is turned into an index, which applyCanvasFormat
     * maps back, e.g. 5006 -> 3 -> 5006. The dialog uses it to restore its starting format on
     * cancel.
     */
    fun applyFormatIndex(index: Int) {
        applyCanvasFormat(formatCodeToIndex(index))
    }

    /**
     * Takes a picker index and resizes the canvas for that format from the project's original
     * dimensions. It does not sync the timeline; callers such as CanvasFormatDialog sync
     * afterwards.
     */
    fun applyCanvasFormat(format: Int) {
        val project: Project =
            LocalProjectManager.getInstance().currentProject ?: return

        val dataSource =
            EditorManager.getEditManager().currentDataSource() ?: return

        val newFormat = indexToFormatCode(format)

        PlaybackController.getInstance().refresh()
        val size = computeCanvasSize(
            newFormat,
            project.originalWidth,
            project.originalHeight
        )

        val canvas = dataSource.canvas
        dataSource.canvas.size = size
        // Color (mode 0) and image (mode 2) backgrounds have a clip that is resized to the new
        // canvas; blur mode (1) does not.
        if (canvas.backgroundMode == 2 || canvas.backgroundMode == 0) {
            dataSource.refreshImageBgClipSize(size)
        }
        ProgressBarUtils.assignUpdating(true)
        ResourceUtils.getResourcesString(getFormatNameRes(format))
    }

    /**
     * Maps a picker index to a format code: 1 to 5 map to the fixed ratios, and anything else,
     * including 0, maps to 5003.
     */
    fun indexToFormatCode(index: Int): Int {
        return when (index) {
            1 -> 5004
            2 -> 5005
            3 -> 5006
            4 -> 5007
            5 -> 5009
            else -> 5003
        }
    }

    /**
     * Inverse of indexToFormatCode. Unknown codes give index 0, so the two functions round-trip
     * for indices 0 to 5 and their six codes.
     */
    fun formatCodeToIndex(format: Int) : Int {
        return when (format) {
            5004 -> 1
            5005 -> 2
            5006 -> 3
            5007 -> 4
            5009 -> 5
            else -> 0
        }
    }
}
