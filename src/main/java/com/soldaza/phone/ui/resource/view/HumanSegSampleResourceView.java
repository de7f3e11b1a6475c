package com.soldaza.phone.ui.resource.view;

import com.soldaza.phone.ui.resource.bean.MediaResourceInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The picker's sample materials (human segmentation and Pixabay items): what a click on one reports.
 */
public final class HumanSegSampleResourceView {
    private HumanSegSampleResourceView() {
    }

    /**
     * The tracking properties of a clicked sample: its place in the list, id, name and kind
     * (type 16 a sample clip, 256 a Pixabay image).
     */
    public static JSONObject buildMaterialTrackJson(MediaResourceInfo info, int position) {
        JSONObject json = new JSONObject();
        try {
            json.put("material_element_loc", String.valueOf(position));
            json.put("element_unique_id", info.id);
            json.put("material_unique_id", info.id);
            json.put("material_name", info.name);
            json.put("material_type", info.type == 256 ? "pixabel" : "sample");
            json.put("is_pro_material", "0");
        } catch (JSONException e) {
            // the keys are fixed strings: put only fails for non-finite numbers
        }
        return json;
    }
}
