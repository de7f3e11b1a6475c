// Stand-in for the Minovik mediation SDK (not served): the slot for a native ad's icon.
package com.minovik.sdk.ad.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class NativeIconView extends RelativeLayout {
    public NativeIconView(Context context) {
        super(context);
    }

    public NativeIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
