/*
 * A static FAQ page shown from its layout; updateData ignores its argument, so nothing is ever
 * refreshed.
 */
package app.tutorial;

import com.soldaza.R;

import app.ui.base2.FragmentHolder;

public class TutorialFaqFragment extends FragmentHolder {


    public TutorialFaqFragment() {
        super(R.layout.fragment_tutorial_faq);
    }

    @Override
    public void updateData(Object o) {

    }
}
