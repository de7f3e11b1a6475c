package app.media;

import android.graphics.Bitmap;
import android.graphics.RectF;

/**
 * Media configuration.
 */
public class MediaConfig {
    /** Output format name. */
    public String format = null;
    /** Quality level. */
    public int quality = 3;
    /** Target output file path. */
    public String outputPath;
    /** Source file path. */
    public String sourcePath;
    /** Trim start time in milliseconds. */
    public long startTimeMs;
    /** Trim end time in milliseconds. */
    public long endTimeMs;
    /** Video configuration. */
    public final VideoConfig videoConfig =new VideoConfig();
    /** Audio configuration. */
    public final AudioConfig audioConfig = new AudioConfig();



    /** Audio configuration. */
    public static final class AudioConfig {
        /** Sample rate in Hz. */
        public int sampleRate;
        /** Number of channels. */
        public int  channels;
        /** Audio bitrate in bits per second. */
        public int bitrate=128000;


        public final void copyFrom(AudioConfig config) {
            this.sampleRate = config.sampleRate;
            this.channels = config.channels;
            this.bitrate = config.bitrate;
        }

        @Override
        public String toString() {
            return "Audio{" +
                    "sampleRate=" + sampleRate +
                    ", channels=" + channels +
                    ", bitrate=" + bitrate +
                    '}';
        }
    }

    /** Video configuration. */
    public static final class VideoConfig {
        /** Frame width in pixels. */
        public int width;
        /** Frame height in pixels. */
        public int height;
        /** Frame rate in frames per second. */
        public float frameRate;
        /** Rotation angle. */
        public int rotate=0;

        /** Video bitrate in bits per second. */
        public int bitrate;

        /** Bitrate mode. */
        public int bitRateMode=0;

        /**
         * Crop rectangle in video source coordinates.
         * null means no cropping.
         */
        public RectF cropArea = null;

        /**
         * Overlay bitmap.
         * null means none.
         */
        public Bitmap bitmap= null;

        /**
         * Crop rectangle in preview (screen) coordinate space.
         */
        public RectF previewCropArea = null;

        public final void copyFrom(VideoConfig config) {
            this.width = config.width;
            this.height = config.height;
            this.frameRate = config.frameRate;
            this.rotate = config.rotate;
            this.bitrate = config.bitrate;
            this.bitRateMode = config.bitRateMode;
            if (config.cropArea != null) {
                this.cropArea = new RectF(config.cropArea);
            }
            this.bitmap = config.bitmap;
            if (config.previewCropArea != null) {
                this.previewCropArea = new RectF(config.previewCropArea);
            }
        }

        /**
         * A frame rate of 0 passes. Bitrate and rotation are not checked.
         */
        public final boolean isValid() {
            return width > 0 && height > 0 && frameRate >= 0;
        }

        @Override
        public String toString() {
            return "Video{" +
                    "width=" + width +
                    ", height=" + height +
                    ", frameRate=" + frameRate +
                    ", rotate=" + rotate +
                    ", bitrate=" + bitrate +
                    ", bitRateMode=" + bitRateMode +
                    ", cropArea=" + cropArea +
                    '}';
        }
    }

    /**
     * Creates a deep copy of this MediaConfig.
     * @return A new MediaConfig instance with copied values
     */
    public MediaConfig copy() {
        MediaConfig config = new MediaConfig();
        config.format = this.format;
        config.quality = this.quality;
        config.outputPath = this.outputPath;
        config.sourcePath = this.sourcePath;
        config.startTimeMs = this.startTimeMs;
        config.endTimeMs = this.endTimeMs;
        config.videoConfig.copyFrom(this.videoConfig);
        config.audioConfig.copyFrom(this.audioConfig);
        return config;
    }


}
