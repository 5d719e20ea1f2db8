/*
 * Plays one video screen from one of three sources: a search hit, a local file, or an item fetched
 * from the server together with its related episodes. onCreate reads the intent extras, builds a
 * MyPlayer over the surface view, and picks a start path; the server path runs through the details
 * callback, which fills the shared collection, the history and the episode list before playing.
 * The controller bar hides five seconds after playback starts or after a tap, and
 * mIsSendingCommand keeps a single hide message pending at a time. Full screen is driven by the
 * requested orientation: switchScreen flips it, and onConfigurationChanged then applies window
 * flags and layout params. Favourites, downloads and the question dialog all go through the shared
 * onClick.
 */
package com.teltalia.xxwkt.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.teltalia.xxwkt.R;
import com.teltalia.xxwkt.adapter.SelectionAdapter;
import com.teltalia.xxwkt.application.MyApp;
import com.teltalia.xxwkt.base.BaseActivity;
import com.teltalia.xxwkt.db.dao.CollectionDao;
import com.teltalia.xxwkt.db.dao.HistoryDao;
import com.teltalia.xxwkt.domain.Collection;
import com.teltalia.xxwkt.domain.Question;
import com.teltalia.xxwkt.domain.SearchResult;
import com.teltalia.xxwkt.domain.Selection;
import com.teltalia.xxwkt.net.RequestVo;
import com.teltalia.xxwkt.parser.QuestionParser;
import com.teltalia.xxwkt.parser.SelectionParser;
import com.teltalia.xxwkt.serivce.DownloadService;
import com.teltalia.xxwkt.utils.Constants;
import com.teltalia.xxwkt.utils.DownloadManager;
import com.teltalia.xxwkt.utils.MyPlayer;
import com.teltalia.xxwkt.utils.MyPlayer.OnCompletionAndErrorListener;
import com.teltalia.xxwkt.utils.MyPlayer.OnPreparedOkListener;
import com.teltalia.xxwkt.utils.MyPlayer.OnStartPlayListener;
import com.teltalia.xxwkt.utils.MyPlayer.OnSurfaceCreatedListener;
import com.teltalia.xxwkt.utils.NetUtil;
import com.teltalia.xxwkt.utils.ParamsMapUtil;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts as the player's completion and error listener and as the single click listener for the
 * screen's buttons, including the two buttons inside the question dialog.
 */
public class VideoPlayActivity extends BaseActivity implements OnCompletionAndErrorListener, OnClickListener {
	protected static final int MSG_HIDE_MENU = 0x00;
	private static final String TAG = "VideoPlayActivity";
	private MyPlayer player;
	private MyPlayer myPlayer;
	private View banner;// 标题栏
	private TextView banner_title;
	private TextView video_title;// 视频标题
	private TextView author;
	private TextView video_time;// 上传时间
	private TextView selection_count;
	private ImageView video_collection;// 收藏
	private View ll_container;
	private RelativeLayout surface_view_container;
	private LinearLayout ll_controller;// 控制器布局
	private SurfaceView surfaceView;
	private SeekBar seekbar;
	private ImageView video_play;
	private ImageView video_scale;
	private TextView video_current;// 当前进度
	private TextView video_total;// 总进度
	private TextView video_date;// 上传时间
	private ImageView video_download;// 下载
	private String filePath;
	private SearchResult.ResultDetail search;
	private Collection collection;

	/**
	 * True while a hide message is queued; the handler clears it, so the next start or tap can
	 * schedule another.
	 */
	private boolean mIsSendingCommand = false;
	/**
	 * Whether the controller bar is shown; only setLayoutVisibility changes it.
	 */
	private boolean isDisplay = true;
	/**
	 * Flipped only in switchScreen, so it tracks the requested orientation rather than the
	 * configuration actually applied.
	 */
	private boolean isFullScreen = false;// 初始非全屏
	/**
	 * params_full fills the parent, while params_not_full is the container's own params from the
	 * layout, kept so setFullScreen(false) can restore them.
	 */
	private LayoutParams params_full;
	private LayoutParams params_not_full;
	private String videoUrl = "http://203.0.113.10/m3u8/76/76_.m3u8";
	private String videoUrl2 = "http://203.0.113.10:8080/nx/xhnf.mp4";
	private String videoUrl3 = "http://203.0.113.10/m3u8/6/6_.m3u8";
	/**
	 * Related episodes, keeping only those whose mtype is "1".
	 */
	private List<Selection.RelativeDetail> list;
	private ListView lv_selection;
	private CollectionDao dao;
	private String aid;
	private RequestVo vo;
	private DataCallBack<Selection> callback;
	private DataCallBack<Question> questionCallback;
	private String url;
	private String userid;
	private String contentid;
	private HistoryDao historyDao;
	private SimpleDateFormat format;
	private RequestVo answerVo;
	private RequestVo questionVo;
	/**
	 * Set to false when the details request returns a result other than "1"; after that, play,
	 * favourite and download clicks do nothing.
	 */
	private boolean state = true;
	private Dialog dialog;
	/**
	 * "1" for the yes radio button and "0" for no; it starts at "1", so submitting without a
	 * choice sends yes.
	 */
	private String answer = "1";

	private int currentCount;
	/**
	 * Playback position in milliseconds, saved in onPause only while playing; while it is zero,
	 * onResume installs no reload listeners.
	 */
	private int currentPosition;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_HIDE_MENU:
				if (isDisplay) {
					setLayoutVisibility(View.GONE, false);
				}
				mIsSendingCommand = false;
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		filePath = getIntent().getStringExtra("filePath");
		search = (SearchResult.ResultDetail) getIntent().getSerializableExtra("search");
		collection = (Collection) getIntent().getSerializableExtra("collection");
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_video_paly);

		try {
			dao = new CollectionDao(this);
			System.out.println("--------------------filePath:" + filePath);
			surfaceView = (SurfaceView) findViewById(R.id.sv_video);
			seekbar = (SeekBar) findViewById(R.id.seekbar);
			video_play = (ImageView) findViewById(R.id.video_play);// 暂停/播放
			video_scale = (ImageView) findViewById(R.id.scale);
			banner = findViewById(R.id.banner);
			banner_title = (TextView) findViewById(R.id.banner_title);
			video_title = (TextView) findViewById(R.id.video_titile);// 视频标题
			author = (TextView) findViewById(R.id.video_author);
			video_time = (TextView) findViewById(R.id.video_time);// 上传时间
			selection_count = (TextView) findViewById(R.id.selection_count);
			ll_container = findViewById(R.id.ll_container);// 切换布局
			surface_view_container = (RelativeLayout) findViewById(R.id.surface_view_container);// 切换布局
			ll_controller = (LinearLayout) findViewById(R.id.ll_controller);

			video_current = (TextView) findViewById(R.id.video_current);// 当前进度
			video_total = (TextView) findViewById(R.id.video_total);// 总进度
			video_date = new TextView(this);
			video_collection = (ImageView) findViewById(R.id.video_collection);
			video_download = (ImageView) findViewById(R.id.video_download);
			video_collection.setOnClickListener(this);// 收藏和取消
			findViewById(R.id.ll_question).setOnClickListener(this);
			findViewById(R.id.ll_download).setOnClickListener(this);// 下载
			lv_selection = (ListView) findViewById(R.id.lv_selection);
			lv_selection.setOnItemClickListener(new OnItemClickListener() {

				@SuppressLint("SimpleDateFormat")
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Copies the chosen episode into the shared collection object, so later
					// favourite, download and resume actions all refer to that episode. historyDao
					// and collection are set here because the list only gets an adapter in the
					// details callback, which creates both.
					currentCount = position;
					Selection.RelativeDetail detail = (Selection.RelativeDetail) parent.getItemAtPosition(position);
					contentid = detail.mid;

					collection.title = detail.mtitle;
					collection.imageurl = detail.mpic;
					collection.url = detail.murl;
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
					Date date = new Date();
					collection.time = format.format(date);
					collection.author = detail.mauthor;
					collection.downurl = detail.mdownurl;
					collection.aid = detail.mid;
					historyDao.Add(collection);
					// Shows the pause image, the same icon the play button sets while a video is
					// playing.
					video_play.setImageResource(R.drawable.suspended);
					video_title.setText(collection.title);
					banner_title.setText(collection.title);
					video_collection.setSelected(dao.contains(collection.aid));
					author.setText("主讲人:" + collection.author);
					player.playUrl(collection.url);

				}
			});

			// 处理视频的高度和边距属性
			params_full = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			// Must be read before any switch to full screen replaces the container's params.
			params_not_full = (LayoutParams) surface_view_container.getLayoutParams();

			// 创建播放控制器
			player = new MyPlayer(this, surfaceView, seekbar, new OnStartPlayListener() {
				@Override
				public void onStartPlay() {
					sendHideMenuCommand();
				}
			}, video_current, video_total, video_date);
			player.setOnCompletionAndErrorListener(this);

			findViewById(R.id.banner_back).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Releases the player and drops any pending hide message before finishing, as
					// onDestroy does.
					if (player != null) {
						player.desdroy();
					}
					if (handler != null) {
						handler.removeCallbacksAndMessages(null);
					}
					finish();
				}
			});

			video_play.setOnClickListener(this);// 播放和暂停
			video_scale.setOnClickListener(this);// 全屏和还原
			surfaceView.setOnClickListener(this);
			// Registers this activity on the application object; onDestroy clears it only if it
			// still points here.
			MyApp.myApp.object = this;

			// A collection passed in the intent fills the header and favourite state before any
			// network result arrives.
			if (collection != null) {
				banner_title.setText(collection.title);
				video_title.setText(collection.title);
				author.setText("主讲人:" + collection.author);
				video_collection.setSelected(dao.contains(collection.aid));
				contentid = collection.aid;
			}
			// Search hits open in landscape, since switchScreen turns false into true. The scale
			// button is hidden, and onBackPressed finishes directly for this case.
			if (search != null) {
				isFullScreen = false;
				switchScreen();
				video_scale.setVisibility(View.GONE);
				// The URL is passed now and again from the surface-created callback, so it is
				// loaded again once the surface exists.
				player.playUrl(search.playurl);
				System.out.println(search.playurl);
				player.setSurfaceCreatedLinstener(new OnSurfaceCreatedListener() {
					@Override
					public void onSurfaceCreated() {
						player.playUrl(search.playurl);
					}
				});
				player.setOnPreparedOkListener(new OnPreparedOkListener() {
					@Override
					public void onPreparedOk() {
						// result_seconds is in seconds and seekTo takes milliseconds, so "75"
						// seeks to 75000.
						player.seekTo(Integer.valueOf(search.result_seconds) * 1000);
					}
				});
			} else if (filePath == null) {
				// Server path, which relies on vo and callback from initRequestVo and
				// initDataCallBack; playback starts in the callback.
				getDataServer(vo, callback);
			} else {
				// Local file path: forced landscape as for search, and playback begins once the
				// surface is created.
				isFullScreen = false;
				switchScreen();
				video_scale.setVisibility(View.GONE);	
				player.setSurfaceCreatedLinstener(new OnSurfaceCreatedListener() {
					@Override
					public void onSurfaceCreated() {
						player.playLocal(filePath);
						player.play();
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 隐藏指定View
	 */
	private void sendHideMenuCommand() {
		// Only one hide is pending at a time. For example, if the bar is shown at 0s with a hide
		// queued for 5s and is shown again by a tap at 3s, no new message is queued, so it hides
		// 2s later.
		if (!mIsSendingCommand) {
			// 发送handler message
			handler.sendEmptyMessageDelayed(MSG_HIDE_MENU, 5000);
			mIsSendingCommand = true;
		}
	}

	/**
	 * The parameter shadows the field and is copied into it. Nothing changes while the player is
	 * null.
	 */
	private void setLayoutVisibility(int visibility, boolean isDisplay) {
		if (player != null) {
			this.isDisplay = isDisplay;
			ll_controller.setVisibility(visibility);
			if (isFullScreen) {
				ll_controller.setVisibility(visibility);
			}
			System.out.println("setLayoutVisibility-----" + isDisplay);
		}
	}

	/**
	 * 播放完成后处理
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		// At the end of playback, full screen is left by requesting portrait again.
		if (isFullScreen) {
			switchScreen();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every finger-up anywhere on the screen lets the player reset its volume state before
		// normal dispatch.
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			if (player != null)
				player.reSetVolume();
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 播放错误后处理
	 */
	@SuppressLint("ShowToast")
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Shows a toast only for the unknown-error plus IO-error pair. Returning false leaves the
		// error unhandled here.
		if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN && extra == MediaPlayer.MEDIA_ERROR_IO) {
			Toast.makeText(this, "播放出错，视频源有误", Toast.LENGTH_SHORT).show();
		}
		return false;
	}

	@Override
	public void onPause() {
		System.out.println("onpause.............................");
		// A paused video leaves currentPosition at its earlier value, which may be zero.
		if (player != null && player.isPlaying()) {
			currentPosition = player.getCurrentPosition();// 记录位置
			player.pause();
			video_play.setImageResource(R.drawable.video_play);
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		System.out.println("onresume................................");
		// When the surface is recreated, the source is reloaded: the local file first, then the
		// search URL, then the collection URL. Once the player is prepared, it seeks back to the
		// saved position.
		if (player != null && currentPosition != 0) {
			player.setSurfaceCreatedLinstener(new OnSurfaceCreatedListener() {
				@Override
				public void onSurfaceCreated() {
					if (filePath != null) {
						player.playLocal(filePath);
						player.play();
					} else {
						player.playUrl(search != null ? search.playurl : collection.url);
					}
				}
			});
			player.setOnPreparedOkListener(new OnPreparedOkListener() {
				@Override
				public void onPreparedOk() {
					player.seekTo(currentPosition);
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		if (player != null) {
			player.desdroy();
		}
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		if (MyApp.myApp.object == this) {
			MyApp.myApp.object = null;
		}
		super.onDestroy();
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public void onClick(View v) {
		// The dialog's iv_close and bt_commit also land here, because showDialog registers this
		// activity as their listener.
		switch (v.getId()) {
		case R.id.banner_right:
			Intent intent = new Intent(VideoPlayActivity.this, DownloadActivity.class);
			startActivity(intent);
			
		case R.id.ll_question:
			try {
				// 获取问题
				if (userid == null) {
					MyApp.myApp.showToast("请先登录~");
				} else {
					questionVo = new RequestVo("http://203.0.113.20:8090/tpwkt/rest/problem/question", this, ParamsMapUtil.getQuestion(this, userid, contentid), new QuestionParser());
					questionVo.setShowDialog(false);
					getDataServer(questionVo, questionCallback);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.video_collection:
			// The image's selected state decides between add and delete. An add stamps today's
			// date on the collection first.
			if (state && collection != null) {
				if (video_collection.isSelected()) {
					video_collection.setSelected(false);
					dao.delete(collection.aid);
					MyApp.myApp.showToast("取消收藏成功！");
				} else {
					video_collection.setSelected(true);
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
					Date date = new Date();
					collection.time = format.format(date);
					dao.Add(collection);
					MyApp.myApp.showToast("收藏成功！");
				}
			}
			break;
		case R.id.sv_video:
			if (isDisplay) {
				setLayoutVisibility(View.GONE, false);
			} else {
				setLayoutVisibility(View.VISIBLE, true);
				sendHideMenuCommand();
			}
			break;

		case R.id.video_play:// 视频播放和暂停
			if (state) {
				if (player.isPlaying()) {
					player.pause();
					video_play.setImageResource(R.drawable.video_play);
				} else {
					player.play();
					video_play.setImageResource(R.drawable.suspended);
				}
			}
			break;

		case R.id.scale:// 全屏和恢复默认
			switchScreen();
			break;
		case R.id.ll_download:

			try {
				// 下载
				if (state) {
					// The target is the video directory plus the title plus ".mp4". The title
					// comes from the server, so the canonical-path check below stops a title with
					// path parts from placing the file outside the directory.
					String name = collection.title;

					String target = Constants.DIR_VIDEO + name + ".mp4";

					DownloadManager downloadManager = DownloadService.getDownloadManager(getApplicationContext());
					File file = new File(target);
					if (!isInsideDir(new File(Constants.DIR_VIDEO), file)) {
						LogUtils.e("invalid download target: " + target);
						// These breaks leave the switch; the toast that the download was added
						// shows only once it is queued.
						break;
					}
					// An existing file counts as already added, so no second download is queued.
					if (file.exists()) {
						MyApp.myApp.showToast("已添加到下载目录，无须重复添加");
						break;
					} else {
						downloadManager.addNewDownload(collection.downurl, name, target, collection.imageurl, true, false, null);
						MyApp.myApp.showToast("已添加到下载目录");
					}
				}
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			break;
		case R.id.iv_close:
			// dialog is the one created by the latest showDialog call.
			dialog.dismiss();
			break;
		case R.id.bt_commit:
			dialog.dismiss();
			// The answer is posted on a new thread; any failure is only printed, and no result
			// reaches the screen.
			answerVo = new RequestVo("https://service.example/tpwkt/rest/problem", this, ParamsMapUtil.getAnswer(context, userid, answer, contentid), null);
			answerVo.isSaveLocal = false;
			new Thread() {
				@Override
				public void run() {
					try {
						NetUtil.post(answerVo);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
			break;

		}
	}

	/**
	 * Canonical paths resolve "." and ".." before comparing. The trailing separator stops a
	 * sibling prefix from matching: base "/x/video/" does not match "/x/videos/a.mp4". Any
	 * IOException is caught by onClick's catch.
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}

	@SuppressLint("NewApi")
	private void showDialog(String question) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		View view = View.inflate(this, R.layout.dialog_question, null);
		ImageView iv_close = (ImageView) view.findViewById(R.id.iv_close);
		TextView tv_question = (TextView) view.findViewById(R.id.tv_question);
		tv_question.setText(question);
		Button bt_commit = (Button) view.findViewById(R.id.bt_commit);
		RadioGroup rg_answer = (RadioGroup) view.findViewById(R.id.rg_answer);
		rg_answer.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_yes:
					answer = "1";
					break;

				case R.id.rb_no:
					answer = "0";
					break;
				}
			}
		});

		iv_close.setOnClickListener(this);
		bt_commit.setOnClickListener(this);
		builder.setView(view);
		dialog = builder.show();
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		DisplayMetrics d = context.getResources().getDisplayMetrics();
		lp.width = (int) (d.widthPixels * 0.8);
		lp.alpha = 0.8f;
		dialogWindow.setAttributes(lp);
	}

	@Override
	public void onBackPressed() {
		// Only server-loaded videos leave full screen on back; search and local-file views always
		// finish, since they open in landscape with no scale button.
		if (isFullScreen && filePath == null && search == null) {
			switchScreen();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Only the requested orientation and the slide-to-change-volume mode change here; the banner,
	 * list and container params follow in onConfigurationChanged once the new orientation is
	 * delivered.
	 */
	public void switchScreen() {
		if (isFullScreen) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			isFullScreen = false;

			player.setNeedSlideToChangeVolume(false);
			video_scale.setImageResource(R.drawable.big);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);// 强制设置横屏
			isFullScreen = true;

			player.setNeedSlideToChangeVolume(true);
			video_scale.setImageResource(R.drawable.cancel);// 改为恢复默认
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Landscape hides the status bar, lets the window extend past its normal limits, and gives
		// the surface container the whole screen; portrait undoes all three.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			WindowManager.LayoutParams attrs = getWindow().getAttributes();
			attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(attrs);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			setFullScreen(true);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			WindowManager.LayoutParams attrs = getWindow().getAttributes();
			attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setAttributes(attrs);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			setFullScreen(false);
		}
		Log.i(TAG, "----------onConfigurationChanged");
	}

	/**
	 * Hides the banner and the details/episode container so the video container can take
	 * params_full.
	 */
	private void setFullScreen(boolean fullScreen) {
		if (fullScreen) {
			banner.setVisibility(View.GONE);
			ll_container.setVisibility(View.GONE);

			surface_view_container.setLayoutParams(params_full);
		} else {
			banner.setVisibility(View.VISIBLE);
			ll_container.setVisibility(View.VISIBLE);

			surface_view_container.setLayoutParams(params_not_full);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void initView() {
	}

	@Override
	protected void initRequestVo() {
		// aid comes from the intent and feeds the article-details request. userid is null until a
		// login has saved it.
		aid = getIntent().getStringExtra("aid");
		System.out.println("aid::::::::::::::::::::::" + aid);
		vo = new RequestVo("https://service.example/tpwkt/rest/articledetails", this, ParamsMapUtil.getVideo(this, aid, "12"), new SelectionParser());
		userid = MyApp.myApp.sp.getString("userid", null);
	}

	@Override
	protected void initDataCallBack() {
		// A result of "1" fills the collection from the first list item, but only when the intent
		// gave none. updatetime is parsed as epoch milliseconds and then formatted. An empty list
		// or bad number throws and is only printed. A prepared player plays at once; otherwise
		// playback waits for the surface.
		callback = new DataCallBack<Selection>() {
			@Override
			public void processData(Selection object) {
				try {
					if ("1".equals(object.result)) {
						if (collection == null) {
							collection = new Collection();
							collection.title = object.list.get(0).title;
							collection.type = 2;
							collection.imageurl = object.list.get(0).picurl;
							collection.url = object.list.get(0).playurl;
							format = new SimpleDateFormat("yyyy-MM-dd");
							Date date = new Date();
							collection.time = format.format(date);
							collection.aid = object.list.get(0).aid;
							collection.author = object.list.get(0).author;
							Date date1 = new Date(Long.valueOf(object.list.get(0).updatetime));
							collection.updatetime = format.format(date1);
							collection.type = 2;
							collection.downurl = object.list.get(0).downurl;
						}
						contentid = collection.aid;
						list = new ArrayList<Selection.RelativeDetail>();
						// 只保留视频类型的选集
						for (Selection.RelativeDetail item : object.alist) {
							if ("1".equals(item.mtype)) {
								list.add(item);
							}
						}

						historyDao = new HistoryDao(getApplicationContext());
						historyDao.Add(collection);
						video_collection.setSelected(dao.contains(collection.aid));
						banner_title.setText(collection.title);
						video_title.setText(collection.title);
						author.setText("主讲人:" + collection.author);
						selection_count.setText(list.size() + "集全");
						System.out.println("----------" + list.size());
						SelectionAdapter adapter = new SelectionAdapter(VideoPlayActivity.this, list);
						lv_selection.setAdapter(adapter);
						System.out.println("playurl::::::::::::::::::::::" + collection.url);

						if (player.isPrepared()) {
							player.playUrl(collection.url);
						} else {
							player.setSurfaceCreatedLinstener(new OnSurfaceCreatedListener() {
								@Override
								public void onSurfaceCreated() {
									player.playUrl(collection.url);
								}
							});
						}
					} else {
						MyApp.myApp.showToast("内容读取中...");
						state = false;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		// Shows the first item's attr_value as the yes/no question; any other result only shows a
		// failure toast.
		questionCallback = new DataCallBack<Question>() {
			@Override
			public void processData(Question object) {
				if ("1".equals(object.result)) {
					String question = object.list.get(0).attr_value;
					showDialog(question);
				} else {
					MyApp.myApp.showToast("问题获取失败~");
				}
			}
		};

	}

	@Override
	protected void initListener() {
	}

	@Override
	protected void initData() {
	}

}
