package gif;

import pl.droidsonroids.gif.GifDrawableBuilder;

/**
 * Builds a GifDrawable from a file: new GifDrawableLoader().from(path).build().
 */
public class GifDrawableLoader extends GifDrawableBuilder {
}
