// The Minovik mediation SDK (the project's own mediation): the slot for a native ad's icon.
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
