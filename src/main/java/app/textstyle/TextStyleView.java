/*
 * Screen contract: showItems replaces the whole list, and notifyItemChanged refreshes one row.
 */
package app.textstyle;

import app.ui.base2.BaseView;

import java.util.ArrayList;

public interface TextStyleView extends BaseView {
    void showItems(ArrayList<TextStyleItem> items);

    void notifyItemChanged(int pos);
}
