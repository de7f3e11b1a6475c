package sound;

public class SpecialSoundMaterial {
}
