package app.audio;

public class AudioModule {
}
