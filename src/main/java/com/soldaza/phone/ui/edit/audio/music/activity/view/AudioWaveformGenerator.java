/*
 * Checks a file's RIFF/WAVE preamble and walks its chunks to learn the bit depth from fmt and to
 * find the data chunk. It then splits the samples into mCount equal runs and records each run's
 * largest absolute sample. After each run it reports progress to the optional Callback. A read
 * error is printed, and the peaks gathered before it are returned.
 */
package com.soldaza.phone.ui.edit.audio.music.activity.view;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * The waveform of an audio file: the peak level (0..1) of each of count equal parts. It reads
 * 16-bit PCM WAV files; other files give an empty waveform.
 */
public class AudioWaveformGenerator {
    public interface Callback {
        void onProgress(float progress);
    }

    private final String mPath;
    private final int mCount;
    private Callback mCallback;

    public AudioWaveformGenerator(String path, int count) {
        mPath = path;
        mCount = count;
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public List<Float> getWaveform() {
        List<Float> peaks = new ArrayList<>();
        // No path or no parts: an empty list, and no file is opened.
        if (mPath == null || mCount <= 0) return peaks;
        try (RandomAccessFile f = new RandomAccessFile(mPath, "r")) {
            byte[] header = new byte[12];
            // A short read or any other tag in the 12-byte preamble ends with an empty list.
            if (f.read(header) != 12 || header[0] != 'R' || header[1] != 'I' || header[2] != 'F' || header[3] != 'F'
                    || header[8] != 'W' || header[9] != 'A' || header[10] != 'V' || header[11] != 'E') {
                return peaks;
            }
            // Stays 16 when no fmt chunk comes before the data chunk.
            int bits = 16;
            long dataStart = -1;
            long dataSize = 0;
            byte[] chunk = new byte[8];
            while (f.read(chunk) == 8) {
                ByteBuffer b = ByteBuffer.wrap(chunk).order(ByteOrder.LITTLE_ENDIAN);
                String id = new String(chunk, 0, 4, "US-ASCII");
                // The chunk size is an unsigned 32-bit little-endian value, masked into a long so
                // sizes above 2^31 stay positive.
                long size = b.getInt(4) & 0xFFFFFFFFL;
                if (id.equals("fmt ")) {
                    byte[] fmt = new byte[(int) size];
                    f.readFully(fmt);
                    // Bits per sample sit at offset 14 of the fmt body.
                    bits = ByteBuffer.wrap(fmt).order(ByteOrder.LITTLE_ENDIAN).getShort(14);
                } else if (id.equals("data")) {
                    dataStart = f.getFilePointer();
                    dataSize = size;
                    break;
                } else {
                    // Skips other chunks, plus one pad byte when the size is odd, because RIFF
                    // keeps chunks at even offsets.
                    f.seek(f.getFilePointer() + size + (size & 1));
                }
            }
            if (dataStart < 0 || bits != 16) return peaks;
            // Counts 2-byte samples of all channels together, so each run mixes the channels.
            long samples = dataSize / 2;
            // At least one sample per run; e.g. 1,000,000 samples over 100 parts give 10,000
            // samples, a 20,000-byte buffer.
            long perPart = Math.max(1, samples / mCount);
            f.seek(dataStart);
            byte[] buf = new byte[(int) Math.min(perPart * 2, Integer.MAX_VALUE - 8)];
            // Stops after mCount runs or at the end of the data chunk, so a short file can give
            // fewer peaks than mCount.
            for (int i = 0; i < mCount && f.getFilePointer() < dataStart + dataSize; i++) {
                int n = f.read(buf);
                if (n <= 0) break;
                ByteBuffer b = ByteBuffer.wrap(buf, 0, n).order(ByteOrder.LITTLE_ENDIAN);
                int peak = 0;
                while (b.remaining() >= 2) peak = Math.max(peak, Math.abs((int) b.getShort()));
                // Divides by 32768, the magnitude of the lowest short, so every peak falls within
                // 0..1.
                peaks.add(peak / 32768f);
                // E.g. run 25 of 100 reports 0.25.
                if (mCallback != null) mCallback.onProgress((i + 1f) / mCount);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return peaks;
    }
}
