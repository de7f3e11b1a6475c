/*
 * Records textures into a video in one or more segments, through a BZMedia recorder that is built
 * on first use. startRecord stores the path and marks the start state; the next drawFrame
 * configures and starts the recorder, and later frames just push textures. A main-thread handler
 * polls the record time every 50 ms to report progress. The stopped callback, also run on the main
 * thread, adds each successful segment's duration to pausedDuration, so the max-duration check
 * covers all segments until finish clears it.
 */
package video.recorder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.cydelor.bzmedia.BZMedia;
import com.cydelor.bzmedia.bean.VideoSize;
import com.cydelor.bzmedia.recorder.OnRecordPCMListener;
import com.cydelor.bzmedia.recorder.OnRecorderErrorListener;
import com.cydelor.bzmedia.recorder.RecorderItem;
import com.cydelor.bzmedia.recorder.VideoRecorderBase;
import com.cydelor.bzmedia.recorder.VideoRecorderBuild;
import com.cydelor.bzmedia.recorder.VideoTacticsManager;
import com.calnonex.component.base.utils.BZLogUtil;

import app.log2.Logger;
import playback.PlaybackListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

// Mpeg 录制器，包含视频录制和音频录制
public class MpegRecorder implements RecordEngine {


	public static final int DEFAULT_VIDEO_ROTATE = 0;
	private static final String TAG = "MpegRecorderBase";

	/**
	 * Built on demand by drawFrame, and set to null when a start fails or on release.
	 */
	public VideoRecorderBase recorder;
	public RecordListener listener;
	public PlaybackListener textureProcessor;


	/** 当前已经录制的时长	 */
	public long currentDuration = 0;


	/**
	 * Grows only in the stopped callback, and only finish resets it.
	 */
	public long pausedDuration; // 已经录制的时长（暂停后计算）

	public String videoPath = null;// 视频录制的路径


	public List<Long> segmentDurations = new ArrayList<>();


	public Context appContext;
	public int screenWidth, screenHeight;
	public int targetShortSide = 0;
	public OnRecorderErrorListener errorListener;

	public OnRecordPCMListener pcmListener;
	public float recordSpeed = 1.0f;

	/** 最大允許录制时长	 */
	public static long maxRecordDuration = 20 * 1000;


	public int state = STATE_NONE;
	/** 画面旋转角度	 */
	public int videoRotate = DEFAULT_VIDEO_ROTATE;

	/**
	 * RecorderController compares getState with the literals 3 and 4, which match STATE_STOP and
	 * STATE_NONE, so these values must stay as they are.
	 */
	private static final int STATE_NONE = 4;


	public Handler handler;

	public MpegRecorder(Context context) {
		appContext = context.getApplicationContext();



		DisplayMetrics dm = appContext.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;

		handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what == MSG_PROCESS) {
					// Drops any queued duplicate so that only one poll stays pending.
					handler.removeMessages(MSG_PROCESS);
					if (null != recorder) {
						currentDuration = recorder.getRecordTime();
						// 如果超过时间，则不回调了，超过时间自动退出了
						if (null != listener && currentDuration < maxRecordDuration && state == STATE_RECORDING) {
							listener.onProcess(currentDuration);
						}
					}
					// Reschedules itself in every state, so polling runs until removeMessages is
					// called in startRecord, stopRecord or release.
					handler.sendEmptyMessageDelayed(MSG_PROCESS, TIME_DELAY);
				}
				return false;
			}
		});
	}


	@Override
	public void drawFrame(Context context, int textureID, int width, int height, int rate) {
		if (null == recorder) {
			initRecorder();
		}
		// Frames before startRecord (STATE_NONE), after stopRecord, or past the limit are dropped,
		// but the recorder is still built on first use.
		if (getTotalDuration() >= maxRecordDuration || state == STATE_STOP || state == STATE_NONE) {
			return;
		}
		// Computed while still zero, from the fitted video width: 1080 or more becomes 720, 720 to
		// 1079 becomes 480, and smaller widths stay as they are.
		if (0 == targetShortSide) {
			VideoSize vs = VideoTacticsManager.getFitVideoSize(screenWidth, screenHeight);
			int w = vs.getVideoWidth();
			if (w >= 1080) {
				w = 720;
			} else if (w >= 720) {
				w = 480;
			}
			if (w >= 720) {
				w = 720;
			}
			targetShortSide = w;
		}

		// Scales the short side down to the target and keeps the aspect ratio: 1080x1920 with a
		// target of 720 gives height 1920*720/1080 = 1280 and width 720. Height is computed before
		// width is overwritten.
		if (0 != targetShortSide && Math.min(width, height) > targetShortSide) {
			if (width < height) {
				height = height * targetShortSide / width;
				width = targetShortSide;
			} else {
				width = width * targetShortSide / height;
				height = targetShortSide;
			}
		}

		// Runs once per startRecord, because state becomes STATE_RECORDING right after.
		if (state == STATE_START && null != videoPath) {
			VideoSize recordSize = new VideoSize(width, height);
			recorder.clearRecordItem();
			recorder.setPreviewWidth(recordSize.width);
			recorder.setPreviewHeight(recordSize.height);
			recorder.setRecordWidth(recordSize.width);
			recorder.setRecordHeight(recordSize.height);
			recorder.setNeedFlipVertical(false);
			recorder.setVideoRate(rate);
			if (Math.abs(recordSpeed - 1.0f) <= 0.01) {
				recorder.setDisableFrameRate(true);
			}
			recorder.setBitrateRatio(1.0f);
			recorder.setBitrateMode(3);
			recorder.setNeedAudio(true);
			recorder.setRecordSpeed(recordSpeed);
			recorder.setAllFrameIsKey(false);
			recorder.setRecordPixelFormat(BZMedia.PixelFormat.TEXTURE);
			recorder.startNewRecord(videoPath);


			handler.sendEmptyMessage(MSG_PROCESS);
		}

		state = STATE_RECORDING;

		if (textureProcessor != null) {
			textureID = textureProcessor.computeValue(textureID, width, height);
		}

		// Needed because a failed start callback can set recorder to null.
		if (null != recorder) {
			recorder.updateTexture(textureID);
		}
	}

	@Override
	public boolean attachEdgeTime() {
		long totalDuration = getTotalDuration();
		// 已经达到最大录制时长，退出录制
		if (totalDuration >= maxRecordDuration) {
			return true;
		}
		return false;
	}

	@Override
	public int getState() {
		return state;
	}

	@Override
	public void setPcmListener(OnRecordPCMListener pcmListener) {
		this.pcmListener = pcmListener;
	}

	@Override
	public void setListener(RecordListener listener) {
		this.listener = listener;
	}


	public final long getTotalDuration() {
		return currentDuration + pausedDuration;
	}

	/** 初始化录像机	 */
	public void initRecorder() {
		recorder = VideoRecorderBuild.build1();
		// Listeners are attached only here, so setPcmListener affects only recorders built
		// afterwards.
		recorder.setOnRecorderErrorListener(errorListener);
		recorder.setOnRecordPCMListener(pcmListener);
		recorder.setNeedFlipVertical(false);
		recorder.setVideoRotate(videoRotate);
		recorder.setOnVideoRecorderStateListener(new VideoRecorderBase.OnVideoRecorderStateListener() {
			@Override
			public void onVideoRecorderStarted(boolean success) {
				if (!success) {
					BZLogUtil.d(TAG, "onVideoRecorderStarted fail restart");
					recorder.stopRecord();
					recorder.release();
					recorder = null;
				}
			}

			@Override
			public void onVideoRecorderStopped(final List<RecorderItem> items, final boolean success) {

				BZLogUtil.e(TAG, "onVideoRecorderStopped");

				// 在主线程执行
				handler.post(new Runnable() {
					@Override
					public void run() {
						int itemSize = items.size() - 1;
						if (itemSize < 0) {
							if (null != listener) {
								listener.onVideoStop(null);
							}
							return;
						}
						// The last item is read from the recorder, not from the callback's list,
						// using the list's last index.
						RecorderItem recorderItem = null == recorder ? null : recorder.getRecordItem(itemSize);
						items.clear();
						if (null != listener) {
							if (null == recorderItem) {
								listener.onVideoStop(null);
								return;
							}
							// Example: after segments of 5000 and 3000, pausedDuration is 8000 and
							// the next segment starts counting from 0.
							if (new File(recorderItem.getVideoPath()).exists() && success) {
								segmentDurations.add(currentDuration);
								pausedDuration += currentDuration;
								currentDuration = 0;
								listener.onVideoStop(recorderItem.getVideoPath());
							} else {
								listener.onVideoStop(null);
							}

						}
					}
				});
			}
		});
	}

	@Override
	public void finish() {
		pausedDuration = 0;
		segmentDurations.clear();
	}

	@Override
	public void release() {
		handler.removeMessages(MSG_PROCESS);
		if (null != recorder) {
			recorder.stopRecord();
			recorder.release();
			recorder = null;
		}
	}

	@Override
	public void resetRecord() {
		if (null != recorder) {
			recorder.clearRecordItem();
		}
		currentDuration = 0;
		// Back to STATE_NONE, so drawFrame ignores frames until the next startRecord; the
		// durations of finished segments are kept.
		state = STATE_NONE;
	}

	@Override
	public void setMaxRecordDuration(long maxRecordDuration) {
		// A static field, so the limit applies to every MpegRecorder instance.
		MpegRecorder.maxRecordDuration = maxRecordDuration;
	}

	@Override
	public void startRecord(Context context, String videoSize, int rotate) {
		if (null == context || TextUtils.isEmpty(videoSize)) {
			Logger.error(TAG, "null==context||null==texture|| null == videoPath");
			return;
		}

		// The videoSize argument is the output path later given to startNewRecord.
		videoPath = videoSize;

		BZLogUtil.e(TAG, "startRecord");
		currentDuration = 0;

		videoRotate = rotate;
		state = STATE_NONE;
		handler.removeMessages(MSG_PROCESS);
		if (null != textureProcessor) {
			textureProcessor.release();
		}
		state = STATE_START;
	}

	@Override
	public void stopRecord() {
		BZLogUtil.e(TAG, "stopRecord");
		// Set before stopping so that drawFrame drops frames while the recorder finishes; the
		// segment duration is added later in the stopped callback.
		state = STATE_STOP;
		handler.removeMessages(MSG_PROCESS);
		if (null != recorder) {
			recorder.stopRecord();
		}
		if (null != textureProcessor) {
			textureProcessor.release();
		}
	}


	private static final int STATE_START = 1;
	private static final int STATE_RECORDING = 2;
	private static final int STATE_STOP = 3;
	// 信息处理

	private static final int MSG_PROCESS = 13;
	private static final int TIME_DELAY = 50;


}
