package transition;

/**
 * Marks a resource catalog of this kind (download tracking tells the kinds apart).
 */
public interface TransitionCatalog {
}
