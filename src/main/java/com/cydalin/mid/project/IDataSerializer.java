package com.cydalin.mid.project;

import org.json.JSONObject;

/**
 * A value that writes itself into and reads itself back from the project JSON.
 */
public interface IDataSerializer {
    JSONObject toSerializer();

    void deSerializer(JSONObject json);
}
