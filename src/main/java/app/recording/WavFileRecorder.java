/*
 * Records audio into a file. setOutput names the file and says whether it gets a WAV header.
 * onPrepared opens the file and reserves header space, onDataAvailable appends each read, and
 * onReleased closes the file and writes the real header over the reserved bytes. Call setOutput
 * before initialize, because the stream is opened during it.
 */
package app.recording;

import android.media.AudioFormat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public final class WavFileRecorder extends AudioRecorder {

    /**
     * 44 zero bytes that reserve room for the header written at release.
     */
    public static final byte[] EMPTY_HEADER = new byte[44];

    public boolean writeHeader;

    public FileOutputStream outputStream;
    public File outputFile;

    @Override
    public void onPrepared() {
        super.onPrepared();
        if (outputFile != null) {
            try {
                // Opening truncates any existing file. If opening or writing the placeholder
                // fails, the stream stays null, so recorded data is dropped and no header is
                // written.
                outputStream = new FileOutputStream(outputFile);
                if (writeHeader) {
                    outputStream.write(EMPTY_HEADER);
                }
            } catch (Exception ignore) {
                outputStream = null;
            }
        }
    }

    @Override
    public void onReleased() {
        super.onReleased();
        if (outputStream != null) {

            try {
                // The stream is closed before the file is reopened for the header, so all appended
                // data is on disk and counted in its length.
                outputStream.close();
            } catch (Exception ignore) {

            }

            if (writeHeader) {

                if (outputFile == null) {
                    return;
                }

                // Everything after the reserved 44 bytes is sample data; e.g. a file of 88244
                // bytes holds 88200 PCM bytes, one second of 44100 Hz 16-bit mono.
                final long pcmLen = outputFile.length() - 44;

                int audioFormat = getAudioFormat();
                int pcmBits = -1;

                switch (audioFormat) {
                    case AudioFormat.ENCODING_PCM_FLOAT:
                        pcmBits = 32;
                        break;
                    case AudioFormat.ENCODING_PCM_16BIT:
                        pcmBits = 16;
                        break;
                    case AudioFormat.ENCODING_PCM_8BIT:
                        pcmBits = 8;
                        break;
                }

                int channelCount = -1;

                switch (getChannelConfig()) {
                    case AudioFormat.CHANNEL_IN_MONO:
                        channelCount = 1;
                        break;
                    case AudioFormat.CHANNEL_IN_STEREO:
                        channelCount = 2;
                        break;
                }

                // An unknown encoding or channel config, or data too long for the header's 32-bit
                // size, leaves the zero placeholder in place.
                if (pcmLen < Integer.MAX_VALUE && pcmBits > 0 && channelCount > 0) {
                    RandomAccessFile raf = null;
                    try {
                        raf = new RandomAccessFile(outputFile, "rw");
                        // Overwrites only the first 44 bytes; the sample data after them is
                        // untouched.
                        raf.seek(0);
                        // Format code 1 marks integer PCM; code 3 marks IEEE float samples.
                        int formatCode = audioFormat == AudioFormat.ENCODING_PCM_FLOAT ? 3 : 1;
                        byte[] header = buildWavHeader(formatCode, channelCount, getSampleRate(), pcmBits, (int) pcmLen);
                        raf.write(header);
                    } catch (Exception ignore) {

                    } finally {
                        if (raf != null) {
                            try {
                                raf.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onDataAvailable(byte[] buffer, int size) {
        super.onDataAvailable(buffer, size);
        if (outputStream != null) {

            try {
                // Writes only the first size bytes, since the rest of the shared buffer may hold
                // stale data.
                outputStream.write(buffer, 0, size);
            } catch (Exception ignore) {

            }

        }
    }

    @Override
    public void onReadError() {
        super.onReadError();
    }

    public File getOutputFile() {
        return outputFile;
    }

    public boolean isWriteHeader() {
        return writeHeader;
    }

    public void setOutput(File outputFile, boolean withHeader) {
        this.outputFile = outputFile;
        this.writeHeader = withHeader;
    }
}
