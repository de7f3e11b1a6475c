/*
 * Static helpers that wrap primitive boolean, float, int and long values into boxed wrapper
 * objects for callers that need references.
 */
package app.coroutines;

public final class BoxingKt {
  public BoxingKt() {
  }

  public static final Boolean boxBoolean(boolean value) {
    return value;
  }

  public static final Float boxFloat(float value) {
    return new Float(value);
  }

  public static final Integer boxInt(int value) {
    return new Integer(value);
  }

  public static final Long boxLong(long value) {
    return new Long(value);
  }
}
