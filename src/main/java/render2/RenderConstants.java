/*
 * An empty class that declares no constants or methods.
 */
package render2;

public class RenderConstants {
}
