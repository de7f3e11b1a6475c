/*
 * Keeps a media clip's colour adjustments, a list of named AdjustInfo values, in step with the
 * clip's render bridge. There are two storage paths: when the clip has key frames, values are
 * written as adjust key frames at the playhead and the bridge receives the clip's whole
 * multi-key-frame list; otherwise a new copied flat list replaces the clip's list and is pushed to
 * the bridge. buildAdjustList rebuilds a full default-shaped list from the current key-frame
 * values of the per-effect bridges in the adjust map. getHslValues reads one colour's three values
 * from whichever path applies. Reads and copies of the flat list happen under a lock on
 * MediaClip.class.
 */
package app.filter;

import com.cydalin.mid.base.MultiKeyFrameInfo;
import com.cydalin.mid.bridge.EffectClipBridge;
import com.cydalin.mid.bridge.MediaClipBridge;
import com.cydalin.mid.media.AdjustInfo;
import com.cydalin.mid.media.MediaClip;
import com.cydalin.mid.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

import app.check.KeyFrameUtils;
import app.media3.EditorManager;
import app.playback.PlaybackController;

/**
 * 调整工具
 */
public class AdjustUtils {

    /**
     * Sets one named property to value and commits it on the path that matches the clip's state. A
     * propName that matches no entry changes nothing, yet the key frame or list is still rewritten
     * and pushed. A null clip returns before any work.
     */
    public static void applyAdjust(MediaClip clip, String propName, int value) {
        if (clip == null) {
            return;
        }
        // Runs first so the flat-list branch never copies an empty list, which would produce an
        // empty result and drop the edit.
        ensureAdjustList(clip);
        // The bridge may be null: the clip model is still updated, but nothing is pushed and
        // playback is not restarted.
        MediaClipBridge effectClipBridge = (MediaClipBridge) EditorManager.getEditManager().getClipBridge2(clip.getMid());
        boolean hasKeyFrames = KeyFrameUtils.hasKeyFrames(clip);
        if (hasKeyFrames) {
            List<MultiKeyFrameInfo> multiKeyFrameInfoList = new ArrayList<>(clip.getMultiKeyFrameInfoList());
            // Only a key frame whose original frame equals this render frame and carries a
            // non-empty adjust list is reused; the first such match wins.
            int frame = KeyFrameUtils.getRenderFrame(clip);
            List<AdjustInfo> adjustInfoList = null;
            for (MultiKeyFrameInfo multiKeyFrameInfo : multiKeyFrameInfoList) {
                if (multiKeyFrameInfo.getOriginalFrame() == frame && !CollectionUtils.isEmpty(multiKeyFrameInfo.getAdjustList())) {
                    adjustInfoList = new ArrayList<>(multiKeyFrameInfo.getAdjustList());
                    break;
                }
            }
            // When no key frame sits at the render frame, the new key frame starts from every
            // bridge's current key-frame value, with zero for properties that have no bridge.
            if (adjustInfoList == null) {
                adjustInfoList = buildAdjustList(clip);
            }
            // The loop has no break, so any duplicate names all receive the value.
            for (AdjustInfo info : adjustInfoList) {
                if (info.propName.equals(propName)) {
                    info.value = value;
                }
            }
            // The edited list becomes the adjust key frame at the playhead; the bridge is then
            // given the clip's entire multi-key-frame list, not just this frame.
            KeyFrameUtils.addAdjustKeyFramesAtPlayhead(clip, adjustInfoList);
            if (effectClipBridge != null) {
                effectClipBridge.setMultiKeyFrameInfoList(clip.getMultiKeyFrameInfoList());
                PlaybackController.getInstance().restart();
                PlaybackController.getInstance().restart();
            }
        } else {
            // Builds a new list of copies instead of editing entries in place; the clip's list is
            // swapped only after the copy loop has finished.
            final List<AdjustInfo> adjustInfoList = new ArrayList<>();
            synchronized (MediaClip.class){
                // read-modify-write 中继续保持严格不变式：异常时不提交、不污染原数组。
                for (AdjustInfo info : clip.getAdjustInfoList()) {
                    AdjustInfo copy = info.copy();
                    if (copy.propName.equals(propName)) {
                        copy.value = value;
                    }
                    adjustInfoList.add(copy);
                }
            }
            clip.setAdjustInfoList(adjustInfoList);

            if (effectClipBridge != null) {
                effectClipBridge.setAdjustInfoList(clip.getAdjustInfoList());
                PlaybackController.getInstance().restart();
                PlaybackController.getInstance().restart();
            }
        }
    }

    /**
     * Returns a new list of 36 zero-valued entries on each call, so callers may change the values
     * freely. The order is eight global properties, then three HSL values for each of eight
     * colours, then amount, shadow, blackLevel and whiteLevel. The names and order here set which
     * properties buildAdjustList can return, because its merge only overwrites names found in this
     * list.
     */
    public static List<AdjustInfo> defaultAdjustList() {
        List<AdjustInfo> adjustInfoList = new ArrayList<>();
        adjustInfoList.add(new AdjustInfo("tint", 0d));
        adjustInfoList.add(new AdjustInfo("temperature", 0d));
        adjustInfoList.add(new AdjustInfo("exposure", 0D));
        adjustInfoList.add(new AdjustInfo("brightness", 0d));
        adjustInfoList.add(new AdjustInfo("contrast", 0d));
        adjustInfoList.add(new AdjustInfo("vibrance", 0d));
        adjustInfoList.add(new AdjustInfo("saturation", 0d));
        adjustInfoList.add(new AdjustInfo("highlight", 0d));
        adjustInfoList.add(new AdjustInfo("Red_hueVal", 0d));
        adjustInfoList.add(new AdjustInfo("Red_satVal", 0d));
        adjustInfoList.add(new AdjustInfo("Red_brightnessVal", 0d));
        adjustInfoList.add(new AdjustInfo("Orange_hueVal", 0d));
        adjustInfoList.add(new AdjustInfo("Orange_satVal", 0d));
        adjustInfoList.add(new AdjustInfo("Orange_brightnessVal", 0d));
        adjustInfoList.add(new AdjustInfo("Yellow_hueVal", 0d));
        adjustInfoList.add(new AdjustInfo("Yellow_satVal", 0d));
        adjustInfoList.add(new AdjustInfo("Yellow_brightnessVal", 0d));
        adjustInfoList.add(new AdjustInfo("Green_hueVal", 0d));
        adjustInfoList.add(new AdjustInfo("Green_satVal", 0d));
        adjustInfoList.add(new AdjustInfo("Green_brightnessVal", 0d));
        adjustInfoList.add(new AdjustInfo("Magenta_hueVal", 0d));
        adjustInfoList.add(new AdjustInfo("Magenta_satVal", 0d));
        adjustInfoList.add(new AdjustInfo("Magenta_brightnessVal", 0d));
        adjustInfoList.add(new AdjustInfo("Purple_hueVal", 0d));
        adjustInfoList.add(new AdjustInfo("Purple_satVal", 0d));
        adjustInfoList.add(new AdjustInfo("Purple_brightnessVal", 0d));
        adjustInfoList.add(new AdjustInfo("Blue_hueVal", 0d));
        adjustInfoList.add(new AdjustInfo("Blue_satVal", 0d));
        adjustInfoList.add(new AdjustInfo("Blue_brightnessVal", 0d));
        adjustInfoList.add(new AdjustInfo("Aqua_hueVal", 0d));
        adjustInfoList.add(new AdjustInfo("Aqua_satVal", 0d));
        adjustInfoList.add(new AdjustInfo("Aqua_brightnessVal", 0d));
        adjustInfoList.add(new AdjustInfo("amount", 0d));
        adjustInfoList.add(new AdjustInfo("shadow", 0d));
        adjustInfoList.add(new AdjustInfo("blackLevel", 0d));
        adjustInfoList.add(new AdjustInfo("whiteLevel", 0d));
        return adjustInfoList;
    }

    /**
     * Reads only tint and temperature from the given bridge's current key-frame values; the bridge
     * must not be null.
     */
    public static List<AdjustInfo> tintAdjustList(EffectClipBridge effectClipBridge) {
        List<AdjustInfo> adjustInfoList = new ArrayList<>();
        adjustInfoList.add(new AdjustInfo("tint", effectClipBridge.getCurrentAdjustKeyFrameValue("tint")));
        adjustInfoList.add(new AdjustInfo("temperature", effectClipBridge.getCurrentAdjustKeyFrameValue("temperature")));
        return adjustInfoList;
    }

    /**
     * Returns 24 entries, hue, saturation and brightness for each colour in the order Red, Orange,
     * Yellow, Green, Magenta, Purple, Blue, Aqua, each read from the bridge's current key-frame
     * value.
     */
    public static List<AdjustInfo> hslAdjustList(EffectClipBridge effectClipBridge) {
        List<AdjustInfo> adjustInfoList = new ArrayList<>();
        adjustInfoList.add(new AdjustInfo("Red_hueVal", effectClipBridge.getCurrentAdjustKeyFrameValue("Red_hueVal")));
        adjustInfoList.add(new AdjustInfo("Red_satVal", effectClipBridge.getCurrentAdjustKeyFrameValue("Red_satVal")));
        adjustInfoList.add(new AdjustInfo("Red_brightnessVal", effectClipBridge.getCurrentAdjustKeyFrameValue("Red_brightnessVal")));
        adjustInfoList.add(new AdjustInfo("Orange_hueVal", effectClipBridge.getCurrentAdjustKeyFrameValue("Orange_hueVal")));
        adjustInfoList.add(new AdjustInfo("Orange_satVal", effectClipBridge.getCurrentAdjustKeyFrameValue("Orange_satVal")));
        adjustInfoList.add(new AdjustInfo("Orange_brightnessVal", effectClipBridge.getCurrentAdjustKeyFrameValue("Orange_brightnessVal")));
        adjustInfoList.add(new AdjustInfo("Yellow_hueVal", effectClipBridge.getCurrentAdjustKeyFrameValue("Yellow_hueVal")));
        adjustInfoList.add(new AdjustInfo("Yellow_satVal", effectClipBridge.getCurrentAdjustKeyFrameValue("Yellow_satVal")));
        adjustInfoList.add(new AdjustInfo("Yellow_brightnessVal", effectClipBridge.getCurrentAdjustKeyFrameValue("Yellow_brightnessVal")));
        adjustInfoList.add(new AdjustInfo("Green_hueVal", effectClipBridge.getCurrentAdjustKeyFrameValue("Green_hueVal")));
        adjustInfoList.add(new AdjustInfo("Green_satVal", effectClipBridge.getCurrentAdjustKeyFrameValue("Green_satVal")));
        adjustInfoList.add(new AdjustInfo("Green_brightnessVal", effectClipBridge.getCurrentAdjustKeyFrameValue("Green_brightnessVal")));
        adjustInfoList.add(new AdjustInfo("Magenta_hueVal", effectClipBridge.getCurrentAdjustKeyFrameValue("Magenta_hueVal")));
        adjustInfoList.add(new AdjustInfo("Magenta_satVal", effectClipBridge.getCurrentAdjustKeyFrameValue("Magenta_satVal")));
        adjustInfoList.add(new AdjustInfo("Magenta_brightnessVal", effectClipBridge.getCurrentAdjustKeyFrameValue("Magenta_brightnessVal")));
        adjustInfoList.add(new AdjustInfo("Purple_hueVal", effectClipBridge.getCurrentAdjustKeyFrameValue("Purple_hueVal")));
        adjustInfoList.add(new AdjustInfo("Purple_satVal", effectClipBridge.getCurrentAdjustKeyFrameValue("Purple_satVal")));
        adjustInfoList.add(new AdjustInfo("Purple_brightnessVal", effectClipBridge.getCurrentAdjustKeyFrameValue("Purple_brightnessVal")));
        adjustInfoList.add(new AdjustInfo("Blue_hueVal", effectClipBridge.getCurrentAdjustKeyFrameValue("Blue_hueVal")));
        adjustInfoList.add(new AdjustInfo("Blue_satVal", effectClipBridge.getCurrentAdjustKeyFrameValue("Blue_satVal")));
        adjustInfoList.add(new AdjustInfo("Blue_brightnessVal", effectClipBridge.getCurrentAdjustKeyFrameValue("Blue_brightnessVal")));
        adjustInfoList.add(new AdjustInfo("Aqua_hueVal", effectClipBridge.getCurrentAdjustKeyFrameValue("Aqua_hueVal")));
        adjustInfoList.add(new AdjustInfo("Aqua_satVal", effectClipBridge.getCurrentAdjustKeyFrameValue("Aqua_satVal")));
        adjustInfoList.add(new AdjustInfo("Aqua_brightnessVal", effectClipBridge.getCurrentAdjustKeyFrameValue("Aqua_brightnessVal")));
        return adjustInfoList;
    }

    /**
     * Starts from the defaults and overwrites them with values from each bridge in the clip
     * bridge's adjust map. The key "hsl" supplies 24 values, "tint" supplies tint and temperature,
     * "vignette" supplies only amount, and any other key supplies one value named after the key.
     * Example: a map that holds only "brightness", whose bridge reports 20, yields the 36 defaults
     * with brightness set to 20. A null clip bridge or map yields all zeros.
     */
    public static List<AdjustInfo> buildAdjustList(MediaClip clip) {
        List<AdjustInfo> adjustInfoList = defaultAdjustList();
        MediaClipBridge effectClipBridge = (MediaClipBridge) EditorManager.getEditManager().getClipBridge2(clip.getMid());
        List<AdjustInfo> effectAdjustList = new ArrayList<>();
        if (effectClipBridge != null && effectClipBridge.getAdjustMap() != null) {
            for (String key : effectClipBridge.getAdjustMap().keySet()) {
                EffectClipBridge bridge  = (EffectClipBridge)effectClipBridge.getAdjustMap().get(key);
                // Null bridges are skipped, so their properties keep the default zero.
                if (bridge == null) {
                    continue;
                }
                if (key.equals("hsl")) {
                    effectAdjustList.addAll(hslAdjustList(bridge));
                } else if (key.equals("tint")) {
                    effectAdjustList.addAll(tintAdjustList(bridge));
                } else if (key.equals("vignette")) {
                    effectAdjustList.add(new AdjustInfo("amount", bridge.getCurrentAdjustKeyFrameValue("amount")));
                } else {
                    effectAdjustList.add(new AdjustInfo(key, bridge.getCurrentAdjustKeyFrameValue(key)));
                }
            }
        }
        // Only names present in the default list are copied back, so a map key with any other name
        // is dropped. The break means that when two collected entries share a name, the first one
        // wins.
        for (AdjustInfo info : adjustInfoList) {
            for (AdjustInfo effectInfo : effectAdjustList) {
                if (info.propName.equals(effectInfo.propName)) {
                    info.value = effectInfo.value;
                    break;
                }
            }
        }
        return adjustInfoList;
    }

    /**
     * Returns {hue, saturation, brightness} for one colour. Index 0 to 7 maps to Red, Orange,
     * Yellow, Green, Aqua, Blue, Purple, Magenta, which is not the order used by the lists above.
     * Any other index leaves the names null, so on the flat-list path nothing matches and the
     * result stays {0, 0, 0}.
     */
    public static double[] getHslValues(int index, MediaClip clip) {
        String[] adjustPropNames = new String[3];
        double[] result = new double[]{0D, 0D, 0D};
        switch (index) {
            case 0:
                adjustPropNames[0] = "Red_hueVal";
                adjustPropNames[1] = "Red_satVal";
                adjustPropNames[2] = "Red_brightnessVal";
                break;
            case 1:
                adjustPropNames[0] = "Orange_hueVal";
                adjustPropNames[1] = "Orange_satVal";
                adjustPropNames[2] = "Orange_brightnessVal";
                break;
            case 2:
                adjustPropNames[0] = "Yellow_hueVal";
                adjustPropNames[1] = "Yellow_satVal";
                adjustPropNames[2] = "Yellow_brightnessVal";
                break;
            case 3:
                adjustPropNames[0] = "Green_hueVal";
                adjustPropNames[1] = "Green_satVal";
                adjustPropNames[2] = "Green_brightnessVal";
                break;
            case 4:
                adjustPropNames[0] = "Aqua_hueVal";
                adjustPropNames[1] = "Aqua_satVal";
                adjustPropNames[2] = "Aqua_brightnessVal";
                break;
            case 5:
                adjustPropNames[0] = "Blue_hueVal";
                adjustPropNames[1] = "Blue_satVal";
                adjustPropNames[2] = "Blue_brightnessVal";
                break;
            case 6:
                adjustPropNames[0] = "Purple_hueVal";
                adjustPropNames[1] = "Purple_satVal";
                adjustPropNames[2] = "Purple_brightnessVal";
                break;
            case 7:
                adjustPropNames[0] = "Magenta_hueVal";
                adjustPropNames[1] = "Magenta_satVal";
                adjustPropNames[2] = "Magenta_brightnessVal";
                break;
        }

        // With adjust key frames, only the "hsl" bridge's current values count and the flat list
        // is never read. A missing "hsl" key, null bridge or null map gives zeros.
        if (KeyFrameUtils.hasKeyFrameOfType(MultiKeyFrameInfo.TYPE_ADJUST, clip)) {
            MediaClipBridge effectClipBridge = (MediaClipBridge) EditorManager.getEditManager().getClipBridge2(clip.getMid());
            if (effectClipBridge != null && effectClipBridge.getAdjustMap() != null) {
                for (String key : effectClipBridge.getAdjustMap().keySet()) {
                    if (key.equals("hsl")) {
                        EffectClipBridge bridge  = (EffectClipBridge)effectClipBridge.getAdjustMap().get(key);
                        if (bridge == null) {
                            return result;
                        }
                        double hValue = bridge.getCurrentAdjustKeyFrameValue(adjustPropNames[0]);
                        double sValue = bridge.getCurrentAdjustKeyFrameValue(adjustPropNames[1]);
                        double bValue = bridge.getCurrentAdjustKeyFrameValue(adjustPropNames[2]);
                        result[0] = hValue;
                        result[1] = sValue;
                        result[2] = bValue;
                        return result;
                    }
                }
            }
            return result;
        }
        // Without adjust key frames, the flat list is read under the same lock used by the copy
        // loops. Example: index 2 with Yellow_satVal at 15 and no other Yellow entries set gives
        // {0, 15, 0}.
        synchronized (MediaClip.class){
            if (clip.getAdjustInfoList() == null || clip.getAdjustInfoList().size() == 0) {
                return new double[]{0D, 0D, 0D};
            }

            for (AdjustInfo adjustInfo : clip.getAdjustInfoList()) {
                if (adjustInfo.propName.equals(adjustPropNames[0])) {
                    result[0] = adjustInfo.value;
                } else if (adjustInfo.propName.equals(adjustPropNames[1])) {
                    result[1] = adjustInfo.value;
                } else if (adjustInfo.propName.equals(adjustPropNames[2])) {
                    result[2] = adjustInfo.value;
                }
            }
        }

        return result;
    }

    /**
     * Only an empty list is replaced with defaults; a non-empty list that lacks some properties is
     * left as it is.
     */
    public static void ensureAdjustList(MediaClip clip) {
        if (CollectionUtils.isEmpty(clip.getAdjustInfoList())) {
            clip.setAdjustInfoList(AdjustUtils.defaultAdjustList());
        }
    }

    /**
     * A substring test: each of the 24 HSL names in the default list contains one of these
     * markers, and none of the other twelve default names do, since plain "brightness" lacks the
     * "Val" suffix.
     */
    public static boolean isHslProp(String propName) {
        return propName.contains("hueVal") || propName.contains("satVal") || propName.contains("brightnessVal");
    }

    /**
     * Zeroes only the HSL properties and keeps every other adjustment.
     */
    public static void resetAdjust(MediaClip clip) {
        MediaClipBridge effectClipBridge = (MediaClipBridge) EditorManager.getEditManager().getClipBridge2(clip.getMid());
        if (KeyFrameUtils.hasKeyFrames(clip)) {
            // Unlike applyAdjust, this path ignores any key frame already at the playhead and
            // starts from the bridges' current values, then writes the zeroed HSL values as the
            // key frame at the playhead.
            List<AdjustInfo> adjustInfoList = buildAdjustList(clip);
            for (AdjustInfo info : adjustInfoList) {
                if (isHslProp(info.propName)) {
                    info.value = 0D;
                }
            }
            KeyFrameUtils.addAdjustKeyFramesAtPlayhead(clip, adjustInfoList);
            if (effectClipBridge != null) {
                effectClipBridge.setMultiKeyFrameInfoList(clip.getMultiKeyFrameInfoList());
                PlaybackController.getInstance().restart();
                PlaybackController.getInstance().restart();
            }
        } else {
            // Fills an empty list with defaults first, so the copy below always has entries.
            ensureAdjustList(clip);
            final List<AdjustInfo> adjustInfoList = new ArrayList<>();
            synchronized (MediaClip.class){
                // read-modify-write 中继续保持严格不变式：异常时不提交、不污染原数组。
                for (AdjustInfo info : clip.getAdjustInfoList()) {
                    AdjustInfo copy = info.copy();
                    if (isHslProp(info.propName)) {
                        copy.value = 0D;
                    }
                    adjustInfoList.add(copy);
                }
            }
            clip.setAdjustInfoList(adjustInfoList);
            if (effectClipBridge != null) {
                effectClipBridge.setAdjustInfoList(clip.getAdjustInfoList());
                PlaybackController.getInstance().restart();
                PlaybackController.getInstance().restart();
            }
        }
    }
}
