/*
 * Binds GifDrawableInit's type parameter to this class; self() returns this same instance.
 */
package app.gif2;

public class GifDrawableBuilder extends pl.droidsonroids.gif.GifDrawableInit<GifDrawableBuilder> {


    @Override
    public GifDrawableBuilder self() {
        return this;
    }
}
