package com.soldaza.phone.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

/**
 * The thumbnail view of resource list cells (filters, canvas and progress styles); the images come
 * from resources, local assets or Glide loads.
 */
public class AssetsImageView extends AppCompatImageView {

    public AssetsImageView(Context context) {
        super(context);
    }

    public AssetsImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AssetsImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
