package ui.motion;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintAttribute;

import java.util.HashMap;
import java.util.HashSet;

public abstract class CustomKeyFrame {
  /**
   * Stands for "not set" in framePosition.
   */
  public static int UNSET_VALUE = -1;

  public HashMap<String, ConstraintAttribute> customAttributes;

  public int framePosition = UNSET_VALUE;
  public String targetPattern = null;

  /**
   * Needs a full-string regex match; a null pattern or name never matches.
   */
  public boolean matchesTarget(String name) {
    if (targetPattern == null || name == null) {
      return false;
    }

    return name.matches(targetPattern);
  }

  /**
   * @param attrs Attributes describing this view
   */
  public abstract void loadFromAttributes(Context context, AttributeSet attrs);

  /**
   * Adds the names of the values being manipulated by this key frame to the list.
   */
  public abstract void addAttributeNames(HashSet<String> names);

  /**
   * Adds the key frame values to the view state for the view being manipulated.
   */
  public abstract void addAttributes(HashMap<String, CustomAttributeValue> sSpatialMapping);

  /**
   * This implementation does nothing.
   */
  public void setCustomIds(HashMap<String, Integer> map) {
  }

  /**
   * Takes framePosition's value when the object is built, so it does not follow later changes to
   * framePosition.
   */
  public int lastFramePosition = framePosition;
}
