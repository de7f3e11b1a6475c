/*
 * Callbacks to show font items, refresh one by key, and select one by name.
 */
package app.text.font;

import java.util.ArrayList;

import app.ui.base2.BaseView;

public interface TrackMaterialView extends BaseView {
    void showMaterials(ArrayList<FontItem> arrayList);

    void onItemKeyChanged(String key);

    void onMaterialSelected(String nleName);
}
