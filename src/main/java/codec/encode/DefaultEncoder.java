/*
 * A BaseLayer whose only change is setting the inherited mType to 2.
 */
package codec.encode;

import android.content.Context;

import media.codec.BaseLayer;

public final class DefaultEncoder extends BaseLayer {
    public DefaultEncoder(Context appContext) {
        super(appContext);
        mType = 2;
    }

}
