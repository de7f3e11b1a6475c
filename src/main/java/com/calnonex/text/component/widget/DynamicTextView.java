package com.calnonex.text.component.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.calnonex.component.base.component.static_edit.CellTypeEnum;
import com.calnonex.component.base.component.text.IDynamicTextView;

/**
 * The view of one dynamic text layer of a static layout: shows the layer's text and carries its
 * layer id; its cell type is DYTEXT.
 */
public class DynamicTextView extends AppCompatTextView implements IDynamicTextView {
    private String layerId;

    public DynamicTextView(Context context) {
        this(context, (AttributeSet) null);
    }

    public DynamicTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicTextView(Context context, String layerId) {
        this(context, (AttributeSet) null);
        this.layerId = layerId;
    }

    @Nullable
    @Override
    public String getLayerId() {
        return layerId;
    }

    public void setLayerId(String layerId) {
        this.layerId = layerId;
    }

    @Override
    public int getViewType() {
        return CellTypeEnum.DYTEXT.getViewType();
    }
}
