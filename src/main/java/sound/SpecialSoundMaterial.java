package sound;

/**
 * Marks a resource of this kind (download tracking tells the kinds apart).
 */
public interface SpecialSoundMaterial {
}
