/*
 * Shows one colour swatch with a selection marker: the swatch colour comes from the HSLColorView
 * styled attribute, and setSelected shows or hides the marker instead of changing the swatch.
 */
package com.soldaza.phone.ui.edit.filter.adjust;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.soldaza.R;

import app.sticker3.ResourceUtils;

public class HslColorView extends FrameLayout {

    public View selectView;

    public HslColorView(@NonNull Context context) {
        super(context);
    }

    /**
     * Inflates the item layout into this frame, then reads the colour at index 0 of the
     * HSLColorView styleable, falling back to the hsl_red resource colour when the attribute is
     * missing.
     */
    public final void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        // 加载布局资源
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_hsl_color_item, this);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.HSLColorView, defStyleAttr, 0);
        int hslColor = typedArray.getInt(0, ResourceUtils.getColor(R.color.hsl_red));
        // The colour is already copied into an int, so the array can be returned here before the
        // views are touched.
        typedArray.recycle();
        view.findViewById(R.id.hsl_color).setBackgroundColor(hslColor);
        selectView = view.findViewById(R.id.hsl_color_select);
    }

    @Override
    public void setSelected(boolean selected) {
        // selectView is null for views built with the context-only constructor, because that
        // constructor never runs initView, so selection is then ignored.
        if (selectView != null) {
            selectView.setVisibility(selected ? VISIBLE : INVISIBLE);
        }
    }

    public HslColorView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    public HslColorView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }
}
