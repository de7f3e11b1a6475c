package ui.motion;

import androidx.constraintlayout.widget.ConstraintAttribute;

import java.util.ArrayList;
import java.util.List;

/** The values that the key frames give one custom attribute, in frame order. */
public class CustomAttributeValue {

    public final String name;
    public final List<Integer> framePositions = new ArrayList<>();
    public final List<ConstraintAttribute> values = new ArrayList<>();

    public CustomAttributeValue(String name) {
        this.name = name;
    }

    public void setPoint(int framePosition, ConstraintAttribute value) {
        framePositions.add(framePosition);
        values.add(value);
    }
}
