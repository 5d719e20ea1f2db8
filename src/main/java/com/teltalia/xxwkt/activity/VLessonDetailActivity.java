/*
 * Plays one micro-lesson page in a WebView and lets the user favorite it, log it to history and
 * answer a yes/no question about it. The lesson item comes from the shared MyApp.myApp.object, and
 * its aid keys both the favorites table (CollectionDao) and the question requests. onCreate
 * records a history entry and broadcasts an update. DefaultWebChromeClient drives the progress bar
 * and swaps in a landscape full-screen view for video. onClick handles favoriting and fetching a
 * question through questionCallback, and it also receives the close and submit clicks from the
 * question dialog.
 */
package com.teltalia.xxwkt.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.teltalia.xxwkt.R;
import com.teltalia.xxwkt.application.MyApp;
import com.teltalia.xxwkt.base.BaseActivity;
import com.teltalia.xxwkt.db.dao.CollectionDao;
import com.teltalia.xxwkt.db.dao.HistoryDao;
import com.teltalia.xxwkt.domain.Collection;
import com.teltalia.xxwkt.domain.Question;
import com.teltalia.xxwkt.domain.VLesson;
import com.teltalia.xxwkt.net.RequestVo;
import com.teltalia.xxwkt.parser.QuestionParser;
import com.teltalia.xxwkt.utils.NetUtil;
import com.teltalia.xxwkt.utils.ParamsMapUtil;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;

public class VLessonDetailActivity extends BaseActivity implements
		View.OnClickListener {

	private WebView vlessonWebview;
	private TextView tv_title;
	private Collection collection;
	private CollectionDao dao;
	private ImageView iv_collection;
	private HistoryDao historyDao;
	private ProgressBar progressbar;
	private ImageView iv_question;
	private Dialog dialog;
	private DataCallBack<Question> questionCallback;
	private RequestVo questionVo;
	private String contentid;
	private String userid;
	/**
	 * Answer sent on submit: "1" for yes and "0" for no. It starts as "1" and keeps the last
	 * choice across dialogs, because showDialog does not reset it.
	 */
	private String answer="1";
	private RequestVo answerVo;

	@SuppressLint({ "SetJavaScriptEnabled", "SimpleDateFormat" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vlesson_detail);
		dao = new CollectionDao(this);
		historyDao = new HistoryDao(this);
		vlessonWebview = (WebView) findViewById(R.id.vlesson_webview);
		progressbar = (ProgressBar) findViewById(R.id.progressBar1);
		// 设置点击问答
		iv_question = (ImageView) findViewById(R.id.iv_question);
		iv_question.setOnClickListener(this);
		// 点击返回
		findViewById(R.id.banner_back).setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.banner_title);
		// The lesson item is read from the shared MyApp.myApp.object rather than from the Intent,
		// so it has to be set before this activity starts.
		VLesson.VLessonItem item = (VLesson.VLessonItem) MyApp.myApp.object;
		tv_title.setText(item.title);
		// 设置右图标--收藏
		iv_collection = (ImageView) findViewById(R.id.banner_right);
		// 点击收藏
		iv_collection.setOnClickListener(this);

		// 同步进度条
		progressbar.setMax(100);
		vlessonWebview.setWebChromeClient(new DefaultWebChromeClient());
		WebSettings mWebSettings = vlessonWebview.getSettings();
		mWebSettings.setJavaScriptEnabled(true);
		mWebSettings.setPluginState(WebSettings.PluginState.ON);
		String url = getIntent().getStringExtra("htmlurl");// 通过intent传递过来的url
		// When the item carries no aid, the page URL becomes its key, so favorites, history and
		// questions still have an id.
		if (item.aid == null) item.aid = url;
		contentid = item.aid;
		userid = MyApp.myApp.sp.getString("userid", null);

		System.out.println("aid.................................."+item.aid);
		System.out.println(url);
		vlessonWebview.loadUrl(url);
		// 收藏的url显示
		iv_collection.setSelected(dao.contains(item.aid));//收藏icon状态
		collection = new Collection();//新建collection实体类。
		collection.title = item.title;
		collection.type = 1;
		collection.imageurl = item.picurl;
		collection.url = url;
		collection.aid = item.aid;
		// 获取当前系统时间赋值
		Date date = new Date();
		SimpleDateFormat sformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// History gets a full date-time stamp; favoriting later overwrites this same object's time
		// with a date-only value.
		collection.time = sformat.format(date);
		// Every opening adds a history entry. The broadcast then tells listeners for
		// "com.teltalia.xxwkt.update" to refresh.
		historyDao.Add(collection);
		Intent intent = new Intent();//发送广播。
		intent.setAction("com.teltalia.xxwkt.update");
		sendBroadcast(intent);
		onResume();
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getSimpleName()); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		// Back has already destroyed the WebView when the screen is finishing.
		if (!isFinishing()) vlessonWebview.reload();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}

	// 全屏的代码
	private void setFullScreen() {// 设置全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	private void quitFullScreen() {// 设置非全屏
		final WindowManager.LayoutParams attrs = getWindow().getAttributes();
		// Clears only the full-screen bit and keeps the other window flags, then also drops
		// FLAG_LAYOUT_NO_LIMITS.
		attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setAttributes(attrs);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
	}

	private class DefaultWebChromeClient extends WebChromeClient {

		/**
		 * Kept so onHideCustomView can tell the WebView that the custom view is gone; it is null
		 * until a video first enters full screen.
		 */
		private CustomViewCallback customViewCallback;

		@Override
		public void onShowCustomView(View view,
				CustomViewCallback customViewCallback) {
			// The player's view takes the place of the hidden WebView inside R.id.video, with the
			// screen forced to landscape and full screen.
			this.customViewCallback = customViewCallback;
			vlessonWebview.setVisibility(View.GONE);
			FrameLayout video = (FrameLayout) findViewById(R.id.video);
			video.addView(view);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			setFullScreen();
		}

		@Override
		public void onHideCustomView() {
			if (customViewCallback != null)
				customViewCallback.onCustomViewHidden();
			// Undoes onShowCustomView: orientation returns to the user's choice, full screen ends,
			// the player view is removed and the WebView reappears.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
			quitFullScreen();
			((FrameLayout) findViewById(R.id.video)).removeAllViews();
			vlessonWebview.setVisibility(View.VISIBLE);
		}

		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);

			progressbar.setProgress(newProgress); // 同步进度条

			// The bar's 0 to 100 range matches newProgress, and the bar is hidden once loading
			// completes.
			if (newProgress == 100) {
				progressbar.setVisibility(View.GONE);
			}
		}
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// 点击返回按钮
		case R.id.banner_back:
			onBackPressed();
			break;
		// 点击右图标--收藏
		case R.id.banner_right:
			if (iv_collection.isSelected()) {
				MyApp.myApp.showToast("取消收藏成功！");
				
				// Removes the favorite by aid, the same key dao.contains checks in onCreate.
				dao.delete(collection.aid);
				iv_collection.setSelected(false);
			} else {
				MyApp.myApp.showToast("收藏成功！");
				// 获取当前系统时间赋值
				Date date = new Date();
				SimpleDateFormat sformat = new SimpleDateFormat("yyyy-MM-dd");
				collection.time = sformat.format(date);
				dao.Add(collection);

				iv_collection.setSelected(true);
			}
			break;
		case R.id.iv_question:
			// userid comes from the "userid" preference read in onCreate; without it no question
			// request is sent.
			if (userid == null) {
				MyApp.myApp.showToast("请先登录~");
				return;
			}
			// The icon stays unclickable until questionCallback handles a response, so repeated
			// taps do not send duplicate requests.
			iv_question.setClickable(false);
			questionVo = new RequestVo("https://courses.example/wkt/rest/problem/question", VLessonDetailActivity.this,
					ParamsMapUtil.getQuestion(this, userid, contentid),
					new QuestionParser());
			questionVo.setShowDialog(false);
			try {
				// The response is parsed by QuestionParser and handed to questionCallback, which
				// stays null until initDataCallBack has run.
				getDataServer(questionVo, questionCallback);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			break;
		case R.id.iv_close:
			dialog.dismiss();
			break;
		case R.id.bt_commit:
			dialog.dismiss();
			answerVo = new RequestVo("https://courses.example/wkt/rest/problem/answer", this,
					ParamsMapUtil.getAnswer(context, userid, answer, contentid),
					null);
			answerVo.isSaveLocal = false;
			// The answer is posted on a background thread because Android does not allow network
			// calls on the main thread; no parser is set, and the response is not read.
			new Thread() {
				@Override
				public void run() {
					try {
						NetUtil.post(answerVo);
					} catch (Exception e) {
						e.printStackTrace();
					}
				};
			}.start();

			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after super.onBackPressed(), so the activity is already finishing when the WebView
		// is destroyed.
		vlessonWebview.destroy();
	}

	@Override
	protected void initView() {

	}

	@Override
	protected void initRequestVo() {

	}

	@Override
	protected void initDataCallBack() {
		questionCallback = new DataCallBack<Question>() {

			@Override
			public void processData(Question object) {
				// Only a result of "1" counts as success; the first list entry's attr_value holds
				// the question text.
				if ("1".equals(object.result)) {
					String question = object.list.get(0).attr_value;
					showDialog(question);
				} else {
					MyApp.myApp.showToast("问题获取失败~");
				}
				// Re-enabled after both success and failure so the user can ask again.
				iv_question.setClickable(true);
			}
		};
	}

	@Override
	protected void initListener() {

	}

	@Override
	protected void initData() {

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
		// Each radio choice rewrites the answer field that the submit button sends.
		rg_answer.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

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
		// Both buttons route to this activity's onClick, where R.id.iv_close and R.id.bt_commit
		// each dismiss the dialog.
		iv_close.setOnClickListener(this);
		bt_commit.setOnClickListener(this);
		builder.setView(view);
		dialog = builder.show();


        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = context.getResources().getDisplayMetrics(); // 获取屏幕解析度

        // Attributes are changed after show(), on the live window: a screen 1080 px wide gives a
        // dialog 864 px wide, drawn at 80% opacity.
        lp.width = (int) (d.widthPixels * 0.80); // 宽度设置为屏幕的0.8
        lp.alpha = 0.80f;
        dialogWindow.setAttributes(lp);
	}
}
