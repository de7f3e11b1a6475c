/*
 * Declares the diffed properties of a text template clip as four Get/Set pairs: its list of
 * combined text clips, a font path, a text index and the video size, each pair annotated with one
 * shared field name.
 */
package com.cydalin.mid.base;

import com.cydalin.mid.diff.annotation.AccessorType;
import com.cydalin.mid.diff.annotation.DiffBean;
import com.cydalin.mid.diff.annotation.DiffInterface;
import com.cydalin.mid.diff.annotation.DiffPropertyAccessor;

import java.util.ArrayList;

/**
 * Diff interface of a text template clip: a template background with several text clips in it.
 */
@DiffBean
@DiffInterface
public interface ITextTemplateClip {
    /**
     * Both list accessors use the concrete ArrayList<Clip>, not List, so a caller's replacement
     * list must be an ArrayList.
     */
    @DiffPropertyAccessor(type = AccessorType.Get, name = "mCombineTextClipList")
    ArrayList<Clip> getCombineTextClipList();

    @DiffPropertyAccessor(type = AccessorType.Set, name = "mCombineTextClipList")
    void setCombineTextClipList(ArrayList<Clip> list);

    @DiffPropertyAccessor(type = AccessorType.Get, name = "mFontPath")
    String getFontPath();

    @DiffPropertyAccessor(type = AccessorType.Set, name = "mFontPath")
    void setFontPath(String fontPath);

    @DiffPropertyAccessor(type = AccessorType.Get, name = "mTextIndex")
    int getTextIndex();

    @DiffPropertyAccessor(type = AccessorType.Set, name = "mTextIndex")
    void setTextIndex(int index);

    @DiffPropertyAccessor(type = AccessorType.Get, name = "mVideoSize")
    Size getVideoSize();

    @DiffPropertyAccessor(type = AccessorType.Set, name = "mVideoSize")
    void setVideoSize(Size size);
}
