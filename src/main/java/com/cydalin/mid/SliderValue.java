/*
 * Supplies the minimum, maximum and starting value for a slider whose kind is one of the string
 * constants. Each getter switches on the stored type string, and a kind absent from a switch falls
 * to that switch's default. Speed, for example, reads a range of -1 to 1 with default 0, while
 * none or an unrecognised string reads 0 to 1 with default 0.
 */
package com.cydalin.mid;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public class SliderValue {
    /**
     * 空类型
     */
    public static final String none = "none";
    /**
     * 角度
     */
    public static final String rotate = "Rotate";
    /**
     * 缩放比例
     */
    public static final String scale = "Scale";
    /**
     * 时长
     */
    public static final String duration = "Duration";
    /**
     * 偏移?
     */
    public static final String offset = "Offset";
    /**
     * 透明度
     */
    public static final String opacity = "Opacity";
    /**
     * 速度
     */
    public static final String speed = "Speed";
    /**
     * 音量
     */
    public static final String volume = "Volume";
    /**
     * 淡入
     */
    public static final String fadeIn = "Fade In";
    /**
     * 淡出
     */
    public static final String fadeOut = "Fade Out";
    /**
     * 音调
     */
    public static final String pitch = "Pitch";
    /**
     * 抠图 - 边缘粗细
     */
    public static final String edgeThickness = "Edge Thickness";
    /**
     * 抠图 - 边缘羽化
     */
    public static final String edgeFeature = "Edge Feather";
    /**
     * 抠图 - 容差
     */
    public static final String tolerance = "Tolerance";

    /**
     * The annotation lists no allowed values and is dropped at compile time, so any string is
     * accepted.
     */
    @Documented
    @Target(ElementType.PARAMETER)
    @Retention(RetentionPolicy.SOURCE)
    public @interface SliderType {
    }

    /**
     * Matched case-sensitively by exact value, so "volume" in lowercase misses the Volume cases
     * and gets the 0 to 1 defaults. A null type makes every getter throw NullPointerException,
     * since a switch on a String dereferences it.
     */
    private final String type;

    public SliderValue(@SliderType String type) {
        this.type = type;
    }

    // The switches below match the constants' values.
    public float getMinValue() {
        // Negative minimums allow cuts below zero, e.g. volume spans -60 to 12 and offset -100 to
        // 100; every kind not listed starts at 0.
        switch (type) {
            case volume:
                return -60;
            case pitch:
                return -12;
            case edgeThickness:
                return -10;
            case speed:
                return -1;
            case offset:
                return -100;
            default:
                return 0;
        }
    }

    /**
     * Fade in and fade out share a maximum of 5, and tolerance and offset share 100; unlisted
     * kinds, including speed and none, top out at 1.
     */
    public float getMaxValue() {
        switch (type) {
            case volume:
                return 12;
            case pitch:
                return 12;
            case edgeThickness:
                return 10;
            case edgeFeature:
                return 20;
            case fadeIn:
            case fadeOut:
                return 5;
            case scale:
                return 200;
            case opacity:
                return 255;
            case tolerance:
            case offset:
                return 100;
            case rotate:
                return 360;
            case duration:
                return 150;
            default:
                return 1;
        }
    }

    /**
     * Each default lies inside its own range: edge thickness starts at -2 in -10 to 10, scale at
     * 100 of 200, tolerance at the middle 50 of 100, and opacity at its maximum of 255.
     */
    public float getDefaultValue() {
        switch (type) {
            case edgeFeature:
                return 2f;
            case scale:
                return 100f;
            case tolerance:
                return 50f;
            case edgeThickness:
                return -2;
            case opacity:
                return 255f;
            default:
                return 0;
        }
    }
}
