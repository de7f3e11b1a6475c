/*
 * Declares the operations of a media player. It renders to a SurfaceTexture or a SurfaceHolder,
 * takes its source as a c_2 object, and offers prepare, start, pause, stop and seek controls along
 * with state queries. It reports events to a single PlayerListener.
 */
package player3;

import android.graphics.SurfaceTexture;
import android.view.SurfaceHolder;

import com.bykv.vk.openvk.component.video.api.c.c_2;

import playermodel.PlayerState;

public interface MediaPlayer2 {
	
	void setSurfaceTexture(SurfaceTexture holder);
	
	void setSurfaceHolder(SurfaceHolder holder);
	
	void setDataSource(c_2 request);
	
	void setListener(PlayerListener listener);
	
	void setMuted(boolean muted);
	
	void start();
	
	void prepare();
	
	void setLooping(boolean looping);
	
	void stop();
	
	/**
	 * Takes a seek position in the middle argument, between the two pending flags.
	 */
	void setPendingSeek(boolean pending, long mTempSeekPosition, boolean pendingPrepare);
	
	boolean isPrepared();
	
	void pause();
	
	boolean isPlaying();
	
	SurfaceHolder getSurfaceHolder();
	
	SurfaceTexture getSurfaceTexture();
	
	boolean isCompleted();
	
	int getVideoWidth();
	
	int getVideoHeight();
	
	boolean isBuffering();
	
	boolean isReleased();
	
	boolean isLooping();
	
	long getDuration();
	
	/**
	 * Returns an int, while getDuration and getBufferedPosition return long values.
	 */
	int getCurrentPosition();
	
	long getBufferedPosition();
	
	void seekTo(long timeMs);
	
	/**
	 * Each callback receives the player that raised it, so one listener can serve several players.
	 */
	interface PlayerListener {
		
		void onPrepared(MediaPlayer2 player);
		
		void onBufferingUpdate(MediaPlayer2 player, int percent);
		
		void onError(MediaPlayer2 player, int what, int extra);
		
		void onInfo(MediaPlayer2 player, int what, final int extra1, int extra2);
		
		void onProgress(MediaPlayer2 player, long time);
		
		/**
		 * Reports position and duration together, both as long values.
		 */
		void onPositionChanged(MediaPlayer2 player, long pos, long duration);
		
		void onStateChanged(MediaPlayer2 player, PlayerState state);
		
		void onBufferingChanged(MediaPlayer2 player, boolean buffering);
		
		void onCompletion(MediaPlayer2 player);
		
		void onVideoRotationChanged(MediaPlayer2 player, int videoRotation);
		
		void onStart(MediaPlayer2 player);
		
		void onPause(MediaPlayer2 player);
		
		void onRelease(MediaPlayer2 player);
	}
}
