/*
 * Holds one keyframe that can carry several kinds of value at once, with a set of type codes
 * saying which kinds are set. Most setters and constructors store their value and add the matching
 * code, and addMultiValue merges another keyframe code by code. copy is built on a toSerializer
 * then deSerializer round trip, so those two must cover every field.
 */
package com.cydalin.mid.base;

import com.cydalin.mid.media.AdjustInfo;
import com.cydalin.mid.project.IDataSerializer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * A keyframe that can carry several kinds of value at once; {@link #getTypes()} says which:
 * 0 alpha, 1 filter strength, 2 colour adjust, 3 volume, 4 adjust list, 5 transform.
 */
public class MultiKeyFrameInfo implements ICopying<MultiKeyFrameInfo>, IDataSerializer {
    /**
     * These codes are the entries of types; addMultiValue switches on them and each value setter
     * adds its own.
     */
    public static final int TYPE_ALPHA = 0;
    public static final int TYPE_FILTER = 1;
    public static final int TYPE_COLOR = 2;
    public static final int TYPE_VOLUME = 3;
    public static final int TYPE_ADJUST = 4;
    public static final int TYPE_TRANSFORM = 5;

    /**
     * A TreeSet keeps the codes unique and ascending, so the JSON array and the merge loop in
     * addMultiValue run from 0 upward.
     */
    private Set<Integer> types = new TreeSet<>();
    private double timeLinePos;
    private int originalFrame;
    private double alpha = 1;
    private int filterValue;
    /**
     * filterVersion is set only by updateFilterVersion, deSerializer and addMultiValue, and never
     * adds a type code on its own.
     */
    private int filterVersion;
    private double volume;
    /**
     * Transform values have no setters: they change only through deSerializer or a merge of a
     * keyframe whose types include 5.
     */
    private double scaleX = 1;
    private double scaleY = 1;
    private double x;
    private double y;
    private double rotate;
    private double brightness;
    private double contrast;
    private double whiteTemperature;
    private double vignetteAmount;
    private double saturation;
    private double vibrance;
    /**
     * Starts true; addMultiValue turns it false once either side is false, and deSerializer falls
     * back to true.
     */
    private boolean skipAdjust = true;
    private List<AdjustInfo> adjustList;

    public MultiKeyFrameInfo() {
    }

    /**
     * Leaves types empty, so this keyframe reports no kind of value until a setter or addType
     * runs.
     */
    public MultiKeyFrameInfo(double timeLinePos, int originalFrame) {
        this.timeLinePos = timeLinePos;
        this.originalFrame = originalFrame;
    }

    /**
     * A colour-adjust keyframe (type 2): brightness, contrast, white temperature, vignette,
     * saturation, vibrance, as the adjust page passes them through
     * KeyFrameUtils.addMultiKeyFrameAtPlayhead (whose first-commit parameter names read otherwise).
     */
    public MultiKeyFrameInfo(double timeLinePos, int originalFrame, double brightness, double contrast,
                             double whiteTemperature, double vignette, double saturation, double vibrance) {
        // setAdjust gets all six values here, so type 2 is always added.
        this(timeLinePos, originalFrame);
        setAdjust(brightness, contrast, whiteTemperature, vignette, saturation, vibrance);
    }

    /** A single-value keyframe: type 0 takes the value as alpha (0..1), type 3 as volume. */
    public MultiKeyFrameInfo(int type, double timeLinePos, int originalFrame, double value) {
        // The code is added whatever it is, but only 0 and 3 store the value; e.g. type 1 with
        // value 50 gives types {1} with filterValue still 0.
        this(timeLinePos, originalFrame);
        types.add(type);
        if (type == TYPE_ALPHA) {
            alpha = value;
        } else if (type == TYPE_VOLUME) {
            volume = value;
        }
    }

    public MultiKeyFrameInfo(double timeLinePos, int originalFrame, int filterValue) {
        this(timeLinePos, originalFrame);
        this.filterValue = filterValue;
        types.add(TYPE_FILTER);
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes to that list show in this
     * keyframe.
     */
    public MultiKeyFrameInfo(double timeLinePos, int originalFrame, List<AdjustInfo> adjustList) {
        this(timeLinePos, originalFrame);
        this.adjustList = adjustList;
        types.add(TYPE_ADJUST);
    }

    public Set<Integer> getTypes() {
        return types;
    }

    public void addType(int type) {
        types.add(type);
    }

    public double getTimeLinePos() {
        return timeLinePos;
    }

    public void setTimeLinePos(double timeLinePos) {
        this.timeLinePos = timeLinePos;
    }

    public int getOriginalFrame() {
        return originalFrame;
    }

    public void setOriginalFrame(int originalFrame) {
        this.originalFrame = originalFrame;
    }

    public double getAlpha() {
        return alpha;
    }

    /**
     * Setting a value also marks its kind, so a plain setAlpha(0.5) makes types contain 0.
     */
    public void setAlpha(double alpha) {
        this.alpha = alpha;
        types.add(TYPE_ALPHA);
    }

    public int getFilterValue() {
        return filterValue;
    }

    public void setFilterValue(int filterValue) {
        this.filterValue = filterValue;
        types.add(TYPE_FILTER);
    }

    public int getFilterVersion() {
        return filterVersion;
    }

    /** Sets the keyframe's filter version; a new version makes the engine reload the filter, -1 marks it as reset. */
    public void updateFilterVersion(int version) {
        filterVersion = version;
    }

    public double getVolume() {
        return volume;
    }

    public void setVolume(double volume) {
        this.volume = volume;
        types.add(TYPE_VOLUME);
    }

    public double getScaleX() {
        return scaleX;
    }

    public double getScaleY() {
        return scaleY;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getRotate() {
        return rotate;
    }

    public double getBrightness() {
        return brightness;
    }

    public double getContrast() {
        return contrast;
    }

    public double getWhiteTemperature() {
        return whiteTemperature;
    }

    public double getVignetteAmount() {
        return vignetteAmount;
    }

    public double getSaturation() {
        return saturation;
    }

    public double getVibrance() {
        return vibrance;
    }

    /**
     * Colour values in the order brightness, contrast, white temperature, vignette, saturation,
     * vibrance.
     */
    public void setAdjust(double... values) {
        // Fewer than six values, or null, change nothing and add no type; values past the sixth
        // are ignored.
        if (values == null || values.length < 6) return;
        brightness = values[0];
        contrast = values[1];
        whiteTemperature = values[2];
        vignetteAmount = values[3];
        saturation = values[4];
        vibrance = values[5];
        types.add(TYPE_COLOR);
    }

    public void setAdjust(List<Double> values) {
        if (values == null || values.size() < 6) return;
        setAdjust(values.get(0), values.get(1), values.get(2), values.get(3), values.get(4), values.get(5));
    }

    public boolean isSkipAdjust() {
        return skipAdjust;
    }

    public void setSkipAdjust(boolean skipAdjust) {
        this.skipAdjust = skipAdjust;
    }

    public List<AdjustInfo> getAdjustList() {
        return adjustList;
    }

    public void setAdjustList(List<AdjustInfo> adjustList) {
        this.adjustList = adjustList;
        types.add(TYPE_ADJUST);
    }

    /**
     * A copy made through JSON gets its own types set and new AdjustInfo objects, unlike
     * addMultiValue, which shares the list.
     */
    @Override
    public MultiKeyFrameInfo copy() {
        MultiKeyFrameInfo c = new MultiKeyFrameInfo();
        c.deSerializer(toSerializer());
        return c;
    }

    @Override
    public JSONObject toSerializer() {
        JSONObject json = new JSONObject();
        try {
            json.put("types", new JSONArray(types));
            json.put("timeLinePos", timeLinePos);
            json.put("originalFrame", originalFrame);
            json.put("alpha", alpha);
            json.put("filterValue", filterValue);
            json.put("filterVersion", filterVersion);
            json.put("volume", volume);
            json.put("scaleX", scaleX);
            json.put("scaleY", scaleY);
            json.put("x", x);
            json.put("y", y);
            json.put("rotate", rotate);
            json.put("brightness", brightness);
            json.put("contrast", contrast);
            json.put("whiteTemperature", whiteTemperature);
            json.put("vignetteAmount", vignetteAmount);
            json.put("saturation", saturation);
            json.put("vibrance", vibrance);
            json.put("skipAdjust", skipAdjust);
            // With no list the key is left out, and deSerializer then keeps whatever list the
            // object already had.
            if (adjustList != null) {
                JSONArray array = new JSONArray();
                for (AdjustInfo info : adjustList) array.put(info.toSerializer());
                json.put("adjustList", array);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public void deSerializer(JSONObject json) {
        if (json == null) return;
        // A new set replaces the old one, so a set returned earlier by getTypes keeps its old
        // codes.
        types = new TreeSet<>();
        JSONArray t = json.optJSONArray("types");
        // optInt gives 0 for an entry that is not a number, so such an entry reads as the alpha
        // code.
        if (t != null) for (int i = 0; i < t.length(); i++) types.add(t.optInt(i));
        // Keys missing from the object read as NaN for doubles and 0 for ints, except alpha and
        // the two scales, which fall back to 1.
        timeLinePos = json.optDouble("timeLinePos");
        originalFrame = json.optInt("originalFrame");
        alpha = json.optDouble("alpha", 1);
        filterValue = json.optInt("filterValue");
        filterVersion = json.optInt("filterVersion");
        volume = json.optDouble("volume");
        scaleX = json.optDouble("scaleX", 1);
        scaleY = json.optDouble("scaleY", 1);
        x = json.optDouble("x");
        y = json.optDouble("y");
        rotate = json.optDouble("rotate");
        brightness = json.optDouble("brightness");
        contrast = json.optDouble("contrast");
        whiteTemperature = json.optDouble("whiteTemperature");
        vignetteAmount = json.optDouble("vignetteAmount");
        saturation = json.optDouble("saturation");
        vibrance = json.optDouble("vibrance");
        skipAdjust = json.optBoolean("skipAdjust", true);
        JSONArray a = json.optJSONArray("adjustList");
        if (a != null) {
            // The list is rebuilt only when the key exists, with one new AdjustInfo per array
            // entry in the same order.
            adjustList = new ArrayList<>();
            for (int i = 0; i < a.length(); i++) {
                AdjustInfo info = new AdjustInfo();
                info.deSerializer(a.optJSONObject(i));
                adjustList.add(info);
            }
        }
    }

    /** Merges the types and values of another keyframe at the same frame into this one. */
    public void addMultiValue(MultiKeyFrameInfo other) {
        if (other == null) return;
        // Only kinds present in other are taken over; values of kinds other lacks stay as they
        // were. Example: this has {0} with alpha 0.5, other has {3} with volume 0.8, giving {0,
        // 3}, alpha 0.5, volume 0.8.
        for (Integer t : other.types) {
            switch (t) {
                case TYPE_ALPHA:
                    alpha = other.alpha;
                    break;
                case TYPE_FILTER:
                    filterValue = other.filterValue;
                    filterVersion = other.filterVersion;
                    break;
                case TYPE_COLOR:
                    // Goes through setAdjust, which also adds code 2 before the loop does.
                    setAdjust(other.brightness, other.contrast, other.whiteTemperature, other.vignetteAmount, other.saturation, other.vibrance);
                    break;
                case TYPE_VOLUME:
                    volume = other.volume;
                    break;
                case TYPE_ADJUST:
                    // The list object is shared with other, not copied.
                    adjustList = other.adjustList;
                    break;
                case TYPE_TRANSFORM:
                    scaleX = other.scaleX;
                    scaleY = other.scaleY;
                    x = other.x;
                    y = other.y;
                    rotate = other.rotate;
                    break;
                // A code outside 0..5 changes no value but is still added to types below.
                default:
                    break;
            }
            types.add(t);
        }
        // skipAdjust stays true only when both keyframes had it true.
        skipAdjust = skipAdjust && other.skipAdjust;
    }

    /** Moves the adjust values of this keyframe to the timeline position pos. */
    public void changeAdjustTimelinePos(double pos) {
        // A null list is left alone; otherwise each entry's timelinePos is overwritten in place,
        // which also reaches any keyframe sharing the same list through the constructor,
        // setAdjustList or addMultiValue.
        if (adjustList == null) return;
        for (AdjustInfo info : adjustList) info.timelinePos = pos;
    }
}
