/*
 * Combines a template background with a list of child clips and forwards text editing to those
 * children. Calls without an index go to the selected child (mTextIndex), except
 * setFontName(String), which changes every text child; calls with an index address that child, and
 * any negative index also means the selected one. Every lookup goes through getClip, which yields
 * null for an index out of range or a child that is not a TextClip, so getters then fall back to
 * null, 0, ALIGN_CENTER or NORMAL_TEXT_SIZE and setters do nothing. The list helpers near the end
 * return one entry per child in list order, so their indices match the children.
 */
package com.cydalin.mid.text;

import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.ITextTemplateClip;
import com.cydalin.mid.base.Size;
import com.cydalin.mid.base.SizeF;

import java.util.ArrayList;

/**
 * A text template: a background from a template file and a list of text clips laid out in it.
 * The text calls address one of the texts: index -1 means the selected one ({@link #getTextIndex()}).
 */
public class TextTemplateClip extends Clip<TextTemplateClip> implements ITextTemplateClip {
    /**
     * Typed as raw Clip, so it may hold clips other than TextClip; getTextCount and isSupportSize
     * count those too.
     */
    protected ArrayList<Clip> mCombineTextClipList = new ArrayList<>();
    protected String mFontPath;
    protected int mTextIndex;
    protected Size mVideoSize;
    protected String normalText;

    public TextTemplateClip(int mid) {
        super(mid);
        infiniteLength = true;
    }

    public TextTemplateClip(int mid, String path) {
        super(mid, path);
        infiniteLength = true;
    }

    public TextTemplateClip(int mid, TextTemplateClip other) {
        super(mid, other);
        copyTemplateState(other);
    }

    private TextTemplateClip(TextTemplateClip other) {
        super(other);
        copyTemplateState(other);
    }

    private void copyTemplateState(TextTemplateClip o) {
        mCombineTextClipList = new ArrayList<>();
        // Each child is replaced by its own copy(), so edits to the copy's texts leave the source
        // template's children alone.
        for (Clip c : o.mCombineTextClipList) mCombineTextClipList.add((Clip) c.copy());
        mFontPath = o.mFontPath;
        mTextIndex = o.mTextIndex;
        mVideoSize = o.mVideoSize == null ? null : o.mVideoSize.copy();
        normalText = o.normalText;
    }

    @Override
    public TextTemplateClip copy() {
        return new TextTemplateClip(this);
    }

    @Override
    public ArrayList<Clip> getCombineTextClipList() {
        return mCombineTextClipList;
    }

    @Override
    public void setCombineTextClipList(ArrayList<Clip> list) {
        // A null list is replaced by an empty one so the loops below never meet null; a non-null
        // list is stored as given, not copied.
        mCombineTextClipList = list == null ? new ArrayList<>() : list;
    }

    @Override
    public String getFontPath() {
        return mFontPath;
    }

    @Override
    public void setFontPath(String fontPath) {
        mFontPath = fontPath;
    }

    @Override
    public int getTextIndex() {
        return mTextIndex;
    }

    @Override
    public void setTextIndex(int index) {
        mTextIndex = index;
    }

    @Override
    public Size getVideoSize() {
        return mVideoSize;
    }

    @Override
    public void setVideoSize(Size size) {
        mVideoSize = size;
    }

    public int getTextCount() {
        return mCombineTextClipList.size();
    }

    /** The text clip at index, -1 meaning the selected one; null when there is none. */
    public TextClip getClip(int index) {
        // Any negative index picks mTextIndex; e.g. with mTextIndex 1, getClip(-1) returns child
        // 1, and if mTextIndex is itself negative or past the end the result is null.
        int i = index < 0 ? mTextIndex : index;
        if (i < 0 || i >= mCombineTextClipList.size()) return null;
        Clip c = mCombineTextClipList.get(i);
        return c instanceof TextClip ? (TextClip) c : null;
    }

    public String getText(int index) {
        TextClip c = getClip(index);
        return c == null ? null : c.getText();
    }

    public String getText() {
        return getText(-1);
    }

    public void setText(int index, String text) {
        TextClip c = getClip(index);
        if (c != null) c.setText(text);
    }

    public void setText(String text) {
        setText(-1, text);
    }

    /** The template's own text, that is all texts joined by line breaks. */
    public String getNormalText() {
        // A set normalText wins over the children; otherwise the texts are joined with '\n', a
        // null text adding nothing but its separator, so texts "A", null, "C" give "A\n\nC" and an
        // empty list gives "".
        if (normalText != null) return normalText;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < mCombineTextClipList.size(); i++) {
            if (i > 0) sb.append('\n');
            String t = getText(i);
            if (t != null) sb.append(t);
        }
        return sb.toString();
    }

    /** Gives the texts mids above maxMid, in their order. */
    public int resetTextListMid(int maxMid) {
        for (Clip c : mCombineTextClipList) {
            // Pre-increment gives the first child maxMid + 1: with maxMid 10 and three children
            // the mids become 11, 12 and 13, and 13 is returned as the next maxMid.
            c.setMid(++maxMid);
            // Links each child back to this template by the template's mid.
            c.setFatherMid(getMid());
        }
        return maxMid;
    }

    private TextClip selected() {
        return getClip(-1);
    }

    public String getFontName() {
        TextClip c = selected();
        return c == null ? null : c.getFontName();
    }

    public void setFontName(String fontName) {
        // Unlike the other setters without an index, this changes the font of every text child,
        // not just the selected one.
        for (Clip c : mCombineTextClipList) if (c instanceof TextClip) ((TextClip) c).setFontName(fontName);
    }

    public int getAlign() {
        TextClip c = selected();
        // Falls back to ALIGN_CENTER when no text child is selected, the same default a new
        // TextClip starts with.
        return c == null ? TextClip.ALIGN_CENTER : c.getAlign();
    }

    public void setAlign(int align) {
        TextClip c = selected();
        if (c != null) c.setAlign(align);
    }

    public double getTextSize() {
        TextClip c = selected();
        return c == null ? TextClip.NORMAL_TEXT_SIZE : c.getTextSize();
    }

    public void setTextSize(double size) {
        TextClip c = selected();
        if (c != null) c.setTextSize(size);
    }

    public void setFillColor(int color) {
        TextClip c = selected();
        if (c != null) c.setFillColor(color);
    }

    public void setCharSpace(double space) {
        TextClip c = selected();
        if (c != null) c.setCharSpace(space);
    }

    public void setLineSpace(double space) {
        TextClip c = selected();
        if (c != null) c.setLineSpace(space);
    }

    public void setBorder(TextBorder border) {
        TextClip c = selected();
        if (c != null) c.setBorder(border);
    }

    public void setShadow(TextShadow shadow) {
        TextClip c = selected();
        if (c != null) c.setShadow(shadow);
    }

    // The same setters for the text at index, -1 meaning the selected one.

    public void setText(String text, int index) {
        // Same as setText(int, String) with the arguments in the other order.
        setText(index, text);
    }

    public String getFontName(int index) {
        TextClip c = getClip(index);
        return c == null ? null : c.getFontName();
    }

    public void setFontName(String fontName, int index) {
        TextClip c = getClip(index);
        if (c != null) c.setFontName(fontName);
    }

    public int getAlign(int index) {
        TextClip c = getClip(index);
        return c == null ? TextClip.ALIGN_CENTER : c.getAlign();
    }

    public double getTextSize(int index) {
        TextClip c = getClip(index);
        return c == null ? TextClip.NORMAL_TEXT_SIZE : c.getTextSize();
    }

    public void setAlign(int align, int index) {
        TextClip c = getClip(index);
        if (c != null) c.setAlign(align);
    }

    public void setTextSize(double size, int index) {
        TextClip c = getClip(index);
        if (c != null) c.setTextSize(size);
    }

    public void setFillColor(int color, int index) {
        TextClip c = getClip(index);
        if (c != null) c.setFillColor(color);
    }

    public void setCharSpace(double space, int index) {
        TextClip c = getClip(index);
        if (c != null) c.setCharSpace(space);
    }

    public void setLineSpace(double space, int index) {
        TextClip c = getClip(index);
        if (c != null) c.setLineSpace(space);
    }

    public void setBorder(TextBorder border, int index) {
        TextClip c = getClip(index);
        if (c != null) c.setBorder(border);
    }

    public void setShadow(TextShadow shadow, int index) {
        TextClip c = getClip(index);
        if (c != null) c.setShadow(shadow);
    }

    public SizeF getVideoTransformScale() {
        // Returns the template's own transform scale, not a child's.
        return getTransformScale();
    }

    public float getTextTemplateBgScale() {
        SizeF s = getTransformScale();
        // Only the width component of the transform scale is used; a missing scale counts as 1.
        return s == null ? 1f : s.mWidth;
    }

    public android.graphics.PointF getShowCenterOffset() {
        // Always a fresh zero offset.
        return new android.graphics.PointF(0f, 0f);
    }

    /** Width and height of each text box, relative to the template. */
    public ArrayList<android.graphics.PointF> getTextRectList() {
        ArrayList<android.graphics.PointF> list = new ArrayList<>();
        for (Clip c : mCombineTextClipList) {
            SizeF s = c instanceof TextClip ? ((TextClip) c).getSize() : null;
            // A child that is not a TextClip, or has no size, gets (0, 0) so the list stays
            // aligned with the children.
            list.add(s == null ? new android.graphics.PointF(0f, 0f) : new android.graphics.PointF(s.mWidth, s.mHeight));
        }
        return list;
    }

    public ArrayList<android.graphics.PointF> getTextCenterList() {
        ArrayList<android.graphics.PointF> list = new ArrayList<>();
        for (Clip c : mCombineTextClipList) {
            // A missing center defaults to (0.5, 0.5).
            list.add(c.getTransformCenter() == null ? new android.graphics.PointF(0.5f, 0.5f)
                    : new android.graphics.PointF((float) c.getTransformCenter().x, (float) c.getTransformCenter().y));
        }
        return list;
    }

    public ArrayList<Float> getTextScaleList() {
        ArrayList<Float> list = new ArrayList<>();
        // Only the width of each child's scale is taken, 1 when the scale is null.
        for (Clip c : mCombineTextClipList) list.add(c.getTransformScale() == null ? 1f : c.getTransformScale().mWidth);
        return list;
    }

    public ArrayList<Float> getTextAngleList() {
        ArrayList<Float> list = new ArrayList<>();
        for (Clip c : mCombineTextClipList) list.add((float) c.getTransformAngle());
        return list;
    }

    public TextShadow getShadow(int index) {
        TextClip c = getClip(index);
        return c == null ? null : c.getShadow();
    }

    public TextBorder getBorder(int index) {
        TextClip c = getClip(index);
        return c == null ? null : c.getBorder();
    }

    public double getLineSpace(int index) {
        TextClip c = getClip(index);
        // Without such a text clip, this and the two getters below return 0.
        return c == null ? 0 : c.getLineSpace();
    }

    public double getCharSpace(int index) {
        TextClip c = getClip(index);
        return c == null ? 0 : c.getCharSpace();
    }

    public int getFillColor(int index) {
        TextClip c = getClip(index);
        return c == null ? 0 : c.getFillColor();
    }

    /** Whether the size of the template can be changed: only when it holds texts. */
    public boolean isSupportSize() {
        // Counts every child clip, text or not.
        return !mCombineTextClipList.isEmpty();
    }
}
