package events;

import org.json.JSONException;
import org.json.JSONObject;

/** One log event: its fields as JSON, the kind under "type" (such as "error" or "render_error"). */
public class LogEvent {
    private final JSONObject json;

    public LogEvent(JSONObject json) {
        this.json = json == null ? new JSONObject() : json;
    }

    public LogEvent(String type) {
        this(new JSONObject());
        try {
            json.put("type", type);
        } catch (JSONException ignored) {
        }
    }

    public String getType() {
        return json.optString("type", null);
    }

    public JSONObject toJson() {
        return json;
    }
}
