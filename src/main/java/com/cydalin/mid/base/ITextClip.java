/*
 * Declares the property contract for a text clip: getter and setter pairs tagged with
 * DiffPropertyAccessor, linked by a shared name string, plus shared constants for text size, line
 * spacing, a progress-text colour and alignment codes. Interface fields are implicitly public
 * static final, so implementations and callers read them as constants. The property names
 * sometimes differ from the method names, so the name attribute is what joins each pair.
 */
package com.cydalin.mid.base;

import com.cydalin.mid.diff.annotation.AccessorType;
import com.cydalin.mid.diff.annotation.DiffBean;
import com.cydalin.mid.diff.annotation.DiffIgnore;
import com.cydalin.mid.diff.annotation.DiffInterface;
import com.cydalin.mid.diff.annotation.DiffPropertyAccessor;
import com.cydalin.mid.text.TextBorder;
import com.cydalin.mid.text.TextShadow;

@DiffBean
@DiffInterface
public interface ITextClip {

    /**
     * Like every field declared in an interface, these are compile-time constants that
     * implementations cannot change.
     */
    int TEXT_SCALE_FACTOR = 100;
    int DEFAULT_LINE_SPACE = 0;
    /**
     * Text sizes are bounded by MIN_TEXT_SIZE 10 and MAX_TEXT_SIZE 1000, and the default
     * NORMAL_TEXT_SIZE of 160 lies inside that range. Nothing here enforces the bounds; callers or
     * implementations must apply them.
     */
    int MAX_TEXT_SIZE = 1000;
    int MIN_TEXT_SIZE = 10;
    int NORMAL_TEXT_SIZE = 160;

    int NORMAL_PROGRESS_TEXT_COLOR = 0xFFA30000;

    /**
     * Three distinct int codes, 0, 1 and 2, one per alignment.
     */
    int ALIGN_LEFT = 0;
    int ALIGN_CENTER = 1;
    int ALIGN_RIGHT = 2;

    /**
     * Progress text and cover path carry DiffIgnore on both halves, as do the "mTextSize"
     * accessors below.
     */
    @DiffIgnore
    @DiffPropertyAccessor(name = "progressText", type = AccessorType.Get)
    String getProgressText();

    @DiffIgnore
    @DiffPropertyAccessor(name = "progressText", type = AccessorType.Set)
    void setProgressText(String progressText);

    @DiffIgnore
    @DiffPropertyAccessor(name = "coverPath", type = AccessorType.Get)
    String getCoverPath();

    @DiffIgnore
    @DiffPropertyAccessor(name = "coverPath", type = AccessorType.Set)
    void setCoverPath(String coverPath);

    /**
     * The style path is the only property in this interface with an explicit index, here 1.
     */
    @DiffPropertyAccessor(name = "mTextStylePath", type = AccessorType.Get, index = 1)
    String getTextStylePath();

    @DiffPropertyAccessor(name = "mTextStylePath", type = AccessorType.Set, index = 1)
    void setTextStylePath(String textStylePath);

    @DiffPropertyAccessor(name = "mText", type = AccessorType.Get)
    String getText();

    @DiffPropertyAccessor(name = "mText", type = AccessorType.Set)
    void setText(String text);

    @DiffPropertyAccessor(name = "mSize", type = AccessorType.Get)
    SizeF getSize();

    @DiffPropertyAccessor(name = "mSize", type = AccessorType.Set)
    void setSize(SizeF size);

    @DiffPropertyAccessor(name = "mFontName", type = AccessorType.Get)
    String getFontName();

    @DiffPropertyAccessor(name = "mFontName", type = AccessorType.Set)
    void setFontName(String fontName);

    /**
     * getInRange and setInRange are tied to the property string "mInRation", not to a name derived
     * from "range".
     */
    @DiffPropertyAccessor(name = "mInRation", type = AccessorType.Get)
    double getInRange();

    @DiffPropertyAccessor(name = "mInRation", type = AccessorType.Set)
    void setInRange(double inRange);

    @DiffPropertyAccessor(name = "mOutRation", type = AccessorType.Get)
    double getOutRange();

    /**
     * The setter is named setOutRang, but it still pairs with getOutRange because both use the
     * name "mOutRation".
     */
    @DiffPropertyAccessor(name = "mOutRation", type = AccessorType.Set)
    void setOutRang(double outRange);

    @DiffIgnore
    @DiffPropertyAccessor(name = "mTextSize", type = AccessorType.Get)
    double getTextSize();

    @DiffIgnore
    @DiffPropertyAccessor(name = "mTextSize", type = AccessorType.Set)
    void setTextSize(double textSize);

    @DiffPropertyAccessor(name = "mBold", type = AccessorType.Get)
    boolean isBold();

    @DiffPropertyAccessor(name = "mBold", type = AccessorType.Set)
    void setBold(boolean bold);

    @DiffPropertyAccessor(name = "mItalic", type = AccessorType.Get)
    boolean isItalic();

    @DiffPropertyAccessor(name = "mItalic", type = AccessorType.Set)
    void setItalic(boolean italic);

    @DiffPropertyAccessor(name = "mFillColor", type = AccessorType.Get)
    int getFillColor();

    @DiffPropertyAccessor(name = "mFillColor", type = AccessorType.Set)
    void setFillColor(int fillColor);

    @DiffPropertyAccessor(name = "mCharSpace", type = AccessorType.Get)
    double getCharSpace();

    @DiffPropertyAccessor(name = "mCharSpace", type = AccessorType.Set)
    void setCharSpace(double charSpace);

    @DiffPropertyAccessor(name = "mLineSpace", type = AccessorType.Get)
    double getLineSpace();

    @DiffPropertyAccessor(name = "mLineSpace", type = AccessorType.Set)
    void setLineSpace(double lineSpace);

    @DiffPropertyAccessor(name = "mAlign", type = AccessorType.Get)
    int getAlign();

    @DiffPropertyAccessor(name = "mAlign", type = AccessorType.Set)
    void setAlign(int align);

    @DiffPropertyAccessor(name = "mTextBackgroundColor", type = AccessorType.Get)
    int getTextBackgroundColor();

    @DiffPropertyAccessor(name = "mTextBackgroundColor", type = AccessorType.Set)
    void setTextBackgroundColor(int textBackgroundColor);

    @DiffPropertyAccessor(name = "mBorder", type = AccessorType.Get)
    TextBorder getBorder();

    @DiffPropertyAccessor(name = "mBorder", type = AccessorType.Set)
    void setBorder(TextBorder border);

    @DiffPropertyAccessor(name = "mShadow", type = AccessorType.Get)
    TextShadow getShadow();

    @DiffPropertyAccessor(name = "mShadow", type = AccessorType.Set)
    void setShadow(TextShadow shadow);

    @DiffPropertyAccessor(name = "mFixedArea", type = AccessorType.Get)
    Size getFixedArea();

    @DiffPropertyAccessor(name = "mFixedArea", type = AccessorType.Set)
    void setFixedArea(Size fixedArea);
}
