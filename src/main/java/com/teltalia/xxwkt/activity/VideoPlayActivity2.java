/*
 * Plays one video at full width in portrait or full screen in landscape, picking its source from
 * the launching intent: a search result with a resume offset, then a local file path, then a bare
 * URL. initView wraps the surface, seek bar and time labels in a MyPlayer and registers callbacks
 * for the chosen source. Network sources ask for confirmation through showDialog when not on
 * Wi-Fi. A handler hides the controller bar and back button five seconds after a hide command, and
 * mIsSendingCommand keeps at most one such message pending. onPause saves the position of a
 * playing video, and onResume registers callbacks that reload the source and seek back to it.
 */
package com.teltalia.xxwkt.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.teltalia.xxwkt.R;
import com.teltalia.xxwkt.application.MyApp;
import com.teltalia.xxwkt.base.BaseActivity;
import com.teltalia.xxwkt.domain.SearchResult;
import com.teltalia.xxwkt.utils.MyDialog;
import com.teltalia.xxwkt.utils.MyPlayer;
import com.teltalia.xxwkt.utils.NetUtil;

/**
 * Registered in initView as its own player's completion and error listener, so onCompletion and
 * onError below receive that player's callbacks.
 */
public class VideoPlayActivity2 extends BaseActivity  implements MyPlayer.OnCompletionAndErrorListener{

	private ImageView video_scale,iv_back;
	private RelativeLayout surface_view_container;
	
	private MyPlayer player;
	private SurfaceView surfaceView;
	private SeekBar seekbar;
	private LinearLayout ll_controller;
	private ImageView video_play;
	private TextView video_current,video_total,video_date;
	
	private boolean isFullScreen = false;
	private RelativeLayout.LayoutParams params_full;
	private RelativeLayout.LayoutParams params_not_full;
	private SearchResult.ResultDetail search;
	private String playurl,filePath;
	/**
	 * Set from player.getCurrentPosition in onPause and passed back to seekTo. It stays 0 until a
	 * pause happens during playback, and 0 makes onResume skip the reload.
	 */
	private int currentPosition;
	/**
	 * 隐藏标题栏和控制栏的命令
	 */
	private boolean mIsSendingCommand = false;
	/**
	 * True while the controller bar and back button are shown. Only setLayoutVisibility changes
	 * it; the sv_video click reads it to toggle, and the handler reads it to skip hiding controls
	 * that are already hidden.
	 */
	private boolean isDisplay = true;
	/**
	 * 隐藏标题栏和控制栏
	 */
	protected static final int MSG_HIDE_MENU = 0;
	
	@SuppressLint("HandlerLeak") 
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Clearing the flag after the delayed hide lets the next sendHideMenuCommand schedule
			// a fresh timer.
			case MSG_HIDE_MENU:
				if (isDisplay) {
					setLayoutVisibility(View.GONE,false);
				}
				mIsSendingCommand = false;
				break;
			default:
				break;
			}
		};
	};

	public void onClick(View v) {
		switch (v.getId()) {
		// Releases the player and removes every pending message before finishing, so no delayed
		// MSG_HIDE_MENU stays queued for a closed screen.
		case R.id.iv_back:
			if(player!=null){
				player.desdroy();
			}
			if(handler!=null){
				handler.removeCallbacksAndMessages(null);
			}
			finish();
			break;
		// A tap on the video toggles the controls. Showing them also starts the five-second hide
		// timer, unless one is already pending.
		case R.id.sv_video:
			if(isDisplay){
				setLayoutVisibility(View.GONE,false);
			}else{
				setLayoutVisibility(View.VISIBLE,true);
				sendHideMenuCommand();
			}
			break;
		// The icon shows what the next tap will do: the play icon after pausing, the suspended
		// icon after resuming.
		case R.id.video_play:
			if(player!=null){
				if(player.isPlaying()){
					player.pause();
				video_play.setImageResource(R.drawable.video_play);
		}else{
					player.play();
					video_play.setImageResource(R.drawable.suspended);
		}
		}
				break;
		case R.id.scale:
				switchScreen();
				break;
		}
	}
	@Override
	protected void initView() {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,  WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//保持屏幕常亮
		setContentView(R.layout.activity_videoplay);
		surface_view_container = (RelativeLayout) findViewById(R.id.surface_view_container);
		video_scale = (ImageView) findViewById(R.id.scale);
		video_current = (TextView) findViewById(R.id.video_current);
		video_total = (TextView) findViewById(R.id.video_total);
		video_date = new TextView(this);//上次播放的时间
		surfaceView = (SurfaceView) findViewById(R.id.sv_video);
		seekbar = (SeekBar) findViewById(R.id.seekbar);
		video_play = (ImageView) findViewById(R.id.video_play);
		ll_controller = (LinearLayout) findViewById(R.id.ll_controller);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		
		params_full = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
		// Keeps the container's params from the inflated layout, so setFullScreen can restore the
		// portrait size after params_full replaced them.
		params_not_full = (RelativeLayout.LayoutParams) surface_view_container.getLayoutParams();
		// The start-play callback starts the hide timer, so the controls disappear five seconds
		// after playback begins.
		player = new MyPlayer(this, surfaceView, seekbar, new MyPlayer.OnStartPlayListener() {
			public void onStartPlay() {
				sendHideMenuCommand();//开始定时隐藏控制栏
			}
		}, video_current, video_total, video_date);
		player.setOnCompletionAndErrorListener(this);
		
		// Sources are checked in order: a serialized search result, then filePath, then playurl.
		// With none of the three, no play request or surface callback is set.
		search = (SearchResult.ResultDetail) getIntent().getSerializableExtra("search");
		if(search!=null){
			// Playback is requested here at once, and again from the surface callback, either
			// directly on Wi-Fi or after the dialog is confirmed.
			player.playUrl(search.playurl);
			player.setSurfaceCreatedLinstener(new MyPlayer.OnSurfaceCreatedListener() {
				
				@Override
				public void onSurfaceCreated() {
					if(!NetUtil.isWifi(getApplicationContext())){
						showDialog();
					}else{
						player.playUrl(search.playurl);
					}
				}
			});
			//准备完成之后才能调用seekTo
					player.setOnPreparedOkListener(new MyPlayer.OnPreparedOkListener() {
						
						@Override
						public void onPreparedOk() {
							// result_seconds is a whole-second string converted to milliseconds,
							// so "90" seeks to 90000. A non-numeric value makes Integer.valueOf
							// throw NumberFormatException.
							player.seekTo(Integer.valueOf(search.result_seconds)*1000);
						}
					});
		}else{//没有search就说明点的是已下载的微课
		filePath = getIntent().getStringExtra("filePath");
		if(filePath!=null){
			player.setSurfaceCreatedLinstener(new MyPlayer.OnSurfaceCreatedListener() {
				
				@Override
				public void onSurfaceCreated() {
					// A downloaded file skips the Wi-Fi check, so it is loaded and started
					// directly.
					player.playLocal(filePath);
					player.play();
				}
			});
		}else{//既没有search也没filePath就说明要播放拼接文件路径
			// A bare URL follows the same Wi-Fi rule as a search result but has no resume offset.
			playurl = getIntent().getStringExtra("playurl");
			if(playurl!=null){
				player.setSurfaceCreatedLinstener(new MyPlayer.OnSurfaceCreatedListener() {
					@Override
					public void onSurfaceCreated() {
						if(!NetUtil.isWifi(getApplicationContext())){
			                        showDialog();
							}else{
                                                player.playUrl(playurl);
			                        }
				}
			});
			}
	}
		}
	}
	@Override
	protected void initRequestVo() {}
	@Override
	protected void initDataCallBack() {}
	@Override
	protected void initListener() {
		video_scale.setOnClickListener(this);
		surfaceView.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		video_play.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		
	}
	
	/**
	 * Requests the orientation and flips isFullScreen, the volume-slide mode and the scale icon.
	 * The window flags and container size change in onConfigurationChanged when the new
	 * orientation arrives there.
	 */
	public void switchScreen() {
		if (isFullScreen) {
			//竖屏
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			isFullScreen = false;
			player.setNeedSlideToChangeVolume(false);
			video_scale.setImageResource(R.drawable.big);
		} else {//横屏
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			isFullScreen = true;
			player.setNeedSlideToChangeVolume(true);
			video_scale.setImageResource(R.drawable.cancel);
		}
	}

	@Override
	public void onConfigurationChanged(android.content.res.Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Landscape adds FLAG_FULLSCREEN and FLAG_LAYOUT_NO_LIMITS and stretches the container to
		// match_parent. Portrait clears both flags and restores the saved params. Any other
		// orientation changes nothing.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			//横屏时全屏
			WindowManager.LayoutParams attrs = getWindow().getAttributes();  
	        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;  
	        getWindow().setAttributes(attrs);  
	        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			setFullScreen(true);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			//竖屏时取消全屏
			WindowManager.LayoutParams attrs = getWindow().getAttributes();  
            attrs.flags &=(~WindowManager.LayoutParams.FLAG_FULLSCREEN);  
            getWindow().setAttributes(attrs);  
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			setFullScreen(false);
		}
		
	}
	
	private void setFullScreen(boolean isFull) {
		if(isFull){
			surface_view_container.setLayoutParams(params_full);//设置布局容器的大小
		}else{
			surface_view_container.setLayoutParams(params_not_full);//设置布局容器的大小
		}
	}
	
	/**
	 * 开始定时隐藏标题栏和控制面板
	 */
	private void sendHideMenuCommand() {
		// While a hide message is pending, repeated calls do nothing, so taps do not restart the
		// timer; the handler resets the flag.
		if (!mIsSendingCommand) {
			handler.sendEmptyMessageDelayed(MSG_HIDE_MENU, 5000);
			mIsSendingCommand = true;
		}
	}

	/**
	 * 隐藏/显示 标题栏和控制栏
	 * @param visibility
	 * @param isDisplay
	 */
	private void setLayoutVisibility(int visibility,boolean isDisplay) {
		// With no player nothing changes, not even isDisplay.
		if (player != null) {
			this.isDisplay = isDisplay;
			ll_controller.setVisibility(visibility);
			iv_back.setVisibility(visibility);
			if(isFullScreen){
				ll_controller.setVisibility(visibility);
				iv_back.setVisibility(visibility);
			}
			System.out.println("setLayoutVisibility-----"+isDisplay);
		}
	}

	public void onCompletion(MediaPlayer mp) {
		// On completion in landscape, this returns to the portrait layout; in portrait nothing
		// happens.
		if(isFullScreen){
			switchScreen();
		}
	}
	
	
	/**
	 * 手指一抬起来就把音量变回原来的
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {
		System.out.println("dispatchTouchevent----------------------");
			// Every finger lift, on any view, asks the player to restore its volume, which ends a
			// volume slide. The event is still dispatched as usual.
			if(ev.getAction() == MotionEvent.ACTION_UP){
				if(player!=null){
					player.reSetVolume();
				}
			}
		
		return super.dispatchTouchEvent(ev);
	}
	
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// -1004 即 MEDIA_ERROR_IO
		if(what==MediaPlayer.MEDIA_ERROR_UNKNOWN && extra==MediaPlayer.MEDIA_ERROR_IO){
			MyApp.myApp.showToast("网络不太给力，获取数据失败了！");
		}
		return false;
	}
	
	@Override
	public void onPause() {
		System.out.println("onpause.............................");
		// Only a playing video records its position, so pausing while already paused keeps the
		// earlier value or 0.
		if(player!=null && player.isPlaying()){
			currentPosition = player.getCurrentPosition();//此方法一定得在pause之前调用
			player.pause();
			video_play.setImageResource(R.drawable.video_play);
		}
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		System.out.println("onresume................................");
		// A saved position of 0 skips this block, so the first onResume after creation keeps the
		// callbacks set in initView.
		if(player!=null && currentPosition!=0){
			player.setSurfaceCreatedLinstener(new MyPlayer.OnSurfaceCreatedListener() {
				@Override
				public void onSurfaceCreated() {
					if (filePath!=null) {
						player.playLocal(filePath);
						player.play();
					}else{
						// Network sources reload here without the Wi-Fi check, and the search
						// result takes priority over playurl as in initView.
						player.playUrl(search != null ? search.playurl : playurl);
					}
				}
			});
			player.setOnPreparedOkListener(new MyPlayer.OnPreparedOkListener() {
				@Override
				public void onPreparedOk() {
					// Seeks to the offset saved by onPause rather than to search.result_seconds.
					player.seekTo(currentPosition);
				}
			});
		}
	}
	@Override
	protected void onDestroy() {
		if(player!=null){
			player.desdroy();
		}
		if(handler!=null){
			handler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}
	private void showDialog() {
		// instantiate the dialog with the custom Theme
		MyDialog.Builder builder = new MyDialog.Builder(context);
		builder.setTitle("提示");
		builder.setMessage("亲爱的用户您好！现在不是Wifi网络，确认继续本操作吗？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Confirming streams whichever network source started the activity; cancelling
				// closes the activity without playing.
				player.playUrl(search != null ? search.playurl : playurl);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
		builder.create().show();
	}
}
