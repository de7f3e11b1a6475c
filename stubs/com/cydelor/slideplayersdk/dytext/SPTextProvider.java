// Stand-in for the slide player SDK's dynamic-text renderer: draws a text line into a bitmap with the platform's Paint.
package com.cydelor.slideplayersdk.dytext;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public class SPTextProvider {
    public final Context appContext;

    public SPTextProvider(Context context) {
        this.appContext = context.getApplicationContext();
    }

    public Bitmap drawText(String text, float textSize, int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        paint.setColor(color);
        int w = Math.max(1, (int) Math.ceil(paint.measureText(text)));
        Paint.FontMetrics fm = paint.getFontMetrics();
        int h = Math.max(1, (int) Math.ceil(fm.descent - fm.ascent));
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawText(text, 0, -fm.ascent, paint);
        return bitmap;
    }
}
