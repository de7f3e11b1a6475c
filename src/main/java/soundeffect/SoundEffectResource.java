package soundeffect;

public class SoundEffectResource {
}
