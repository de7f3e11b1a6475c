/*
 * Contract for any object that can supply a display label string.
 */
package app.subscribe;

public interface LabelProvider {

    String getLabel();
}
