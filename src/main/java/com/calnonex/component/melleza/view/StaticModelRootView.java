package com.calnonex.component.melleza.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.calnonex.component.base.component.static_edit.IStaticCellView;
import com.calnonex.component.base.component.text.IDynamicTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The root of a static layout: its image cells and dynamic text views. A media added goes into
 * the first empty cell.
 */
public class StaticModelRootView extends FrameLayout {

    private final List<IStaticCellView> modelCells = new ArrayList<>();
    private final List<IDynamicTextView> dyTextViews = new ArrayList<>();

    public StaticModelRootView(Context context) {
        super(context);
    }

    public StaticModelRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public List<IStaticCellView> getModelCells() {
        return modelCells;
    }

    public List<IDynamicTextView> getDyTextViews() {
        return dyTextViews;
    }

    public void addCell(StaticModelCellView cell, LayoutParams params) {
        modelCells.add(cell);
        addView(cell, params);
    }

    public StaticModelCellView findCellView(String layerId) {
        for (IStaticCellView cell : modelCells) {
            if (cell instanceof StaticModelCellView && TextUtils.equals(cell.getLayerId(), layerId)) {
                return (StaticModelCellView) cell;
            }
        }
        return null;
    }

    /** Puts the image at path into the first empty cell; false when every cell is filled or it cannot be read. */
    public boolean addMedia(String path) {
        for (IStaticCellView cell : modelCells) {
            if (cell instanceof StaticModelCellView && !((StaticModelCellView) cell).isViewFilled()) {
                android.graphics.Bitmap bitmap = BitmapFactory.decodeFile(path);
                if (bitmap == null) {
                    return false;
                }
                ((StaticModelCellView) cell).setP2Bitmap(bitmap);
                return true;
            }
        }
        return false;
    }
}
