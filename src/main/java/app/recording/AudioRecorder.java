/*
 * Captures PCM audio on a background thread and passes each read buffer to overridable hooks.
 * Callers go initialize, startRecording, stopRecording, release. initialize creates the
 * AudioRecord, the buffer and the executor, and startRecording submits recordLoop.
 * recordGeneration acts as a session token: startRecording and release bump it, so a loop from an
 * earlier session stops reading. bytesRecorded counts the bytes delivered in the current session
 * and feeds getDuration. Subclasses consume the data by overriding onPrepared, onDataAvailable,
 * onReleased and the other hooks.
 */
package app.recording;

import app.log.LogDispatcher;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import clipview.AudioClipRenderer;

public class AudioRecorder {

    /**
     * initialize reads these four capture settings, so set them before calling it; an already
     * initialized recorder keeps its AudioRecord.
     */
    public int audioSource = MediaRecorder.AudioSource.MIC;
    public int sampleRate = 44100;
    public int channelConfig = AudioFormat.CHANNEL_IN_MONO;
    public int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * The reading thread writes it under the lock on this, and initialize and release reset it;
     * volatile so getDuration on other threads sees the latest count.
     */
    public volatile long bytesRecorded;

    public AudioRecord audioRecord;
    public Runnable readTask;
    public int bufferSize;
    public byte[] buffer;

    public ExecutorService executor;

    /**
     * startRecording and release increment it; a recordLoop that sees a value other than the one
     * it started with exits.
     */
    private volatile int recordGeneration;
    /**
     * Held for a whole recordLoop, so a loop submitted by a new startRecording waits until the
     * previous loop has left, and two loops never read into the shared buffer at once.
     */
    private final Object loopLock = new Object();


    /**
     * 计算平均音量（16 位小端采样的绝对值平均）
     */
    public final float calculateVolume(byte[] data) {
        float sum = 0;
        if (data == null) {
            return 0;
        }
        synchronized (this) {
            // Reads each byte pair as one little-endian 16-bit value and folds values in the upper
            // half back down, so loud samples of either sign give large magnitudes: bytes
            // 0x10,0x00 give 16, and bytes 0xF0,0xFF give 65520, folded to 15.
            for (int i = 0; i < data.length; i += 2) {
                int value = (data[i] & 0xFF) + ((data[i + 1] & 0xFF) << 8);
                if (value >= 32768) {
                    value = 65535 - value;
                }
                sum += Math.abs(value);
            }
            // Divides by the sample count, which is half the byte count.
            return sum / (data.length / 2);
        }
    }

    /**
     * 获取声道数
     */
    public int getChannelConfig() {
        return channelConfig;
    }


    /**
     * 获取音频格式
     */
    public int getAudioFormat() {
        return audioFormat;
    }

    /**
     * 获取采样率
     */
    public int getSampleRate() {
        return sampleRate;
    }

    /**
     * 获取时长, 毫秒
     */
    public long getDuration() {
        // An unknown encoding throws UnsupportedOperationException, while an unknown channel
        // config falls back to one channel.
        int byteFormat = 1;
        switch (audioFormat) {
            case AudioFormat.ENCODING_PCM_FLOAT:
                byteFormat = 4;
                break;
            case AudioFormat.ENCODING_PCM_16BIT:
                byteFormat = 2;
                break;
            case AudioFormat.ENCODING_PCM_8BIT:
                byteFormat = 1;
                break;
            default:
                throw new UnsupportedOperationException("Not support this format.");
        }

        int channelCount = 1;

        switch (channelConfig) {
            case AudioFormat.CHANNEL_IN_MONO:
                channelCount = 1;
                break;
            case AudioFormat.CHANNEL_IN_STEREO:
                channelCount = 2;
                break;
        }

        // Bytes divided by bytes per second, in ms: 44100 Hz 16-bit mono is 88200 bytes per
        // second, so 176400 recorded bytes give 2000 ms.
        return bytesRecorded * 1000 / (sampleRate * byteFormat * channelCount);
    }

    /**
     * 编码 wav header
     */
    public byte[] buildWavHeader(int audioFormat,
                                 int channelCount,
                                 int sampleRate,
                                 int bitsPerSample,
                                 int pcmLen) {

        // Standard 44-byte RIFF/WAVE header with every multi-byte field little-endian; e.g. 44100
        // Hz, 16-bit mono gives byteRate 88200 and blockAlign 2.
        byte[] buffer = new byte[44];

        int byteRate = sampleRate * (bitsPerSample / 8) * channelCount;
        int blockAlign = channelCount * bitsPerSample / 8;

        // The RIFF size leaves out the 8 bytes of the 'RIFF' tag and the size field itself, so it
        // is pcmLen plus 36.
        int len = pcmLen + buffer.length - 8;

        buffer[0] = 'R'; // RIFF
        buffer[1] = 'I';
        buffer[2] = 'F';
        buffer[3] = 'F';
        buffer[4] = (byte) (len & 0xff);
        buffer[5] = (byte) ((len >> 8) & 0xff);
        buffer[6] = (byte) ((len >> 16) & 0xff);
        buffer[7] = (byte) ((len >>> 24));
        buffer[8] = 'W';//WAVE
        buffer[9] = 'A';
        buffer[10] = 'V';
        buffer[11] = 'E';
        // 'fmt ' chunk

        buffer[12] = 'f'; // 'fmt '
        buffer[13] = 'm';
        buffer[14] = 't';
        buffer[15] = ' ';
        buffer[16] = 16; // 4 bytes: size of 'fmt ' chunk
        buffer[17] = 0;
        buffer[18] = 0;
        buffer[19] = 0;
        // The parameter shadows the field; it holds the WAV format code the caller passes in.
        buffer[20] = (byte) (audioFormat & 0xff);//20
        buffer[21] = (byte) ((audioFormat >> 8) & 0xff);
        buffer[22] = (byte) (channelCount & 0xff);
        buffer[23] = (byte) ((channelCount >> 8) & 0xff);
        buffer[24] = (byte) (sampleRate & 0xff);
        buffer[25] = (byte) ((sampleRate >> 8) & 0xff);
        buffer[26] = (byte) ((sampleRate >> 16) & 0xff);
        buffer[27] = (byte) ((sampleRate >>> 24));
        buffer[28] = (byte) (byteRate & 0xff);
        buffer[29] = (byte) ((byteRate >> 8) & 0xff);
        buffer[30] = (byte) ((byteRate >> 16) & 0xff);//30
        buffer[31] = (byte) ((byteRate >>> 24));
        buffer[32] = (byte) (blockAlign & 0xff);
        buffer[33] = (byte) ((blockAlign >> 8) & 0xff);
        buffer[34] = (byte) (bitsPerSample & 0xff);
        buffer[35] = (byte) ((bitsPerSample >> 8) & 0xff);
        // 'data' chunk

        buffer[36] = 'd';//36
        buffer[37] = 'a';
        buffer[38] = 't';
        buffer[39] = 'a';
        buffer[40] = (byte) (pcmLen & 0xff);
        buffer[41] = (byte) ((pcmLen >> 8) & 0xff);
        buffer[42] = (byte) ((pcmLen >> 16) & 0xff);
        buffer[43] = (byte) ((pcmLen >>> 24));//43

        return buffer;
    }

    public boolean isInitialized() {
        return audioRecord != null && audioRecord.getState() == AudioRecord.STATE_INITIALIZED;
    }

    public boolean isRecording() {
        return audioRecord != null && audioRecord.getState() == AudioRecord.STATE_INITIALIZED && audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING;
    }

    public boolean initialize() {

        // Returns early when already initialized, so onPrepared runs once per initialize/release
        // cycle and the byte count is not reset mid-session.
        if (isInitialized()) {
            return true;
        }

        // The smallest buffer the platform accepts for these settings; zero or a negative error
        // code means the combination is unsupported.
        bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
        if (bufferSize <= 0) {
            return false;
        }

        // Keeps the existing array when the size is unchanged across cycles.
        if (this.buffer == null || this.buffer.length != bufferSize) {
            this.buffer = new byte[bufferSize];
        }

        audioRecord = new AudioRecord(audioSource, sampleRate, channelConfig, audioFormat, bufferSize);
        // A constructed AudioRecord can still fail to initialize; the recorder is then left
        // without one, so isInitialized stays false.
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            bufferSize = 0;
            audioRecord = null;
            return false;
        }

        // The executor and readTask are created once and kept across release, so later sessions
        // reuse the same pool.
        if (executor == null) {
            executor = Executors.newCachedThreadPool();
            readTask = () -> recordLoop();//read task
        }

        bytesRecorded = 0;
        onPrepared();
        return true;
    }

    public void release() {

        // Stops capture first, so the AudioRecord is not released while recording.
        stopRecording();

        if (audioRecord != null) {
            try {
                audioRecord.release();
            } catch (Exception e) {

            }
        }

        audioRecord = null;
        // The generation is bumped under the same lock the loop takes before counting bytes, so
        // bytes from a read in flight are not added after the reset.
        synchronized (this) {
            recordGeneration++;
            bytesRecorded = 0;
        }
        // Runs after the native recorder is gone and the count is reset; WavFileRecorder closes
        // and patches its file here.
        onReleased();
    }

    public boolean startRecording() {

        if (isRecording()) {
            return true;
        }

        // Requires a successful initialize, which also guarantees that executor and readTask
        // exist.
        if (audioRecord == null || audioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) {
            return false;
        }

        // A new token is taken before starting, so a loop left from a previous session sees the
        // change and exits instead of reading into the shared buffer.
        recordGeneration++;
        try {
            audioRecord.startRecording();
        } catch (Exception e) {
            LogDispatcher.debug(AudioClipRenderer.TAG, "start() exception " + e.toString());
            return false;
        }

        onRecordingStarted();

        // The loop runs on the executor and keeps reading until recording stops or the token
        // changes.
        executor.execute(readTask);
        return true;
    }

    public boolean stopRecording() {

        // Only a recorder in the recording state is stopped; otherwise nothing happens and true is
        // returned. false means stop threw and onRecordingStopped was not called.
        if (isRecording()) {
            try {
                audioRecord.stop();
            } catch (Exception e) {
                return false;
            }
            onRecordingStopped();
        }

        return true;
    }

    public final void recordLoop() {
        // Captured before waiting on loopLock, so a loop that was superseded while queued exits at
        // its first check.
        final int generation = recordGeneration;
        synchronized (loopLock) {
            int result = 0;
            while (isRecording() && generation == recordGeneration) {
                result = -1;
                try {
                    // A thrown exception leaves result at -1, and the loop then treats it as a
                    // read error.
                    result = audioRecord.read(buffer, 0, bufferSize);
                } catch (Exception ignore) {
                }

                if (result >= 0) {
                    float volume = calculateVolume(buffer);
                    // Rechecks the token under the lock shared with release, so bytes read after a
                    // release or restart are neither counted nor delivered.
                    synchronized (this) {
                        if (generation != recordGeneration) {
                            break;
                        }
                        bytesRecorded += result;
                    }
                    // Receivers get the shared buffer, valid only for its first result bytes and
                    // only until the next read overwrites it.
                    onDataAvailable(buffer, result);
                } else {
                    // A failed read does not end the loop; reading goes on while still recording.
                    onReadError();
                }
            }
        }
    }

    /**
     * Empty hooks for subclasses: onPrepared, onRecordingStarted, onRecordingStopped and
     * onReleased run on the calling thread, while onDataAvailable and onReadError run on the
     * executor thread.
     */
    public void onPrepared() {

    }

    public void onRecordingStarted() {

    }

    public void onRecordingStopped() {

    }

    public void onReleased() {

    }

    public void onDataAvailable(byte[] buffer, int size) {

    }

    public void onReadError() {

    }

}
