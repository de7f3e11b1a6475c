/*
 * Wraps one inner encode controller and can swap it mid-session from mode 1 to mode 2 when it
 * fails with a fallback-capable error. onControllerFailed only marks the shift. The next prepare,
 * the next audio frame, or a video frame arriving while the controller is not ready triggers
 * restartController. That method deletes the partly written output and prepares a fresh controller
 * with the same parameters. After the swap, frames timed after the recorded error point are
 * dropped until an earlier frame clears the mark. Inner callbacks are re-posted through
 * mainHandler so outer listeners hear them on that handler's thread, with this wrapper as the
 * source. Controller swaps and lifecycle calls synchronize on lock.
 */
package app.codec2;

import android.content.Context;
import android.os.Build;

import com.cydelor.codecsdk.base.param.EncodeParam;
import com.cydelor.common.utils.FileUtil;

import media.codec.BaseLayer;
import errors.DecodeError2;
import errors.DecodeEvents;
import errors.ErrorCodes;
import frame.buffer.Frame;
import app.log2.Logger;

/**
 * Description: 自适应的编码控制器
 */
public class EncodeControllerAuto extends BaseLayer implements BaseLayer.EncodeResultListener, BaseLayer.EncodeEventListener {

    public BaseLayer controller;

    /**
     * Pts of the failed controller at the moment of the shift; onProgress uses it to rescale the
     * new controller's progress, and it stays -1 until a shift happens.
     */
    public long startPts = -1;
    /**
     * -1000 * 1000 is the "no error point" marker, -1,000,000, shared by the three pts fields and
     * compared in start, stop, checkDirtyFrame and feedFrame.
     */
    public volatile long lastVideoPts = -1000 * 1000;
    public volatile long audioErrorPts = -1000 * 1000;
    public volatile long videoErrorPts = -1000 * 1000;
    /**
     * Set by onControllerFailed and cleared at the end of restartController; read from the feeding
     * thread without the lock, hence volatile.
     */
    public volatile boolean shiftPending;

    /**
     * Used only as a monitor object for synchronized blocks guarding the controller reference.
     */
    public final byte[] lock = new byte[1];

    public EncodeControllerAuto(Context context, int mode) {
        super(context);
        this.mode = mode;
        // Below API 23 the requested mode is ignored and mode 2 is used, so the hardware-failure
        // shift in onControllerFailed cannot trigger.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            this.mode = 2;
        }
        controller = createController();
    }

    @Override
    public void prepare(EncodeParam param) {
        Logger.info("EncodeControllerAuto", "prepare: " + param.savePath);
        if (controller != null) {
            controller.prepare(param);
            // A shift marked before prepare is completed right away, so the new controller is
            // prepared with the parameters just given.
            if (shiftPending) {
                restartController();
            }
        }
    }

    @Override
    public void start() {
        synchronized (lock) {
            if (stopped) {
                return;
            }
            if (controller != null && videoErrorPts == -1000000) {
                controller.start();
            }
        }
    }

    @Override
    public void stop() {
        synchronized (lock) {
            if (stopped) {
                return;
            }
            if (controller != null && audioErrorPts == -1000000) {
                controller.stop();
            }
        }
    }

    /**
     * Both listeners point back at this wrapper, which is how inner results and events reach the
     * forwarding methods below.
     */
    public final BaseLayer createController() {
        BaseLayer controller = CodecFactory.createEncodeController(appContext, mode);
        controller.setResultListener(this);
        controller.setEventListener(this);
        return controller;
    }

    /**
     * 检查是否为切换编码器后需要丢弃的脏帧
     */
    public final boolean checkDirtyFrame(Frame frame, long errorPts) {
        // A frame is dirty only while an error point is set for its type and its pts lies after
        // that point. For example, with videoErrorPts 5000, a video frame at 5040 is dropped,
        // while one at 4980 passes and resets the video marker, so later frames are no longer
        // checked.
        if (errorPts == -1000 * 1000) {
            return false;
        }
        if (frame.getTimestamp() > errorPts) {
            Logger.warn("EncodeControllerAuto", "<shift> dirty frame, type: " + frame.getType() +
                    ", pts: " + frame.getTimestamp() + ", errorPts: " + errorPts);
            return true;
        }
        if (frame.getType() == Frame.TYPE_AUDIO) {
            audioErrorPts = -1000 * 1000;
        } else if (frame.getType() == Frame.TYPE_VIDEO) {
            videoErrorPts = -1000 * 1000;
        }
        return false;
    }

    @Override
    public void onError(BaseLayer controller, DecodeError2 error) {
        if (eventListener != null) {
            eventListener.onError(this, error);
        }
    }

    public final void postOnStart() {
        // Each callback is re-posted through mainHandler and not called inline, so listeners never
        // run on the inner controller's thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyStart();
            }
        });
    }

    public final void postOnResult(final DecodeError2 error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (resultListener != null) {
                    resultListener.onControllerFailed(EncodeControllerAuto.this, error);
                }
            }
        });
    }

    public final void postOnError(final DecodeError2 error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (eventListener != null) {
                    eventListener.onError(EncodeControllerAuto.this, error);
                }
            }
        });
    }

    public final void postOnFinish() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyFinish();
            }
        });
    }

    public final void postOnProgress(long pts) {
        // Progress below 1, including 0 or negative values, is reported as 1.
        final long progress = Math.max(1, pts);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyProgress(progress);
            }
        });
    }

    @Override
    public void onStart(BaseLayer controller) {
        postOnStart();
    }

    public final void postOnStop() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyStop();
            }
        });
    }

    /**
     * Order matters. The parameters are read before destroy, and the result listener is detached
     * so the old controller cannot report again. The output file is deleted before the new
     * controller, now built with mode 2, is prepared to write to the same savePath.
     */
    public final void restartController() {
        synchronized (lock) {
            encodeParam = controller.getEncodeParam();
            controller.resume();
            controller.destroy();
            controller.setResultListener(null);
            //重新创建controller前，先删除已写入的视频文件
            FileUtil.deleteFile(encodeParam.savePath);
            controller = createController();
            controller.prepare(encodeParam);
            shiftPending = false;
        }
    }

    @Override
    public void onControllerFailed(BaseLayer controller, final DecodeError2 error) {
        // Only mode 1 with a fallback-capable code shifts, setting the mode to 2, saving the
        // failed pts and the last video pts, and emitting ENCODER_SHIFTED as an error event. Any
        // other failure, including one in mode 3, is passed on as a controller failure result.
        boolean fallbackAble = ErrorCodes.canFallback(error.code);
        //硬编失败且可回退时，标记切换到FFmpeg编码
        if (mode == 1 && fallbackAble) {
            synchronized (lock) {
                shiftPending = true;
                mode = 2;
                startPts = controller.getPts();
                videoErrorPts = lastVideoPts;
            }
            postOnError(DecodeEvents.ENCODER_SHIFTED);
        } else {
            postOnResult(error);
        }
    }

    @Override
    public void onProgress(BaseLayer controller, long pts) {
        long timeEstimate = 1000;
        // After a shift, early progress from the new controller is squeezed into the range from
        // startPts to startPts+1000. With startPts 3000, a pts of 500 becomes 3000 + 500*1000/4000
        // = 3125, 3999 becomes 3999, and 4000 or more is left as is.
        if (startPts > 0) {
            if (pts < startPts + timeEstimate) {
                pts = startPts + pts * timeEstimate / (startPts + timeEstimate);
            }
        }
        postOnProgress(pts);
    }

    @Override
    public void onFinish(BaseLayer controller) {
        postOnFinish();
    }

    @Override
    public void onStop(BaseLayer controller) {
        postOnStop();
    }

    @Override
    public boolean feedFrame(Frame frame) {
        boolean shiftCondition = false;
        long errorPts = -1000 * 1000;
        // An audio frame triggers the pending shift at once, while a video frame triggers it only
        // when the controller is not ready. Only video frames update lastVideoPts, which becomes
        // the error point at the next shift.
        if (frame.getType() == Frame.TYPE_AUDIO) {
            frame.getTimestamp();
            shiftCondition = shiftPending;
            errorPts = audioErrorPts;
        } else if (frame.getType() == Frame.TYPE_VIDEO) {
            lastVideoPts = frame.getTimestamp();
            shiftCondition = shiftPending && !isReady();
            errorPts = videoErrorPts;
        }

        // The frame that triggers the restart is not passed to any controller, and false is
        // returned for it.
        if (shiftCondition) {
            Logger.warn("EncodeControllerAuto", "<shift>, frame type: " + frame.getType());
            restartController();
            return false;
        }
        // The controller is read under the lock but fed outside it: feedFrame can block on a full
        // input queue, and resume or destroy must not wait for that.
        BaseLayer current;
        synchronized (lock) {
            current = controller;
        }
        if (!checkDirtyFrame(frame, errorPts) && current != null) {
            current.feedFrame(frame);
        }
        return true;
    }

    @Override
    public void cancel() {
        synchronized (lock) {
            if (stopped) {
                return;
            }
            if (controller != null) {
                Logger.debug("EncodeControllerAuto", "video muxer cancel ");
                controller.cancel();
            }
        }
    }

    @Override
    public void destroy() {
        synchronized (lock) {
            if (controller != null) {
                Logger.debug("EncodeControllerAuto", "destroy");
                controller.destroy();
                controller = null;
            }
        }
    }

    @Override
    public int getMode() {
        return mode;
    }

    @Override
    public void pause() {
        if (controller != null) {
            controller.pause();
        }
    }

    @Override
    public void resume() {
        synchronized (lock) {
            if (controller != null) {
                controller.resume();
            }
        }
    }

    @Override
    public boolean isReady() {
        synchronized (lock) {
            if (controller != null) {
                return controller.isReady();
            } else {
                return false;
            }
        }
    }

}
