// Stand-in for the native SoX effects (libsox): mono to stereo is done here; reverb and delay pass the samples through unchanged.
package com.cydelor.voice.soundutil;

public final class AudioEffect {

    public static void initdelay() {
    }

    public static void releaseSox() {
    }

    /** Each mono sample written to both channels. */
    public static short[] mono2stero(short[] mono) {
        short[] out = new short[mono.length * 2];
        for (int i = 0; i < mono.length; i++) {
            out[2 * i] = mono[i];
            out[2 * i + 1] = mono[i];
        }
        return out;
    }

    public static short[] reverb(short[] samples, String[] params) {
        return samples;
    }

    public static short[] delay(short[] samples, String[] params) {
        return samples;
    }

    private AudioEffect() {
    }
}
