// Stand-in for the slide player SDK's older preview view: a plain View that the player listeners name.
package com.cydelor.slideplayersdk.view;

import android.content.Context;
import android.view.View;

public class SPSlideViewOld extends View {
    public SPSlideViewOld(Context context) {
        super(context);
    }
}
