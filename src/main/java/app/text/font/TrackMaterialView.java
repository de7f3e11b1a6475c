package app.text.font;

import java.util.ArrayList;

import mvp.BaseView;

/**
 * Callbacks the presenter uses to push font materials and their selection to the screen.
 */
public interface TrackMaterialView extends BaseView {
    void showMaterials(ArrayList<FontItem> arrayList);

    void onItemKeyChanged(String key);

    void onMaterialSelected(String nleName);
}
