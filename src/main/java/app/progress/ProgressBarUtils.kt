/*
 * Lays out a progress-bar clip in the editor, together with its child separator-icon clips and
 * per-segment text-label clips. The entry point is updateProgressClip. When any scale differs from
 * 1 it calls rescaleClips. When the trim length no longer matches the stored originTrimLength, it
 * turns the stored segment lengths into normalized points and passes them to updateTextClips,
 * which moves, creates or removes the child clips. It then syncs the timeline. Labels are cut to
 * fit their segment by fitTextToSegment, applyFittedText and ellipsizeText. Because this is a
 * singleton, the text size, line spacing, segment gap and updating flag are shared by every
 * caller.
 */
package app.progress

import android.graphics.Color
import android.text.Layout
import android.text.TextPaint
import android.text.TextUtils
import app.media3.EditorManager
import app.text.font.TextFontHelper
import app.textedit.TimeUtils
import app.util2.DeviceInfo
import app.log.LogDispatcher
import app.config.StoragePaths
import ui.DensityUtils
import app.sticker3.ResourceUtils
import app.ui.base2.AppContext
import com.soldaza.R
import com.cydalin.mid.base.ArrayF
import com.cydalin.mid.base.Clip
import com.cydalin.mid.base.PointF
import com.cydalin.mid.base.ProgressPresetStyle
import com.cydalin.mid.base.SizeF
import com.cydalin.mid.base.TimeRange
import com.cydalin.mid.media.MediaClip
import com.cydalin.mid.progress.ProgressClip
import com.cydalin.mid.text.TextBorder
import com.cydalin.mid.text.TextClip
import com.cydalin.mid.utils.CollectionUtils
import java.util.Collections
import kotlin.math.min

object ProgressBarUtils {
    @JvmField
    val instance: ProgressBarUtils = this

    /**
     * 进度条背影的宽度
     */
    private val barWidth: Int = DeviceInfo.dpToPx(322)

    /**
     * 进度背景的高度
     */
    private val barHeight: Int = DeviceInfo.dpToPx(221)

    /**
     * Starts at 18.0; applyScale multiplies it, and a reset puts it back to 18.0.
     */
    private var textSize: Double = 18.0
    private var lineSpacing: Double = 31.0

    /**
     * Scaled together with textSize and lineSpacing; updateTextClips also passes it to
     * createTextClip as the size of new labels.
     */
    private var segmentGap = 25.0
    private var description: String = ResourceUtils.getResourcesString(R.string.progress_bar_description)

    /**
     * Only written by setUpdating or assignUpdating and only read through getUpdating; nothing
     * else in this object looks at it.
     */
    private var updating: Boolean = false

    fun getBarWidth(): Int {
        return barWidth
    }

    fun getBarHeight(): Int {
        return barHeight
    }

    fun getDescription(): String {
        return description
    }

    /**
     * 根据画布宽高缩放
     * @param width Float
     * @return Float
     */
    fun scaleForCanvas(width: Float): Float {
        val s = EditorManager.getEditManager().currentDataSource()
        val canvas = s.getCanvas()
        val scaleX = canvas.size.mWidth * 1f / 640
        val scaleY = canvas.size.mHeight * 1f / 360
        return width * min(scaleX, scaleY)
    }

    @JvmStatic
    fun setUpdating(isUpdating: Boolean) {
        ProgressBarUtils.updating = isUpdating
    }

    fun assignUpdating(isUpdating: Boolean) {
        ProgressBarUtils.updating = isUpdating
    }

    fun getTextSize(): Double {
        return textSize
    }

    /**
     * 对整个文本在限定宽度进行裁剪
     * @param textSize Float
     * @param string String
     * @param width Double
     * @return String
     */
    fun ellipsizeText(textSize: Float, string: String?, width: Double): String {
        if (TextUtils.isEmpty(string)) {
            return ""
        }
        val totalLength = string?.length ?: 0
        val text_pt = TextPaint()
        text_pt.textSize = scaleForCanvas(textSize)
        var removeWidth = width
        val ellipsize = "..."
        val ellipsizeDesiredWidth = Layout.getDesiredWidth(ellipsize, text_pt).toDouble()
        removeWidth -= ellipsizeDesiredWidth
        if (removeWidth <= 0) {
            return ellipsize
        }
        val ellipsizeCount = text_pt.breakText(string, true, removeWidth.toFloat(), null)
        var tempString = string
        if (ellipsizeCount < totalLength) {
            tempString = tempString?.substring(0, ellipsizeCount)
            return "$tempString$ellipsize"
        }
        return tempString ?: ""
    }

    /**
     * The cut is measured at the clip's current text size, or 72 when that is zero. Only after
     * that is textSize replaced with fontSize. progressText keeps the full raw string so later
     * refits can start again from it.
     */
    fun applyFittedText(rawString: String?, fontSize: Double, textClip: TextClip?, width: Double) {
        textClip?.let { clip ->
            val fontSizeFloat = clip.textSize.toFloat()
            val tempSize = if (fontSizeFloat == 0f) 72f  else fontSizeFloat
            clip.text = ellipsizeText(tempSize, rawString, width)
            clip.progressText = rawString
            clip.textSize = fontSize
        }
    }


    @JvmStatic
    fun applyScale(scale: Double, reset: Boolean) {
        if (reset) {
            textSize = 18.0
            lineSpacing = 31.0
            segmentGap = 25.0
            return
        }
        if (scale <= 0) {
            return
        }
        textSize *= scale
        lineSpacing *= scale
        segmentGap *= scale
    }

    fun getLineSpacing(): Double {
        return lineSpacing
    }

    fun getSegmentGap(): Double {
        return segmentGap
    }


    /**
     * 按照中心x对片段排序
     * @param sorted List<Clip<*>>
     */
    @JvmStatic
    fun sortClips(sorted: List<Clip<*>>) {
        Collections.sort(sorted, Comparator { lhs, rhs ->
            compareClipsByX(lhs, rhs)
        })
    }

    /**
     * 按照文本的中心x排序
     * @param lHS Clip<*>?
     * @param rHS Clip<*>?
     * @return Int
     */
    @JvmStatic
    fun compareClipsByX(lHS: Clip<*>?, rHS: Clip<*>?): Int {
        if (lHS == null) return -1
        if (rHS == null) return 1
        val diff = lHS.transformCenter.x.toDouble() - rHS.transformCenter.x
        if (diff > 0) return 1
        return if (diff < 0) -1 else 0
    }

    /**
     * @param widthScale Double
     * @param heightScale Double
     * @param thumbnailScale Double
     * @param projectWidth Int
     * @param projectHeight Int
     */
    @JvmStatic
    fun updateProgressClip(widthScale: Double, heightScale: Double, thumbnailScale: Double, projectWidth: Int, projectHeight: Int) {
        val progressClip = EditorManager.getEditManager().getClipByType(18) ?: return
        val progress = progressClip as ProgressClip
        val trimLength = progress.trimLength
        var scaleUpdate = false
        //重置文本和进度条比例
        if (widthScale != 1.0 || heightScale != 1.0 ||thumbnailScale!=1.0) {
            rescaleClips(progress, widthScale, thumbnailScale, projectWidth, projectHeight)
            scaleUpdate = true
        }
        //重置文本和图标位置
        if (progress.originTrimLength != trimLength) {
            //进行点的更新
            progress.originSegmentLengths?.data ?: run {
                if (scaleUpdate) {
                    EditorManager.getEditManager().syncTimeline(false)
                }
                return
            }
            if (progress.originSegmentLengths != null && !CollectionUtils.isEmpty(
                    progress.originSegmentLengths.data
                )
            ) {
                // Points are stored lengths converted to fractions of trimLength, bracketed by 0.0
                // and 1.0. For example, lengths [0, 3000, 6000, 12000] with trimLength 8000 give
                // [0, 0.375, 0.75, 1.0]. The 12000 is dropped, and the zero is skipped rather than
                // added twice.
                val points = ArrayList<Double>(progress.originSegmentLengths.data)
                val arrayList = ArrayList<Double>()
                val size = points.size
                arrayList.add(0.0)
                when {
                    size >= 2 -> {
                        val ignorePoints = ArrayList<Double>()
                        for (i in points) {
                            if (i == 0.0) continue
                            if (i < trimLength) {
                                arrayList.add(i * 1.0 / trimLength)
                                continue
                            }
                            ignorePoints.add(i)
                        }
                        // Lengths at or beyond the new trim are removed from the stored list as
                        // well, so they do not reappear on the next update.
                        points.removeAll(ignorePoints.toList())
                        arrayList.add(1.0)
                    }
                    // A single stored length yields [0, 1], one segment across the whole bar.
                    size == 1 -> {
                        arrayList.add(1.0)
                    }
                    else -> {
                        points.clear()
                        arrayList.clear()
                    }
                }
                // The text and icon children are laid out after the new points and trim length
                // are stored on the clip.
                val segmentPoint = ArrayF()
                val originSegmentLengthsF = ArrayF()
                segmentPoint.data = arrayList
                originSegmentLengthsF.data = points
                progress.segmentPoints = segmentPoint
                progress.originSegmentLengths = originSegmentLengthsF
                // Recording the trim length here means a later call with the same trim skips this
                // rebuild.
                progress.originTrimLength = trimLength
                updateTextClips(progress, arrayList, heightScale, projectWidth, projectHeight)
            }
            scaleUpdate = true
        }
        if (scaleUpdate) {
            EditorManager.getEditManager().syncTimeline(false)
        }
    }

    /**
     * 更新进度背景和图标比例
     * @param clip ProgressClip
     * @param widthScale Double
     * @param thumbnailScale Double
     * @param projectWidth Int
     * @param projectHeight Int
     */
    fun rescaleClips(clip: ProgressClip, widthScale: Double, thumbnailScale: Double, projectWidth: Int, projectHeight: Int) {
        //重置进度背景比例
        val newScale = clip.transformScale.mWidth * 1.0

        val slug = clip.styleSlug
        val progressPresetStyle = ProgressPresetStyle.fromSlug(slug)
        val height = progressPresetStyle.height * 1.0/projectHeight

        val scale = SizeF(newScale, height)
        EditorManager.getEditManager().getClipBridge2(clip.mid)
        clip.transformScale = scale
        //重置缩略图比例
        clip.thumbnailScale = clip.thumbnailScale * thumbnailScale
        // 9901: 分段图标子片段
        val lastBarMedia = EditorManager.getEditManager().getChildClips(clip.mid, 9901)
        // Icons are sized square from the new background height: 0.625 of it for style_2, 0.78 for
        // style_3. Other styles leave icon scale untouched.
        for (media in lastBarMedia) {
            if (clip.styleSlug == "slug_progress_style_2") {
                val scaleF = clip.transformScale.mHeight*0.625
                media.transformScale = SizeF(scaleF,scaleF)
            } else if (clip.styleSlug == "slug_progress_style_3") {
                val scaleF = clip.transformScale.mHeight*0.78
                media.transformScale = SizeF(scaleF,scaleF)
            }
        }

        //缩放文字
            // 9902: 文本子片段
            val textClipList = EditorManager.getEditManager().getChildClips(clip.mid, 9902)
            for (textObj in textClipList) {
                if (textObj !is TextClip) continue
                val text = textObj as TextClip

                // Text size scales with widthScale only.
                val fontSize = text.textSize * widthScale
                text.textSize = fontSize
                // Style_2 lifts labels above the middle by 10dp expressed as a fraction of
                // projectHeight; every other style centres them at 0.5.
                if (clip.styleSlug == "slug_progress_style_2") {
                    val padding = DensityUtils.dpToPx(AppContext.getContext(), 10.0)
                    val heightPadding = padding * 1.0 / projectHeight
                    text.transformCenter.y = 0.5 - heightPadding
                } else {
                    text.transformCenter.y = 0.5
                }

            }
    }

    /**
     * @param clip ProgressClip
     * @param points MutableList<Double>
     * @param heightScale Double
     * @param projectWidth Int
     * @param projectHeight Int
     */
    fun updateTextClips(clip: ProgressClip, points: MutableList<Double>, heightScale: Double, projectWidth: Int, projectHeight: Int) {
        val lastTextClips = EditorManager.getEditManager().getChildClips(clip.mid, 9902)
        val lastBars = EditorManager.getEditManager().getChildClips(clip.mid, 9901)
        when (points.size) {
            // One segment: after sorting, the leftmost label is kept and every other label and
            // every icon is removed. The kept label is re-centred horizontally and refitted to
            // segment 0.
            2 -> {
                //只有一段时间长度 直接采用排序后的第一个文本就可以
                sortClips(lastTextClips)
                val textObj = lastTextClips[0]
                val text = textObj as TextClip
                Collections.reverse(lastTextClips)
                lastTextClips.remove(textObj)
                EditorManager.getEditManager().removeClips(lastTextClips)
                EditorManager.getEditManager().removeClips(lastBars)
                //配置时间长度的间隙
                val textY = text.transformCenter.y * heightScale
                text.transformCenter = PointF(0.5, textY)
                fitTextToSegment(text.progressText, text.textSize, text, clip, 0, projectWidth)
            }
            // No segments: all child labels and icons are removed.
            0, 1 -> {
                EditorManager.getEditManager().removeClips(lastTextClips)
                EditorManager.getEditManager().removeClips(lastBars)
            }
            else -> {
                // Several segments: labels are matched to segments by index after sorting left to
                // right. Missing labels are created, and an icon sits at each interior point.
                sortClips(lastTextClips)
                //多段时间长度,根据设置的长度去计算间隙
                val pointsCount = points.size - 1
                if (pointsCount > 0) {
                    var textClip: TextClip?
                    for (index in 0 until pointsCount) {
                        val leftP = points[index]
                        val rightP = points[index + 1]
                        // The label goes at the middle of its segment; for example, points 0.25
                        // and 0.5 put it at 0.375.
                        val centerX = (leftP + rightP) / 2
                        if (index >= lastTextClips.size) {
                            // New labels take the style_2 raised y, or otherwise the bar centre y.
                            // Their size is segmentGap.
                            val centerY = if (clip.styleSlug == "slug_progress_style_2") {
                                val padding = DensityUtils.dpToPx(AppContext.getContext(), 10.0)
                                val heightPadding = padding * 1.0 / projectHeight
                                0.5 - heightPadding
                            } else {
                                clip.progressBarCenter.y
                            }
                            textClip = createTextClip(clip, centerX, centerY, segmentGap)
                            EditorManager.getEditManager().addClipWithoutFit(textClip)
                        } else {
                            //更新文字展示的宽度
                            textClip = lastTextClips[index] as TextClip
                            //根据权重来设置文本的y轴
                            val originY = textClip.transformCenter.y * heightScale
                            //更新选中点的位置
                            textClip.transformCenter = PointF(centerX, originY)
                            // The pixel width of the segment is divided by textSize/100. For
                            // example, projectWidth 1080, width scale 0.8 and points 0.25 to 0.5
                            // give 216px; at size 50 that becomes 432.
                            val removeLeftAndRightWidth = projectWidth * 1.0 * clip.transformScale.mWidth*rightP * 1.0 - projectWidth * 1.0 * clip.transformScale.mWidth*leftP * 1.0
                            val validWidth = removeLeftAndRightWidth / (textClip.textSize / 100)
                            // 更新文本展示内容
                            applyFittedText(textClip.progressText, textClip.textSize, textClip, validWidth)
                            LogDispatcher.debug("-----------QZR", "updateText:$centerX")
                        }
                        //更新点的展示位置
                        if (rightP != 1.0) {
                            if (index < lastBars.size) {
                                val lastBarClip = lastBars[index]
                                lastBarClip.transformCenter = PointF(rightP, clip.progressBarCenter.y)
                            } else {
                                val bar = createMediaClip(clip.styleSlug, EditorManager.getEditManager(), PointF(rightP, clip.progressBarCenter.y), TimeRange(0, clip.trimLength - 1), clip.transformScale.mHeight.toDouble(), clip.getMid())
                                // Newly created icons are appended so the trim below counts them.
                                lastBars.add(bar)
                            }
                        }
                    }
                }
                //移除多余的背景图
                if (lastBars.size > points.size - 2) {
                    // points.size - 2 is the number of interior points; for example, 4 points keep
                    // 2 icons and remove the rest.
                    EditorManager.getEditManager().removeClips(lastBars.subList(points.size - 2, lastBars.size))
                }
                // points.size - 1 is the number of segments; labels beyond that count are removed.
                if (lastTextClips.isNotEmpty() && lastTextClips.size > points.size - 1) {
                    EditorManager.getEditManager().removeClips(lastTextClips.subList(points.size - 1, lastTextClips.size))
                }
            }
        }
    }


    /**
     * 创建进度条的分段图标片段
     * @param styleSlug String
     * @param manager BraviNixManager
     * @param center PointF
     * @param timeRange TimeRange
     * @param scale Double
     * @return MediaClip
     */
    @JvmStatic
    fun createMediaClip(styleSlug: String, manager: EditorManager, center: PointF, timeRange: TimeRange, scale: Double, fatherMid: Int): MediaClip{
        val barFactory = manager.getClipFactory()
        val bar = barFactory.createClip(
            StoragePaths.getProgressSeparatorFile().path, 16
        ) as MediaClip

        bar.transformCenter = center
        bar.trimRange = timeRange
        if (styleSlug == "slug_progress_style_2") {
            val barScale = scale*0.625
            bar.transformScale = SizeF(barScale, barScale)
        } else if (styleSlug == "slug_progress_style_3") {
            val barScale = scale*0.78
            bar.transformScale = SizeF(barScale, barScale)
        }
        bar.fatherMid = fatherMid
        bar.writeback = true
        if (styleSlug == "slug_progress_style_1") {
            bar.alpha = 0
        } else {
            bar.alpha = 255
        }
        manager.addClipWithoutFit(bar)
        return bar
    }


    /**
     * 创建进度条文本
     * @param clip ProgressClip
     * @param centerX Double
     * @param centerY Double
     * @param textSize Double
     * @return TextClip
     */
    @JvmStatic
    fun createTextClip(clip: ProgressClip, centerX: Double, centerY: Double, textSize: Double): TextClip {
        val textClip =
            EditorManager.getEditManager().getClipFactory().createClip(TimeUtils.defaultFontPath, 5) as TextClip
        textClip.trimRange = TimeRange(
            0,
            clip.trimLength - 1
        )
        textClip.text = description
        textClip.progressText = description
        textClip.fontName = TextFontHelper.getInstance().resolveFontForText(
            textClip.text,
            null
        )
        textClip.fatherMid = clip.mid
        textClip.textSize = textSize
        textClip.fillColor = Color.WHITE
        textClip.border = TextBorder(
            true,
            25.0,
            Color.argb(0.2F, 0F, 0F, 0F),
            255,
            0.0
        )
        textClip.writeback = true
        textClip.transformCenter = PointF(centerX, centerY)
        return textClip
    }

    @JvmStatic
    fun setThumbnail(thumbnail: String?) {
        val editManager = EditorManager.getEditManager()
        val dataSource = editManager.currentDataSource()
        dataSource?.let {
            dataSource.setProgressThumbImg(thumbnail)
        }
    }

    @JvmStatic
    fun getUpdating(): Boolean {
        return updating
    }

    @JvmStatic
    fun getThumbnail(): String? {
        val editManager = EditorManager.getEditManager()
        val dataSource = editManager.currentDataSource()
        return dataSource?.progressThumbImg
    }

    @JvmStatic
    fun fitTextToSegment(text: String, textSize: Double, textClip: TextClip?, clip: ProgressClip?, pointsIndex: Int, projectWidth: Int) {

        if (clip == null || textClip == null) {
            return
        }
        //配置时间长度的间隙
        val points = clip.segmentPoints?.data ?: ArrayList()
        if (points.size < 0 || pointsIndex < 0 || pointsIndex + 1 >= points.size) {
            return
        }
        val gStartPoint = points[pointsIndex]
        //下一个点位
        val gStopPoint = points[pointsIndex + 1]
        val gStartPointRoot = projectWidth * 1.0 * clip.transformScale.mWidth* gStartPoint
        val gStopPointRoot = projectWidth * 1.0 * clip.transformScale.mWidth* gStopPoint
        val validWidth = (gStopPointRoot - gStartPointRoot) / (textSize / 100)
        applyFittedText(text, textSize, textClip, validWidth)
    }
}
