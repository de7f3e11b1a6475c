/*
 * Converts 16-bit little-endian PCM between byte arrays and sample arrays, and returns null for
 * null input.
 */
package audio;

/**
 * Converts 16-bit little-endian PCM between byte and sample arrays.
 */
public final class PcmConverter {

    private PcmConverter() {
    }

    public static short[] toShorts(byte[] bytes) {
        if (bytes == null)
            return null;
        // An odd trailing byte is dropped.
        short[] samples = new short[bytes.length / 2];
        for (int i = 0; i < samples.length; i++) {
            // The low byte is masked to stop sign extension, while the shifted high byte carries
            // the sign.
            samples[i] = (short) ((bytes[2 * i] & 0xff) | (bytes[2 * i + 1] << 8));
        }
        return samples;
    }

    public static byte[] toBytes(short[] samples) {
        if (samples == null)
            return null;
        byte[] bytes = new byte[samples.length * 2];
        for (int i = 0; i < samples.length; i++) {
            // Casting keeps only the low 8 bits, which gives the low byte.
            bytes[2 * i] = (byte) samples[i];
            bytes[2 * i + 1] = (byte) (samples[i] >> 8);
        }
        return bytes;
    }
}
