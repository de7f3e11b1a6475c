// Stand-in for the cydelor segmentation editing view (a native GL renderer): a plain view.
package com.cydelor.facesegment;

import android.content.Context;
import android.util.AttributeSet;

public class SpliteView extends FaceSegmentView {

    public SpliteView(Context context) {
        super(context);
    }

    public SpliteView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
