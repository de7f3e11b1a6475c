/*
 * Interface exposing a single name; ResourceProvider returns and removes objects of this type.
 */
package app.provider;

public interface Named {
    String getName();
}
