// Stand-in for the cydelor face segmentation view (a native GL renderer): the bokeh shapes and listener type its callers name; it draws nothing.
package com.cydelor.facesegment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class FaceSegmentView extends View {

    public enum BokehType {
        DISK,
        TRIANGLE,
        HEART,
        HEXAGONAL
    }

    public interface Listener {
        void onSegmentReady(boolean success);
    }

    public FaceSegmentView(Context context) {
        super(context);
    }

    public FaceSegmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
