package material;

import resource.model.ResourceInfo;

/**
 * Holds one local resource; the Pixabay search (ResourceLoader) matches its hits against the
 * resources these hold.
 */
public interface ResourceHolder {
    ResourceInfo getResource();
}
