package app.gif;

public class SoundMaterial {
}
