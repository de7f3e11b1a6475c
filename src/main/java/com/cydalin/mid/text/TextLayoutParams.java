package com.cydalin.mid.text;

/**
 * Where a text is laid out in its box: size of the box and the text inside it.
 */
public class TextLayoutParams {
    public float boxWidth;
    public float boxHeight;
    public float textWidth;
    public float textHeight;
    public int lineCount;
}
