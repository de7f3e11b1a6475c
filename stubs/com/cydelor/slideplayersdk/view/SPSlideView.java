// Stand-in for the slide player SDK's preview view: a plain View that the player listeners name.
package com.cydelor.slideplayersdk.view;

import android.content.Context;
import android.view.View;

public class SPSlideView extends View {
    public SPSlideView(Context context) {
        super(context);
    }
}
