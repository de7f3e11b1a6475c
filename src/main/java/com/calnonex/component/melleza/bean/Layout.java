package com.calnonex.component.melleza.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A static layout file (layout.json): its layers.
 */
public class Layout {

    public List<Layer> layers = new ArrayList<>();

    public List<Layer> getLayers() {
        if (layers == null) {
            layers = new ArrayList<>();
        }
        return layers;
    }
}
