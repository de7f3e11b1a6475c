package app.audio.impl;

public class AudioModuleImpl {
}
