/*
 * Copies the video and audio tracks of a media source into an MPEG-4 file on one background
 * thread, so tasks passed to transcode run one after another in the order they were submitted.
 * Each task's Future stays in tasks under its id until run finishes, which is what lets cancelTask
 * and release interrupt it. run calls the callback with onStarted, then with onProgress as samples
 * are written, and ends with onCompleted, onCancelled or onError.
 */
package app.transcode;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.net.Uri;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import media.track.TrackInfo2;

/**
 * Writes a media file's video and audio tracks into an MP4 at outPath, one task at a time on a
 * background thread, reporting to the task's callback. The tracks are copied sample by sample;
 * the target formats are recorded on the track infos.
 */
public class Transcoder {
    public final Context context;
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Map<String, Future<?>> tasks = new ConcurrentHashMap<>();

    public Transcoder(Context context) {
        // Only the application context is kept, so a task that outlives an activity does not hold
        // on to that activity.
        this.context = context.getApplicationContext();
    }

    /**
     * A granularity of 100 means progress is reported in whole percent.
     */
    public void transcode(String taskId, Uri source, String outPath, MediaFormat videoFormat, MediaFormat audioFormat, TranscodeCallback callback) {
        transcode(taskId, source, outPath, videoFormat, audioFormat, callback, 100, null);
    }

    /**
     * granularity: how many progress reports a task gives at most; options: none are taken yet (null).
     */
    public void transcode(String taskId, Uri source, String outPath, MediaFormat videoFormat, MediaFormat audioFormat,
                          TranscodeCallback callback, int granularity, Object options) {
        // Math.max turns a granularity of 0 or less into 1, so the step maths never divides by
        // zero and only 0 and 1 are reported.
        tasks.put(taskId, executor.submit(() -> run(taskId, source, outPath, videoFormat, audioFormat, callback, Math.max(1, granularity))));
    }

    private void run(String taskId, Uri source, String outPath, MediaFormat videoFormat, MediaFormat audioFormat, TranscodeCallback callback, int granularity) {
        List<TrackInfo2> tracks = new ArrayList<>();
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            callback.onStarted(taskId);
            // A "file" Uri goes to the extractor as its path, and other schemes such as content
            // are resolved through the context.
            if ("file".equals(source.getScheme())) {
                extractor.setDataSource(source.getPath());
            } else if (source.getScheme() == null) {
                // A plain file path parsed as a Uri: its text is the path ('#', '?' and '%' included).
                extractor.setDataSource(source.toString());
            } else {
                extractor.setDataSource(context, source, null);
            }
            muxer = new MediaMuxer(outPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // Maps each extractor track index to its muxer track, with -1 for tracks that are
            // neither video nor audio and are not selected.
            int[] outTracks = new int[extractor.getTrackCount()];
            // Starts at 1 so the progress division never divides by zero when no track declares a
            // duration.
            long durationUs = 1;
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                outTracks[i] = -1;
                if (mime == null || !(mime.startsWith("video/") || mime.startsWith("audio/"))) {
                    continue;
                }
                extractor.selectTrack(i);
                outTracks[i] = muxer.addTrack(format);
                if (format.containsKey(MediaFormat.KEY_DURATION)) {
                    durationUs = Math.max(durationUs, format.getLong(MediaFormat.KEY_DURATION));
                }
                TrackInfo2 info = new TrackInfo2();
                info.setMimeType(mime);
                info.setFormat(format);
                // The chosen output format is only recorded on the info; the samples are still
                // written as they were read.
                info.setOutputFormat(mime.startsWith("video/") ? videoFormat : audioFormat);
                tracks.add(info);
            }
            // MediaMuxer takes no new tracks after start, so every addTrack call has to come
            // first.
            muxer.start();
            ByteBuffer buffer = ByteBuffer.allocate(1024 * 1024);
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            int lastStep = -1;
            while (true) {
                // cancelTask and release interrupt this thread, and the check runs once per
                // sample; on cancel, stop and onCompleted are skipped.
                if (Thread.currentThread().isInterrupted()) {
                    callback.onCancelled(taskId, tracks);
                    return;
                }
                int size = extractor.readSampleData(buffer, 0);
                if (size < 0) {
                    break;
                }
                int track = outTracks[extractor.getSampleTrackIndex()];
                if (track >= 0) {
                    bufferInfo.set(0, size, extractor.getSampleTime(), extractor.getSampleFlags());
                    muxer.writeSampleData(track, buffer, bufferInfo);
                    // Example: a sample at 2.5 s of a 10 s source with granularity 100 gives
                    // progress 0.25 and step 25, which is reported as 0.25. A step is reported
                    // only when it is higher than the last one reported.
                    float progress = Math.min(1f, extractor.getSampleTime() / (float) durationUs);
                    int step = (int) (progress * granularity);
                    if (step > lastStep) {
                        lastStep = step;
                        callback.onProgress(taskId, step / (float) granularity);
                    }
                }
                extractor.advance();
            }
            muxer.stop();
            callback.onCompleted(taskId, tracks);
        } catch (Exception e) {
            callback.onError(taskId, e, tracks);
        } finally {
            extractor.release();
            if (muxer != null) {
                try {
                    muxer.release();
                } catch (RuntimeException ignored) {
                    // a muxer that never started cannot be released cleanly
                }
            }
            // Whatever the outcome, the entry is removed, so tasks only holds queued or running
            // work.
            tasks.remove(taskId);
        }
    }

    public void cancelTask(String taskId) {
        // A task cancelled before it starts never runs and gets no callback at all, while a
        // running task reports onCancelled at its next sample.
        Future<?> task = tasks.remove(taskId);
        if (task != null) {
            task.cancel(true);
        }
    }

    public void release() {
        for (Future<?> task : tasks.values()) {
            task.cancel(true);
        }
        tasks.clear();
        // After this the executor rejects new transcode calls.
        executor.shutdownNow();
    }
}
