package app.gif2;

public class GifDrawableBuilder extends pl.droidsonroids.gif.c_2<GifDrawableBuilder> {


    /**
     * Returns this so that chained builder calls keep the GifDrawableBuilder type.
     */
    @Override
    public GifDrawableBuilder c() {
        return this;
    }
}
