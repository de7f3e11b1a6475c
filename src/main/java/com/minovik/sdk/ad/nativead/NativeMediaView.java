// The Minovik mediation SDK (the project's own mediation): the slot for a native ad's image or video.
package com.minovik.sdk.ad.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class NativeMediaView extends RelativeLayout {
    public NativeMediaView(Context context) {
        super(context);
    }

    public NativeMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
