/*
 * Single-method callback interface that hands an EditErrorState to whoever implements it.
 */
package melleza.cache;

import com.calnonex.component.melleza.param.EditErrorState;

public interface EditErrorListener {
    void onError(EditErrorState state);
}
