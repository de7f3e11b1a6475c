package app.resource4;

import app.resource6.ResourceHolder;

/**
 * A resource of the style kind (progress bar and canvas styles) in the sample groups.
 */
public interface StyleResource extends ResourceHolder {
}
