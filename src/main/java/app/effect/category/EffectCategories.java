/*
 * Holds fixed tables of effect type codes paired with display names, built once in static
 * initializers when the class loads. Each table is a Kotlin list of (code, name) pairs. Codes can
 * repeat within a table, as every adjustment entry shares 4353, so the name, not the code, tells
 * such entries apart. The static blocks run in source order, which matters because the block that
 * sets compatType must run before any later block that reads it.
 */
package app.effect.category;

import android.os.Build;

import java.util.List;

import kotlin.Pair;

import kotlin.TuplesKt;

import kotlin.collections.CollectionsKt;

/**
 * 特效类型与名称
 **/
public final class EffectCategories {
    /**
     * Mutable static holding the body-slimming code picked from the device API level; it reads 0
     * until its static block runs, so anything evaluated earlier during class initialisation sees
     * 0.
     */
    public static int compatType;

    /**
     * @content 主特效类型
     */
    public static final List<Pair<Integer, String>> mainTypes;

    /**
     * Returns the shared list itself; it is built by Kotlin listOf, so adding or removing through
     * the Java List interface throws UnsupportedOperationException.
     */
    public static final List<Pair<Integer, String>> getMainTypes() {
        return mainTypes;
    }

    static {
        // Six entries with distinct codes; code 0 is a real entry here for group scenes, so a
        // lookup must not treat 0 as not found.
        mainTypes = CollectionsKt.listOf(
                TuplesKt.to(8208, "美颜(Beauty)"),
                TuplesKt.to(8224, "美妆(makeup)"),
                TuplesKt.to(8241, "人脸调整(FaceShape)"),
                TuplesKt.to(8256, "动贴(sticker)"),
                TuplesKt.to(0, "组合素材(groupScene)"),
                TuplesKt.to(4096, "滤镜(Filter)")
        );
    }

    /**
     * @content 特征点类型
     */
    static {
        new Pair<>(4096, "特征点");
    }

    public static final List<Pair<Integer, String>> particleTypes;
    static {
        // Sixteen entries: eight with distinct codes, then eight adjustment entries that all use
        // 4353, so a first-match search for code 4353 lands on brightness.
        particleTypes = CollectionsKt.listOf(
                TuplesKt.to(40977, "点控粒子"),
                TuplesKt.to(0, "组合素材(groupScene)"),
                TuplesKt.to(8256, "动贴(sticker)"),
                TuplesKt.to(4096, "滤镜(Filter)"),
                TuplesKt.to(8208, "美颜(Beauty)"),
                TuplesKt.to(8209, "视频美颜(BeautyVideo)"),
                TuplesKt.to(8241, "人脸调整(FaceShape)"),
                TuplesKt.to(8224, "美妆(makeup)"),

                TuplesKt.to(4353, "调节-亮度(bright)"),
                TuplesKt.to(4353, "调节-对比度(contrast)"),
                TuplesKt.to(4353, "调节-饱和度(saturation)"),
                TuplesKt.to(4353, "调节-色调(hue)"),
                TuplesKt.to(4353, "调节-色温(temperature)"),
                TuplesKt.to(4353, "调节-暗角(vignette)"),
                TuplesKt.to(4353, "调节-模糊(blur)"),
                TuplesKt.to(4353, "调节-锐化(sharpen)")
        );
    }

    /**
     * @content 图结构特效
     */
    public static final List<Pair<Integer, String>> graphTypes;

    static {
        // Thirteen entries: the graph filter 16165 followed by twelve adjustment entries sharing
        // 4353, the particle list's eight adjustments plus highlight, shadow, texture and
        // vibrance.
        graphTypes = CollectionsKt.listOf(
                TuplesKt.to(16165, "图结构特效滤镜(GraphUnit)"),
                TuplesKt.to(4353, "调节-亮度(bright)"),
                TuplesKt.to(4353, "调节-对比度(contrast)"),
                TuplesKt.to(4353, "调节-暗角(vignette)"),
                TuplesKt.to(4353, "调节-色温(temperature)"),
                TuplesKt.to(4353, "调节-饱和度(saturation)"),
                TuplesKt.to(4353, "调节-高亮(highlight)"),
                TuplesKt.to(4353, "调节-阴影(shadow)"),
                TuplesKt.to(4353, "调节-色调(hue)"),
                TuplesKt.to(4353, "调节-纹理(texture)"),
                TuplesKt.to(4353, "调节-自然饱和度(vibrance)"),
                TuplesKt.to(4353, "调节-模糊(blur)"),
                TuplesKt.to(4353, "调节-锐化(sharpen)")
        );
    }

    /**
     * @content 瘦腰(deform)的兼容类型
     */
    static {
        // LOLLIPOP is API 21, so a device on API 21 or newer gets 40963 and an API 19 device gets
        // 40964; the full table below reads compatType, so this block must stay above it.
        compatType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 40963 : 40964;
    }

    static {
        //全部特效类型
        CollectionsKt.listOf(
                TuplesKt.to(0, "组合素材(groupScene)"),
                TuplesKt.to(8256, "动贴(sticker)"),
                TuplesKt.to(43521, "色散"),
                TuplesKt.to(4096, "双重曝光滤镜"),
                TuplesKt.to(4096, "滤镜(Filter)"),
                TuplesKt.to(8208, "美颜(Beauty)"),
                TuplesKt.to(8241, "人脸调整(FaceShape)"),
                TuplesKt.to(8224, "美妆(makeup)"),
                TuplesKt.to(8240, "脸部微整形(facetune)"),
                TuplesKt.to(8225, "变老(faceAging)"),
                TuplesKt.to(8210, "手动美颜-洁牙"),
                TuplesKt.to(8210, "手动美颜-磨皮"),
                TuplesKt.to(8210, "手动美颜-亮眼"),
                TuplesKt.to(8210, "手动美颜-重塑"),

                TuplesKt.to(40961, "美体-增高(taller)"),
                TuplesKt.to(compatType, "美体-瘦腰(deform)"),
                TuplesKt.to(40962, "美体-膨胀(丰胸 bulge)"),
                TuplesKt.to(41217, "美体-腹肌(muscle)"),
                TuplesKt.to(41218, "美体-新腹肌(muscle)"),

                TuplesKt.to(5120, "Mask-人像氛围"),
                TuplesKt.to(41729, "Mask-肤色(skinColor)"),
                TuplesKt.to(41730, "Mask-闪光(glitter)"),
                TuplesKt.to(41731, "Mask-高光(halo)"),

                TuplesKt.to(41476, "高斯模糊和Alpha混合"),
                TuplesKt.to(41473, "高斯模糊(trans)"),
                TuplesKt.to(41474, "运动模糊(trans)"),
                TuplesKt.to(41475, "散射模糊(trans)"),

                TuplesKt.to(4353, "调节-亮度(bright)"),
                TuplesKt.to(4353, "调节-对比度(contrast)"),
                TuplesKt.to(4353, "调节-暗角(vignette)"),
                TuplesKt.to(4353, "调节-色温(temperature)"),
                TuplesKt.to(4353, "调节-饱和度(saturation)"),
                TuplesKt.to(4353, "调节-高亮(highlight)"),
                TuplesKt.to(4353, "调节-阴影(shadow)"),
                TuplesKt.to(4353, "调节-色调(hue)"),
                TuplesKt.to(4353, "调节-纹理(texture)"),
                TuplesKt.to(4353, "调节-自然饱和度(vibrance)"),
                TuplesKt.to(4353, "调节-模糊(blur)"),
                TuplesKt.to(4353, "调节-锐化(sharpen)"),

                TuplesKt.to(40966, "拉伸(halfstretch)"),
                TuplesKt.to(8449, "染发(haircolor)"),
                TuplesKt.to(137, "添加背景"),
                TuplesKt.to(8258, "魔镜")
        );
    }
}
