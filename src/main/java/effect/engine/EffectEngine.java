/*
 * Contract for an effect engine covering init, seek, landmark updates and release.
 */
package effect.engine;

/**
 * base effect engine interface
 */
public interface EffectEngine {

    void init();

    void seek(long pos);

    void updateLandmarks(float[] landmarks, int boxCount);

    void release();
}
