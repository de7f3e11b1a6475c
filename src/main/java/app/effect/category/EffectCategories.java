package app.effect.category;

import android.os.Build;

import java.util.List;

import kotlin.Pair;

import tuples.LayerParam;

import arrays.CollectionUtils2;

/**
 * 特效类型与名称
 **/
public final class EffectCategories {
    /**
     * Set in a static block further down, before the full list that uses it is built.
     */
    public static int compatType;

    /**
     * @content 主特效类型
     */
    public static final List<Pair<Integer, String>> mainTypes;

    public static final List<Pair<Integer, String>> getMainTypes() {
        return mainTypes;
    }

    static {
        // Each entry pairs an integer effect type code with a display name; codes can repeat
        // across lists.
        mainTypes = CollectionUtils2.toList(
                LayerParam.to(8208, "美颜(Beauty)"),
                LayerParam.to(8224, "美妆(makeup)"),
                LayerParam.to(8241, "人脸调整(FaceShape)"),
                LayerParam.to(8256, "动贴(sticker)"),
                LayerParam.to(0, "组合素材(groupScene)"),
                LayerParam.to(4096, "滤镜(Filter)")
        );
    }

    /**
     * @content 特征点类型
     */
    static {
        // The pair is built and then dropped, so this block changes no state.
        new Pair<>(4096, "特征点");
    }

    public static final List<Pair<Integer, String>> particleTypes;
    static {
        // Several adjustment entries share type 4353 and differ only by name, so the type alone
        // cannot tell them apart.
        particleTypes = CollectionUtils2.toList(
                LayerParam.to(40977, "点控粒子"),
                LayerParam.to(0, "组合素材(groupScene)"),
                LayerParam.to(8256, "动贴(sticker)"),
                LayerParam.to(4096, "滤镜(Filter)"),
                LayerParam.to(8208, "美颜(Beauty)"),
                LayerParam.to(8209, "视频美颜(BeautyVideo)"),
                LayerParam.to(8241, "人脸调整(FaceShape)"),
                LayerParam.to(8224, "美妆(makeup)"),

                LayerParam.to(4353, "调节-亮度(bright)"),
                LayerParam.to(4353, "调节-对比度(contrast)"),
                LayerParam.to(4353, "调节-饱和度(saturation)"),
                LayerParam.to(4353, "调节-色调(hue)"),
                LayerParam.to(4353, "调节-色温(temperature)"),
                LayerParam.to(4353, "调节-暗角(vignette)"),
                LayerParam.to(4353, "调节-模糊(blur)"),
                LayerParam.to(4353, "调节-锐化(sharpen)")
        );
    }

    /**
     * @content 图结构特效
     */
    public static final List<Pair<Integer, String>> graphTypes;

    static {
        // The first entry is the graph unit type and the rest are adjustments sharing 4353; list
        // order is kept as written.
        graphTypes = CollectionUtils2.toList(
                LayerParam.to(16165, "图结构特效滤镜(GraphUnit)"),
                LayerParam.to(4353, "调节-亮度(bright)"),
                LayerParam.to(4353, "调节-对比度(contrast)"),
                LayerParam.to(4353, "调节-暗角(vignette)"),
                LayerParam.to(4353, "调节-色温(temperature)"),
                LayerParam.to(4353, "调节-饱和度(saturation)"),
                LayerParam.to(4353, "调节-高亮(highlight)"),
                LayerParam.to(4353, "调节-阴影(shadow)"),
                LayerParam.to(4353, "调节-色调(hue)"),
                LayerParam.to(4353, "调节-纹理(texture)"),
                LayerParam.to(4353, "调节-自然饱和度(vibrance)"),
                LayerParam.to(4353, "调节-模糊(blur)"),
                LayerParam.to(4353, "调节-锐化(sharpen)")
        );
    }

    /**
     * @content 瘦腰(deform)的兼容类型
     */
    static {
        // Picks 40963 on SDK 21 and above, otherwise 40964. It must run before the following
        // block, which reads compatType for the deform entry; static blocks run in source order.
        compatType = Build.VERSION.SDK_INT >= 21 ? 40963 : 40964;
    }

    static {
        //全部特效类型
        CollectionUtils2.addAll(
                LayerParam.to(0, "组合素材(groupScene)"),
                LayerParam.to(8256, "动贴(sticker)"),
                LayerParam.to(43521, "色散"),
                LayerParam.to(4096, "双重曝光滤镜"),
                LayerParam.to(4096, "滤镜(Filter)"),
                LayerParam.to(8208, "美颜(Beauty)"),
                LayerParam.to(8241, "人脸调整(FaceShape)"),
                LayerParam.to(8224, "美妆(makeup)"),
                LayerParam.to(8240, "脸部微整形(facetune)"),
                LayerParam.to(8225, "变老(faceAging)"),
                LayerParam.to(8210, "手动美颜-洁牙"),
                LayerParam.to(8210, "手动美颜-磨皮"),
                LayerParam.to(8210, "手动美颜-亮眼"),
                LayerParam.to(8210, "手动美颜-重塑"),

                LayerParam.to(40961, "美体-增高(taller)"),
                LayerParam.to(compatType, "美体-瘦腰(deform)"),
                LayerParam.to(40962, "美体-膨胀(丰胸 bulge)"),
                LayerParam.to(41217, "美体-腹肌(muscle)"),
                LayerParam.to(41218, "美体-新腹肌(muscle)"),

                LayerParam.to(5120, "Mask-人像氛围"),
                LayerParam.to(41729, "Mask-肤色(skinColor)"),
                LayerParam.to(41730, "Mask-闪光(glitter)"),
                LayerParam.to(41731, "Mask-高光(halo)"),

                LayerParam.to(41476, "高斯模糊和Alpha混合"),
                LayerParam.to(41473, "高斯模糊(trans)"),
                LayerParam.to(41474, "运动模糊(trans)"),
                LayerParam.to(41475, "散射模糊(trans)"),

                LayerParam.to(4353, "调节-亮度(bright)"),
                LayerParam.to(4353, "调节-对比度(contrast)"),
                LayerParam.to(4353, "调节-暗角(vignette)"),
                LayerParam.to(4353, "调节-色温(temperature)"),
                LayerParam.to(4353, "调节-饱和度(saturation)"),
                LayerParam.to(4353, "调节-高亮(highlight)"),
                LayerParam.to(4353, "调节-阴影(shadow)"),
                LayerParam.to(4353, "调节-色调(hue)"),
                LayerParam.to(4353, "调节-纹理(texture)"),
                LayerParam.to(4353, "调节-自然饱和度(vibrance)"),
                LayerParam.to(4353, "调节-模糊(blur)"),
                LayerParam.to(4353, "调节-锐化(sharpen)"),

                LayerParam.to(40966, "拉伸(halfstretch)"),
                LayerParam.to(8449, "染发(haircolor)"),
                LayerParam.to(137, "添加背景"),
                LayerParam.to(8258, "魔镜")
        );
    }
}
