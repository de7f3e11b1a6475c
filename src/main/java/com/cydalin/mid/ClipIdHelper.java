/*
 * Holds one process-wide set of four independent id counters, one per id type constant. initMid
 * must run for a type before getMid hands out real ids from it; until then, or for any other type
 * number, getMid returns -1. The holder class creates the single instance when getInstance first
 * loads it, and the private constructor keeps other code from making more. Neither method
 * synchronizes.
 */
package com.cydalin.mid;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ClipIdHelper {
    /**
     * 片段id
     */
    public static final int TYPE_CLIP_MID = 0;
    /**
     * 转场特效id
     */
    public static final int TYPE_TRANSITION_MID = 1;
    /**
     * 转场特效实例id
     */
    public static final int TYPE_TRANSITION_INSTANCE_ID = 2;
    /**
     * 音频分离id
     */
    public static final int TYPE_AUDIO_SEPARATE_ID = 3;

    /**
     * Source retention and no listed values mean the annotation is dropped at compile time and any
     * int still compiles as an argument.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface IdType {

    }

    /**
     * Each generator stays null until initMid is first called for its type.
     */
    private ClipIdGenerator mClipIdGenerator;
    private ClipIdGenerator mTransitionInstanceIdGenerate;
    private ClipIdGenerator mTransitionIdGenerate;
    private ClipIdGenerator mAudioSeparateGenerate;

    /**
     * Class initialisation of this holder runs once, so INSTANCE is built on the first getInstance
     * call and reused after.
     */
    public static class ClipIdHelperHolder {
        private static final ClipIdHelper INSTANCE = new ClipIdHelper();

        private ClipIdHelperHolder() {
        }
    }

    public static ClipIdHelper getInstance() {
        return ClipIdHelperHolder.INSTANCE;
    }

    /**
     * 获取指定类型最新可用的唯一ID
     *
     * @param type
     * @return -1表示类型错误或者ID生产器未初始化
     */
    public int getMid(@IdType int type) {
        // Dispatches on the type constant; an uninitialised type or an unknown one such as 5 both
        // return -1, so callers cannot tell the cases apart.
        switch (type) {
            case TYPE_CLIP_MID:
                return mClipIdGenerator != null ? mClipIdGenerator.getUniqueId() : -1;
            case TYPE_TRANSITION_MID:
                return mTransitionIdGenerate != null ? mTransitionIdGenerate.getUniqueId() : -1;
            case TYPE_TRANSITION_INSTANCE_ID:
                return mTransitionInstanceIdGenerate != null ? mTransitionInstanceIdGenerate.getUniqueId() : -1;
            case TYPE_AUDIO_SEPARATE_ID:
                return mAudioSeparateGenerate != null ? mAudioSeparateGenerate.getUniqueId() : -1;
        }
        return -1;
    }

    /**
     * 初始化指定类型的ID
     *
     * @param type    ID类型
     * @param initMid 目标ID
     */
    public void initMid(@IdType int type, int initMid) {
        // The first call for a type builds a generator starting from initMid, and later calls
        // reset that same generator through resetMid instead of replacing it. An unknown type is
        // ignored.
        switch (type) {
            case TYPE_CLIP_MID:
                if (mClipIdGenerator == null) {
                    mClipIdGenerator = new ClipIdGenerator(initMid);
                } else {
                    mClipIdGenerator.resetMid(initMid);
                }
                break;
            case TYPE_TRANSITION_MID:
                if (mTransitionIdGenerate == null) {
                    mTransitionIdGenerate = new ClipIdGenerator(initMid);
                } else {
                    mTransitionIdGenerate.resetMid(initMid);
                }
                break;
            case TYPE_TRANSITION_INSTANCE_ID:
                if (mTransitionInstanceIdGenerate == null) {
                    mTransitionInstanceIdGenerate = new ClipIdGenerator(initMid);
                } else {
                    mTransitionInstanceIdGenerate.resetMid(initMid);
                }
                break;

            case TYPE_AUDIO_SEPARATE_ID:
                if (mAudioSeparateGenerate == null) {
                    mAudioSeparateGenerate = new ClipIdGenerator(initMid);
                } else {
                    mAudioSeparateGenerate.resetMid(initMid);
                }
                break;
        }
    }

    private ClipIdHelper() {

    }
}
