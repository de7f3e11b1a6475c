package media;

/**
 * AAC format helpers.
 */
public final class AudioFormatUtils {
    private static final int[] SAMPLE_RATES = {
            96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};

    /**
     * The two-byte AudioSpecificConfig (csd-0) of an AAC stream. profile is the ADTS profile, the
     * object type minus one (1 is AAC LC).
     */
    public static byte[] buildCodecSpecificData(int profile, int sampleRate, int channels) {
        int objectType = profile + 1;
        int freqIndex = 4;
        for (int i = 0; i < SAMPLE_RATES.length; i++) {
            if (SAMPLE_RATES[i] == sampleRate) {
                freqIndex = i;
                break;
            }
        }
        byte[] csd = new byte[2];
        csd[0] = (byte) ((objectType << 3) | (freqIndex >> 1));
        csd[1] = (byte) (((freqIndex & 0x01) << 7) | (channels << 3));
        return csd;
    }

    private AudioFormatUtils() {
    }
}
