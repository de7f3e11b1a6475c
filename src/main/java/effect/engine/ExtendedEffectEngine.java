/*
 * Extends the effect engine contract with a landmark update for a single index.
 */
package effect.engine;

public interface ExtendedEffectEngine extends EffectEngine {

    void updateAt(int index, float[] landmarks);
}
