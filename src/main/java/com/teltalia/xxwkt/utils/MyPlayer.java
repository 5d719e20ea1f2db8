/*
 * Wraps an Android MediaPlayer that draws onto a SurfaceView, and keeps a SeekBar and optional
 * time labels in step with playback. The player object exists only after the surface's
 * surfaceCreated callback builds it, so calls to load or play must come after that point; the
 * OnSurfaceCreatedListener is notified at that moment. A Timer thread started in the constructor
 * ticks once a second and posts messages to progressHandler, which updates the bar, the position
 * label and the clock label. Dragging the bar seeks the player, and a vertical drag on the surface
 * can change the music stream volume. The desdroy method stops the timer, releases the player and
 * clears pending messages.
 */
package com.teltalia.xxwkt.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class MyPlayer implements MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
		SurfaceHolder.Callback,SeekBar.OnSeekBarChangeListener, MediaPlayer.OnErrorListener {
	/**
	 * Gates the surface touch listener; when false, touches never reach the gesture detector and
	 * volume slides are off.
	 */
	private boolean needSlideToChangeVolume;

	private AudioManager mAudioManager ;
	private final int MSG_PROGRESS=5;
	private final int MSG_SYSTEM_TIME=6;
	public MediaPlayer mediaPlayer;
	private SurfaceHolder surfaceHolder;
	private SeekBar progressBar;
	private Timer mTimer = new Timer();
	private int duration;
	private TextView tv_current_position;
	private TextView tv_total_duration;
	private TextView tv_system_time;
	private int videoWidth;
	private int videoHeight;
	public static final String TAG = "Player";
	private OnStartPlayListener startPlayListener;
	private OnCompletionAndErrorListener completionAndErrorListener;
	private int currentProgress;
	private OnPreparedOkListener onPreparedOkListener;
	private OnSurfaceCreatedListener onSurfaceCreated;
	private SurfaceView surfaceView;
	private int mMaxVolume;
	/**
	 * Base volume for the current slide: -1 means none captured yet. The first slide step reads
	 * the stream volume into it, and reSetVolume clears it again.
	 */
	private int mVolume = -1;
	public MyPlayer(Context context, SurfaceView surfaceView, SeekBar progressBar,OnStartPlayListener listener) {
		mAudioManager=(AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		mMaxVolume=mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

		this.surfaceView = surfaceView;
		this.progressBar = progressBar;
		progressBar.setOnSeekBarChangeListener(this);
		this.startPlayListener=listener;
		final GestureDetector  gestureDetector =new GestureDetector(context, onGestureListener);
		surfaceView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
			   // Returning false when sliding is disabled leaves the touch event unconsumed.
			   return needSlideToChangeVolume?gestureDetector.onTouchEvent(event):false;
			}
		});
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// Ticks start at once, every 1000 ms, on the Timer's own thread, even before a player
		// exists; the task handles the null player.
		mTimer.schedule(mTimerTask, 0, 1000);
	}
   public MyPlayer(Context context, SurfaceView surfaceView, SeekBar progressBar,OnStartPlayListener listener, TextView tv_current_position, TextView tv_total_duration,TextView tv_system_time) {
	   this(context, surfaceView, progressBar, listener);
	   this.tv_current_position = tv_current_position;
	   this.tv_total_duration = tv_total_duration;
	   this.tv_system_time=tv_system_time;
   }
   public void setNeedSlideToChangeVolume(boolean needSlideToChangeVolume){
	   this.needSlideToChangeVolume=needSlideToChangeVolume;
   }
	/**
	 * Built with no Looper argument, so it handles messages on the thread that constructed
	 * MyPlayer; this moves the timer's view updates off the Timer thread.
	 */
	private Handler progressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PROGRESS:
				int position = mediaPlayer.getCurrentPosition();
				duration = mediaPlayer.getDuration();
				if (duration > 0) {
					// The product is taken as long because, for example, a max of 1000 times a
					// position of 3,600,000 ms overflows int. With max 100, position 30,000 and
					// duration 120,000, pos is 25 and the bar is set to 26.
					long pos = (long) progressBar.getMax() * position / duration;
					progressBar.setProgress((int) pos+1); // 设置进度条的主要进度，表示当前的播放进度
					if (tv_current_position != null) {
						tv_current_position.setText(toTime(position));
					}
				}
				break;
			case MSG_SYSTEM_TIME:
				tv_system_time.setText(getSystemTime());
				break;
			default:
				break;
			}

		};
	};

	/**
	 * The percent is the fraction of the surface height covered since the gesture began, not since
	 * the last scroll step. It is applied on top of the base volume captured at the start.
	 */
	private void onVolumeSlide(float percent) {
		Log.i(TAG, "percent = " + percent);
		if (mVolume == -1) {
			mVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			if (mVolume < 0)
				mVolume = 0;
		}
		// Example: max 15, base 5, drag up a third of the height (0.333) gives (int)4.99 = 4, so
		// the index is 9. The result is then clamped to 0..max.
		int index = (int) (mMaxVolume*percent) + mVolume;
		if (index > mMaxVolume)
			index = mMaxVolume;
		else if (index < 0)
			index = 0;
		// 变更声音
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, AudioManager.FLAG_SHOW_UI);
		Log.i(TAG, "------mVolume-------- " + index);
	}
	/**
	 * Call this when a slide ends, so the next slide starts from the volume the stream has at that
	 * point.
	 */
	public void reSetVolume() {
		Log.i(TAG, "------reSetVolume()--------");
		mVolume = -1;
	}
	
	/**
	 * e1 is the gesture's down event, so oldY stays fixed while y follows the finger. Moving up
	 * gives a positive percent and raises the volume.
	 */
	private GestureDetector.OnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			float oldY = e1.getY();
			float y = e2.getY();
			// Dividing by the view height makes a full-height drag equal to a change of the whole
			// volume range.
			float percent = (oldY - y) / surfaceView.getHeight();
			onVolumeSlide(percent);
			return super.onScroll(e1, e2, distanceX, distanceY);
		}
	};
    @SuppressLint("SimpleDateFormat")
	private String getSystemTime(){
    	SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		return sdf.format(new Date());
    }
	/**
	 * Each tick posts a clock message when a clock label exists. It posts a progress message only
	 * while playing and while the user is not pressing the bar, so a drag is not overwritten.
	 */
	private TimerTask mTimerTask = new TimerTask() {
		@Override
		public void run() {
			try {
				if(tv_system_time!=null){
					progressHandler.sendEmptyMessage(MSG_SYSTEM_TIME);
				}
				if (mediaPlayer ==null) 
					return;
				// Exceptions are caught here because the Timer thread would otherwise die and stop
				// all later ticks.
				if (mediaPlayer.isPlaying() && !progressBar.isPressed()) {
					progressHandler.sendEmptyMessage(MSG_PROGRESS);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	public int getCurrentPosition(){
		return mediaPlayer.getCurrentPosition();
	}
	public void seekTo(int position){
		mediaPlayer.seekTo(position);
	}
	/**
	 * Returns before loading finishes. Playback starts in onPrepared, and a setDataSource failure
	 * is logged while preparation is still attempted.
	 */
	public void playUrl(String url) {
		try {
			mediaPlayer.reset();
			mediaPlayer.setDataSource(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses synchronous prepare, so the calling thread blocks until the file is ready or
	 * preparation fails.
	 */
	public void playLocal(String filePath) {
		try {
			mediaPlayer.reset();
			mediaPlayer.setDataSource(filePath);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			mediaPlayer.prepare();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void release() {
		mediaPlayer.release();
	}
	public void reset(){
		mediaPlayer.reset();
	}

	

	public void play() {
		mediaPlayer.start();
	}

	public void pause() {
		mediaPlayer.pause();
	}

	public boolean isPlaying() {
		return mediaPlayer==null?false:mediaPlayer.isPlaying();
	}

	/**
	 * Cancelling the timer first stops new messages. Removing callbacks then drops any already
	 * queued, which would otherwise touch the null player.
	 */
	public void desdroy() {
		mTimer.cancel();
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer=null;
		}
		if(progressHandler!=null){
			progressHandler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Log.i(TAG, "surface changed");
	}
    /**
     * Only reports that surfaceCreated has built a player, not that media has finished preparing.
     */
    public boolean isPrepared(){
		return mediaPlayer!=null;
    }
	/**
	 * A new MediaPlayer is made on each surface creation and bound to this holder, with all four
	 * listeners set to this object.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		System.out.println("surfaceCreated.......................................");
		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setDisplay(surfaceHolder);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnBufferingUpdateListener(this);
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnErrorListener(this);
			mediaPlayer.setOnCompletionListener(this);
			if (onSurfaceCreated != null) {
				onSurfaceCreated.onSurfaceCreated();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.i(TAG, "surface created");
	}
public  void setSurfaceCreatedLinstener(OnSurfaceCreatedListener onSurfaceCreated){
	this.onSurfaceCreated=onSurfaceCreated;
}
   public void setOnPreparedOkListener(OnPreparedOkListener onPreparedOkListener){
	   this.onPreparedOkListener=onPreparedOkListener;
   }
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.i(TAG, "surface destroyed");
	}

	/**
	 * Runs once preparation succeeds, for both async and sync loading.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		System.out.println("onprepared..................................");
		Log.i(TAG, "onPrepared");
		videoWidth = mediaPlayer.getVideoWidth();
		videoHeight = mediaPlayer.getVideoHeight();
		// Playback, the start callback and the total label happen only when both video dimensions
		// are non-zero.
		if (videoHeight != 0 && videoWidth != 0) {
			mp.start();
			if (startPlayListener != null) {
				startPlayListener.onStartPlay();
			}
			if (tv_total_duration != null) {
				tv_total_duration.setText(toTime(mediaPlayer.getDuration()));
			}
		}
		// Notified whether or not playback was started above.
		if(onPreparedOkListener!=null){
			onPreparedOkListener.onPreparedOk();
		}
	}
	public void setOnCompletionAndErrorListener(OnCompletionAndErrorListener completionAndErrorListener){
		this.completionAndErrorListener=completionAndErrorListener;
	}
	public interface OnCompletionAndErrorListener {
		public boolean onError(MediaPlayer mp, int what, int extra);
		public void onCompletion(MediaPlayer mp);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (completionAndErrorListener != null) {
			completionAndErrorListener.onCompletion(mp);	

		}	
	}
	public interface OnSurfaceCreatedListener{
		public void onSurfaceCreated();
	}
	public interface OnPreparedOkListener{
		public void onPreparedOk();
	}
	public interface OnStartPlayListener {
		public void onStartPlay();
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int bufferingProgress) {
		progressBar.setSecondaryProgress(bufferingProgress); 
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		Log.i(TAG, "----onStopTrackingTouch----currentProgress--- "+currentProgress+ progressBar.isIndeterminate() ); 
		// Maps bar progress back to milliseconds: progress 25 of max 100 with duration 120,000
		// seeks to 30,000. The long cast keeps the product from overflowing.
		mediaPlayer.seekTo((int) ((long) seekBar.getProgress() * mediaPlayer.getDuration()/ seekBar.getMax())); // 从当前位置开始播放
	}
	/**
	 * 获得总播放长度
	 */
	public int getDuration() {
		// Cached value, refreshed only by progress ticks while playing; it stays 0 until the first
		// such tick.
		return duration;
	}

	/**
	 * Milliseconds to a clock string: 65,000 gives "01:05", and 3,725,000 gives 3725 s, which is
	 * "01:02:05". Hours appear only from one hour up.
	 */
	public String toTime(int times) {
		long totalSeconds = times / 1000;
		long seconds = totalSeconds % 60;
		long minutes = totalSeconds / 60 % 60;
		long hours = totalSeconds / 60 / 60;

		return hours < 1 ? String.format("%02d:%02d", minutes, seconds)
				: String.format("%02d:%02d:%02d", hours, minutes, seconds);
	}



	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.i(TAG, "onError---what : "+what+" extra : "+extra);
		if(completionAndErrorListener!=null){
			completionAndErrorListener.onError(mp, what, extra);
		}
		// Returning false makes MediaPlayer go on to call onCompletion, so the listener may see
		// both an error and a completion.
		return false; 
	}

}
