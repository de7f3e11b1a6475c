/*
 * Holds the content and style of one text clip on top of the base Clip: the text, font, size,
 * colours, spacing and alignment, plus an optional border, shadow, box size and fixed area. The
 * getters and setters read and write these fields directly, with no checks and no copying, so a
 * border or size passed to a setter stays shared with the caller. Copies are different: copy() and
 * the (mid, other) constructor both run copyTextState, which gives the new clip its own copies of
 * the nested size, border, shadow and fixed-area objects and takes strings and primitives as they
 * are.
 */
package com.cydalin.mid.text;

import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.ITextClip;
import com.cydalin.mid.base.Size;
import com.cydalin.mid.base.SizeF;

/**
 * A text (or emoji) clip: the text, its font, style and layout on the canvas.
 */
public class TextClip extends Clip<TextClip> implements ITextClip {
    protected String progressText;
    protected String coverPath;
    protected String mTextStylePath;
    protected String mText;
    /**
     * Starts null, as do mBorder, mShadow and mFixedArea, so callers of their getters must handle
     * null until a setter or a copy fills them.
     */
    protected SizeF mSize;
    protected String mFontName;
    /**
     * Read and written through getInRange and setInRange; mOutRation likewise through getOutRange
     * and setOutRang.
     */
    protected double mInRation;
    protected double mOutRation;
    protected double mTextSize = NORMAL_TEXT_SIZE;
    protected boolean mBold;
    protected boolean mItalic;
    /**
     * Begins as 0xFFFFFFFF, whereas the background colour begins at 0 and the alignment at
     * ALIGN_CENTER.
     */
    protected int mFillColor = 0xFFFFFFFF;
    protected double mCharSpace;
    protected double mLineSpace;
    protected int mAlign = ALIGN_CENTER;
    protected int mTextBackgroundColor;
    protected TextBorder mBorder;
    protected TextShadow mShadow;
    protected Size mFixedArea;

    @Override
    public String getProgressText() {
        return progressText;
    }

    @Override
    public void setProgressText(String progressText) {
        this.progressText = progressText;
    }

    @Override
    public String getCoverPath() {
        return coverPath;
    }

    @Override
    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    @Override
    public String getTextStylePath() {
        return mTextStylePath;
    }

    @Override
    public void setTextStylePath(String textStylePath) {
        this.mTextStylePath = textStylePath;
    }

    @Override
    public String getText() {
        return mText;
    }

    @Override
    public void setText(String text) {
        this.mText = text;
    }

    @Override
    public SizeF getSize() {
        return mSize;
    }

    @Override
    public void setSize(SizeF size) {
        this.mSize = size;
    }

    @Override
    public String getFontName() {
        return mFontName;
    }

    @Override
    public void setFontName(String fontName) {
        this.mFontName = fontName;
    }

    @Override
    public double getInRange() {
        return mInRation;
    }

    @Override
    public void setInRange(double inRange) {
        this.mInRation = inRange;
    }

    @Override
    public double getOutRange() {
        return mOutRation;
    }

    @Override
    public void setOutRang(double outRange) {
        this.mOutRation = outRange;
    }

    @Override
    public double getTextSize() {
        return mTextSize;
    }

    @Override
    public void setTextSize(double textSize) {
        this.mTextSize = textSize;
    }

    @Override
    public boolean isBold() {
        return mBold;
    }

    @Override
    public void setBold(boolean bold) {
        this.mBold = bold;
    }

    @Override
    public boolean isItalic() {
        return mItalic;
    }

    @Override
    public void setItalic(boolean italic) {
        this.mItalic = italic;
    }

    @Override
    public int getFillColor() {
        return mFillColor;
    }

    @Override
    public void setFillColor(int fillColor) {
        this.mFillColor = fillColor;
    }

    @Override
    public double getCharSpace() {
        return mCharSpace;
    }

    @Override
    public void setCharSpace(double charSpace) {
        this.mCharSpace = charSpace;
    }

    @Override
    public double getLineSpace() {
        return mLineSpace;
    }

    @Override
    public void setLineSpace(double lineSpace) {
        this.mLineSpace = lineSpace;
    }

    @Override
    public int getAlign() {
        return mAlign;
    }

    @Override
    public void setAlign(int align) {
        this.mAlign = align;
    }

    @Override
    public int getTextBackgroundColor() {
        return mTextBackgroundColor;
    }

    @Override
    public void setTextBackgroundColor(int textBackgroundColor) {
        this.mTextBackgroundColor = textBackgroundColor;
    }

    @Override
    public TextBorder getBorder() {
        return mBorder;
    }

    @Override
    public void setBorder(TextBorder border) {
        this.mBorder = border;
    }

    @Override
    public TextShadow getShadow() {
        return mShadow;
    }

    @Override
    public void setShadow(TextShadow shadow) {
        this.mShadow = shadow;
    }

    @Override
    public Size getFixedArea() {
        return mFixedArea;
    }

    @Override
    public void setFixedArea(Size fixedArea) {
        this.mFixedArea = fixedArea;
    }

    public TextClip(int mid) {
        super(mid);
        // Marks the clip as having no fixed length; the copying constructors below do not set this
        // flag themselves and keep what the Clip copy constructors give.
        infiniteLength = true;
    }

    public TextClip(int mid, String path) {
        super(mid, path);
        infiniteLength = true;
    }

    /**
     * Takes a new mid but the text state of other, copied through copyTextState.
     */
    public TextClip(int mid, TextClip other) {
        super(mid, other);
        copyTextState(other);
    }

    private TextClip(TextClip other) {
        super(other);
        copyTextState(other);
    }

    private void copyTextState(TextClip o) {
        progressText = o.progressText;
        coverPath = o.coverPath;
        mTextStylePath = o.mTextStylePath;
        mText = o.mText;
        // Each nested object that is present is replaced by its own copy(), so the new clip does
        // not hold the source clip's size, border, shadow or fixed-area instances; a null stays
        // null.
        mSize = o.mSize == null ? null : o.mSize.copy();
        mFontName = o.mFontName;
        mInRation = o.mInRation;
        mOutRation = o.mOutRation;
        mTextSize = o.mTextSize;
        mBold = o.mBold;
        mItalic = o.mItalic;
        mFillColor = o.mFillColor;
        mCharSpace = o.mCharSpace;
        mLineSpace = o.mLineSpace;
        mAlign = o.mAlign;
        mTextBackgroundColor = o.mTextBackgroundColor;
        mBorder = o.mBorder == null ? null : o.mBorder.copy();
        mShadow = o.mShadow == null ? null : o.mShadow.copy();
        mFixedArea = o.mFixedArea == null ? null : o.mFixedArea.copy();
        // Copied here even though the field is declared after copy(), so the check flag carries
        // over on every copy path.
        isCheckTextSize = o.isCheckTextSize;
    }

    @Override
    public TextClip copy() {
        // Unlike the public (mid, other) constructor, this takes no new mid and leaves the base
        // state to Clip(other).
        return new TextClip(this);
    }
    protected boolean isCheckTextSize;

    public boolean getIsCheckTextSize() {
        return isCheckTextSize;
    }

    public void setIsCheckTextSize(boolean check) {
        isCheckTextSize = check;
    }
}
