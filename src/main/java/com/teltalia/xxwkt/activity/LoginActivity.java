/*
 * Runs the login screen. onCreate reads the saved id_code and userid from the "config" preferences
 * and the "first" intent extra, and either builds the login form or goes straight on to
 * MainActivity or TestOnlyActivity. On the form, the category panel is slid in and out with two
 * animations and sets the type code sent with the login POST. The login response reaches
 * initDataCallBack's callback, which writes the profile to MyApp and the preferences and routes by
 * the returned type. A version check runs on ThreadPoolManager and hands its result to
 * checkVersionHandler, which compares versions and may show an update dialog.
 */
package com.teltalia.xxwkt.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltalia.xxwkt.R;
import com.teltalia.xxwkt.application.MyApp;
import com.teltalia.xxwkt.base.BaseActivity;
import com.teltalia.xxwkt.domain.BaseBean;
import com.teltalia.xxwkt.domain.Login;
import com.teltalia.xxwkt.domain.User;
import com.teltalia.xxwkt.domain.VersionInfo;
import com.teltalia.xxwkt.net.RequestVo;
import com.teltalia.xxwkt.net.ThreadPoolManager;
import com.teltalia.xxwkt.parser.BaseBeanParser;
import com.teltalia.xxwkt.parser.LoginParser;
import com.teltalia.xxwkt.parser.UserInfoParser;
import com.teltalia.xxwkt.parser.VersionInfoParser;
import com.teltalia.xxwkt.utils.CustAlertDialog;
import com.teltalia.xxwkt.utils.NetUtil;
import com.teltalia.xxwkt.utils.ParamsMapUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 登录Activity
 */
@SuppressLint("HandlerLeak")
public class LoginActivity extends BaseActivity {
	private EditText et_username;
	private EditText et_password;
	private Button login_btn;
	private String username;
	private String password;
	/**
	 * Assigned in initDataCallBack and passed to getDataServer when the login button is pressed;
	 * it is null until initDataCallBack has run.
	 */
	private DataCallBack<Login> callback;
	/**
	 * The "config" preferences file: read in onCreate to decide whether to skip the form, and
	 * written after a successful login.
	 */
	private SharedPreferences sp;
	private LinearLayout ll_login;
	private LinearLayout ll_chose;
	private LinearLayout ll_category;
	private TextView tv_category;
	private TextView tv_gexianneiqin;
	private TextView tv_gexianwaiqin;
	private TextView tv_baofeineiqin;
	private TextView tv_baofeiwaiqin;
	private TextView tv_kaoshixueyuan;
	private Animation category_appear;
	private Animation category_disappear;
	private RequestVo vo;
	/**
	 * Category code sent with the login request. It starts as "0", the code 个险外勤 sets. After a
	 * successful login it is overwritten with the server's type, which then decides the route and
	 * is stored.
	 */
	private String type = "0";
	/**
	 * True while the category panel is shown. It is set when the panel opens and cleared only when
	 * the disappear animation ends.
	 */
	private boolean isShow = false;
	/**
	 * The "first" intent extra, false when absent; only a true value lets saved ids skip the form.
	 */
	private boolean first;

	// 新版本提示
	private static final int OLD_VERSION = 0;
	/**
	 * Codes CheckVersionRunnable puts in msg.what for checkVersionHandler. Only NEW_VERSION also
	 * carries a VersionInfo in msg.obj.
	 */
	public static final int NEW_VERSION = 1;
	public static final int DATA_ERROR = 2;
	public static final int NET_FAIL = 3;
	/**
	 * Installed version name, read by checkVersionHandler before it compares versions.
	 */
	private String versionName;

	/**
	 * 拦截 首次打开 调到最后一级登录界面
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Fullscreen is set before setContentView so the layout is created without the status bar.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.activity_login_new);
		
		sp = this.getSharedPreferences("config", Context.MODE_PRIVATE);
		String id_code = sp.getString("id_code", null);
		String userid = sp.getString("userid", null);
		first = getIntent().getBooleanExtra("first", false);
		
		// The form is built when no id_code and no userid are saved, or when "first" is false.
		// Otherwise a saved userid wins. For example, first=true and userid "u1" goes to
		// MainActivity. first=true with only id_code "x" saved goes to TestOnlyActivity.
		if((TextUtils.isEmpty(id_code) && TextUtils.isEmpty(userid)) || !first){
			// The version check is started only on the branch that shows the form; its result
			// arrives later through checkVersionHandler.
			ThreadPoolManager.getInstance().addTask(new CheckVersionRunnable());
			et_username = (EditText) findViewById(R.id.et_username);
			et_password = (EditText) findViewById(R.id.et_password);
			login_btn = (Button) findViewById(R.id.login_btn);
			login_btn.setOnClickListener(this);

			ll_login = (LinearLayout) findViewById(R.id.ll_login);
			ll_category = (LinearLayout) findViewById(R.id.ll_category);
			tv_category = (TextView) findViewById(R.id.tv_category);
			ll_chose = (LinearLayout) findViewById(R.id.ll_chose);
			tv_gexianneiqin = (TextView) findViewById(R.id.tv_gexianneiqin);
			tv_gexianwaiqin = (TextView) findViewById(R.id.tv_gexianwaiqin);
			tv_baofeineiqin = (TextView) findViewById(R.id.tv_baofeineiqin);
			tv_baofeiwaiqin = (TextView) findViewById(R.id.tv_baofeiwaiqin);
			tv_kaoshixueyuan = (TextView) findViewById(R.id.tv_kaoshixueyuan);
			tv_gexianneiqin.setOnClickListener(this);
			tv_gexianwaiqin.setOnClickListener(this);
			tv_baofeineiqin.setOnClickListener(this);
			tv_baofeiwaiqin.setOnClickListener(this);
			tv_kaoshixueyuan.setOnClickListener(this);
			findViewById(R.id.rl_bg).setOnClickListener(this);
			ll_chose.setOnClickListener(this);

			category_appear = AnimationUtils.loadAnimation(context,
					R.anim.category_appear);
			category_disappear = AnimationUtils.loadAnimation(context,
					R.anim.category_disappear);
			// Only the hiding animation has a listener. When it ends, the panel is removed and the
			// form comes back, so each category choice returns to the form once the animation
			// finishes.
			category_disappear.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					isShow = false;
					ll_category.setVisibility(View.GONE);
					ll_login.setVisibility(View.VISIBLE);
				}
			});

		}else if(!TextUtils.isEmpty(userid)){
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			// finish() removes this screen, so Back does not return to the login form.
			finish();
		}else{
			Intent intent = new Intent(this, TestOnlyActivity.class);
			startActivity(intent);
			finish();
		}

	}

	@Override
	public void onClick(View v) {
		// One listener serves every clickable view, dispatched by view id.
		switch (v.getId()) {
		// Each category entry sets the label, sets the type code, starts the hide animation and
		// closes the keyboard. The codes are 个险外勤 "0", 个险内勤 "1", 保费外勤 "2", 保费内勤 "3" and 考试学员 "4".
		case R.id.tv_kaoshixueyuan:
			tv_category.setText("考试学员");
			type = "4";
			ll_category.startAnimation(category_disappear);
			downSoft();
			break;
		case R.id.rl_bg:

			// A background tap closes the panel while it is open; otherwise it only hides the
			// keyboard.
			if (isShow) {
				ll_category.startAnimation(category_disappear);
			} else {
				downSoft();
			}
			break;
		case R.id.ll_chose:
			// INVISIBLE rather than GONE keeps the form's space in the layout while the panel is
			// shown.
			ll_login.setVisibility(View.INVISIBLE);
			ll_category.setVisibility(View.VISIBLE);
			ll_category.startAnimation(category_appear);
			downSoft();
			isShow = true;
			break;
		case R.id.tv_gexianwaiqin:
			tv_category.setText("个险外勤");
			type = "0";
			ll_category.startAnimation(category_disappear);
			downSoft();
			break;
		case R.id.tv_gexianneiqin:
			tv_category.setText("个险内勤");
			type = "1";
			ll_category.startAnimation(category_disappear);
			downSoft();
			break;
		case R.id.tv_baofeiwaiqin:
			tv_category.setText("保费外勤");
			type = "2";
			ll_category.startAnimation(category_disappear);
			downSoft();
			break;
		case R.id.tv_baofeineiqin:
			tv_category.setText("保费内勤");
			type = "3";
			ll_category.startAnimation(category_disappear);
			downSoft();
			break;
		case R.id.login_btn:
			// Both inputs are trimmed, and an empty one stops the login with a toast before any
			// request is built.
			username = et_username.getText().toString().trim();
			if (TextUtils.isEmpty(username)) {
				MyApp.myApp.showToast("用户名不能为空");
				return;
			}
			password = et_password.getText().toString().trim();
			if (TextUtils.isEmpty(password)) {
				MyApp.myApp.showToast("密码不能为空");
				return;
			}
			// Built as a POST (isGet false) carrying username, password, type and device id; the
			// reply is parsed by LoginParser and delivered to callback.
			vo = new RequestVo("https://service.example/tpwkt/rest/newer/login2", context,
					ParamsMapUtil.getNewerLogin(context, username, password,
							type, MyApp.myApp.deviceId), new LoginParser());
			vo.isGet = false;
			// If getDataServer throws, the exception is printed and the analytics event is
			// skipped.
			try {
				getDataServer(vo, callback);
				MobclickAgent.onEvent(this, "z_3_36");
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	/**
	 * Hides the keyboard using the focused view's window token; does nothing when no view has
	 * focus or the token is null.
	 */
	private void downSoft() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive() && getCurrentFocus() != null) {
			if (getCurrentFocus().getWindowToken() != null) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	@Override
	protected void initView() {
	}

	@Override
	protected void initRequestVo() {
	}

	@Override
	protected void initDataCallBack() {
		callback = new DataCallBack<Login>() {
			@Override
			public void processData(Login object) {
				// A result of "1" means the login was accepted; any other value shows the
				// wrong-credentials toast.
				if ("1".equals(object.result)) {
					if (object.userinfo == null) {
						MyApp.myApp.showToast("用户信息获取失败");
					} else {
						// 登录成功获取用户登录信息
						MyApp.myApp.showToast("登录成功，正在跳转");
						MyApp.myApp.username = username;
						sp.edit().putString("username", username).commit();
						// The first userinfo entry supplies userid and the server's type, which
						// replaces the chosen category code.
						String userid = object.userinfo.get(0).userid;
						type = object.userinfo.get(0).type;
						System.out.println("list.size:_______________" + (object.list == null ? 0 : object.list.size()));
						// An "exam" login stores id_code, real_name and person_id but no userid.
						// On a later launch with first=true, onCreate therefore routes it to
						// TestOnlyActivity.
						if ("exam".equals(type)) {
							if(object.list != null && !object.list.isEmpty() && object.list.get(0) != null){
								String realname = object.list.get(0).real_name;
								String id_code = object.list.get(0).id_code;
								String person_id = object.list.get(0).person_id;
								MyApp.myApp.realname =  realname;
								MyApp.myApp.id_code = id_code;
								MyApp.myApp.person_id = person_id;
								sp.edit().putString("realname", realname).commit();
								sp.edit().putString("id_code", id_code).commit();
								sp.edit().putString("person_id", person_id).commit();
							}
							Intent intent = new Intent(getApplicationContext(),
									TestOnlyActivity.class);
							intent.putExtra("last", true);
							startActivity(intent);
							finish();
						} else {
							String realname = null;
							String nikename = null;
							String email = null;
							String mobile = null;
							String picurl = null;
							if(object.list != null && !object.list.isEmpty() && object.list.get(0) != null){
								picurl = object.list.get(0).picurl;
								nikename = object.list.get(0).nickname;
								realname = object.list.get(0).realname;
								email = object.list.get(0).email;
								mobile = object.list.get(0).mobile;
								MyApp.myApp.realname = realname;
								sp.edit().putString("picurl", picurl).commit();
								sp.edit().putString("realname", realname)
										.commit();
								sp.edit().putString("nikename", nikename)
										.commit();
								sp.edit().putString("email", email).commit();
								sp.edit().putString("mobile", mobile).commit();
							}

							MyApp.myApp.type = type;
							MyApp.myApp.userid = userid;
							sp.edit().putString("userid", userid).commit();
							sp.edit().putString("type", type).commit();
							Intent intent = new Intent(getApplicationContext(),
									MainActivity.class);
							intent.putExtra("last", true);
							// getCallingActivity is null unless this screen was started for a
							// result. In that case MainActivity is started. A caller that asked
							// for a result instead receives result code 1 with the Login object
							// under "userinfo".
							if (getCallingActivity() == null) {
								startActivity(intent);
							}
							setResult(1, new Intent().putExtra("userinfo", object));
							finish();
						}
						
						//设备信息日志
						RequestVo deviceinfoVo = new RequestVo("https://service.example/tpwkt/rest/tj/deviceinfo",
								context, ParamsMapUtil.getDeviceInfo(context, MyApp.myApp.username, MyApp.myApp.deviceId,"YOUR_DEVICE_INFO_KEY"),
								new BaseBeanParser());
						deviceinfoVo.setShowDialog(false);
						DataCallBack<BaseBean> deviceinfoCB = new DataCallBack<BaseBean>() {
							@Override
							public void processData(BaseBean object) {
								if(!"exam".equals(type)){
								}
							}
						};

						RequestVo newerUserInfoVo = new RequestVo(
								"https://service.example/tpwkt/rest/newer/userinfo",
								context, ParamsMapUtil.getNewerUserInfo(context,
										"", type), new UserInfoParser());
						newerUserInfoVo.setShowDialog(false);

						DataCallBack<User> cb = new DataCallBack<User>() {
							@Override
							public void processData(User object) {
								if ("1".equals(object.result)) {
									String picurl = object.list.get(0).picurl;
									String realname = object.list.get(0).realname;
									String nikename = object.list.get(0).nickname;
									String email = object.list.get(0).email;
									String mobile = object.list.get(0).mobile;
									MyApp.myApp.realname = realname;
									sp.edit().putString("picurl", picurl)
											.commit();
									sp.edit().putString("realname", realname)
											.commit();
									sp.edit().putString("nikename", nikename)
											.commit();
									sp.edit().putString("username", username)
											.commit();
									sp.edit().putString("email", email)
											.commit();
									sp.edit().putString("mobile", mobile)
											.commit();
								} else {
									MyApp.myApp.showToast("个人信息获取失败");
								}
							}
						};
					}
				} else {
					MyApp.myApp.showToast("用户名或密码错误");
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

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Runs on the thread pool because NetUtil.post blocks. The finally block always sends the
	 * message once, even after an exception.
	 */
	private class CheckVersionRunnable implements Runnable {

		@Override
		public void run() {

			Message msg = Message.obtain();

			RequestVo versionVo = new RequestVo(
					"https://service.example/tpwkt/rest/mgr/version",
					LoginActivity.this.getApplicationContext(),
					ParamsMapUtil.getVersionInfo(
							LoginActivity.this.getApplicationContext(),
							"10002", "2","YOUR_VERSION_KEY"), new VersionInfoParser());
			// 向服务器发送post请求
			try {

				Object obj = NetUtil.post(versionVo);

				// 对返回的数据进行解析
				if (obj != null && obj instanceof VersionInfo) {
					final VersionInfo info = (VersionInfo) obj;

					System.out.println("versioninfo::::::" + info);

					if ("0".equals(info.result)) {
						// 已经是最新版本
						msg.what = OLD_VERSION;
					} else if ("1".equals(info.result)) {
						msg.what = NEW_VERSION;
						msg.obj = info;
					}
				} else {
					msg.what = DATA_ERROR;
				}

			} catch (Exception e) {
				e.printStackTrace();
				// Any exception from the request or the parsing is reported as NET_FAIL.
				msg.what = NET_FAIL;
			} finally {
				// 发送消息
				checkVersionHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may show the dialog.
	 */
	private Handler checkVersionHandler = new Handler() {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(android.os.Message msg) {

			PackageManager packageManager = getPackageManager();
			PackageInfo packageInfo;
			try {
				// Re-read on every message. If the lookup fails, versionName keeps its previous
				// value and may be null.
				packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
				versionName = packageInfo.versionName;
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}

			switch (msg.what) {

			// Only NEW_VERSION does any work; the other codes fall through to empty cases.
			case NEW_VERSION:
				try {

					// 获取服务器与当前版本信息
					final VersionInfo info = (VersionInfo) msg.obj;
					// The dotted parts are compared one by one as numbers, a missing part counting
					// as 0, e.g. "1.10" is newer than "1.9" and "1.0.0" equals "1.0". Non-numeric
					// text, or a null version, throws and is swallowed below, so no dialog is shown.
					String[] newParts = info.version.trim().split("\\."), oldParts = versionName.split("\\.");
					int nVersion = 0, oVersion = 0;
					// The loop stops at the first part that differs. For "2.1.3" against "2.1",
					// parts 0 and 1 match, then part 2 gives nVersion 3 and oVersion 0, so the
					// loop ends with 3 > 0.
					for (int i = 0; i < Math.max(newParts.length, oldParts.length) && nVersion == oVersion; i++) {
						nVersion = i < newParts.length ? Integer.parseInt(newParts[i]) : 0;
						oVersion = i < oldParts.length ? Integer.parseInt(oldParts[i]) : 0;
					}
					System.out.println("nVersion:" + nVersion +",oVersion:" + oVersion);

					// Only a strictly larger server version prompts an update. An equal or smaller
					// one is ignored.
					if (nVersion > oVersion) {

						// 跟新版本
						showUpdateDialog("检测到新版本:" + info.version + ",\n请及时进行版本更新！",
								new OnClickListener() {
									@Override
									public void onClick(View arg0) {
										// 启动默认的浏览器来下载更新版本
										Intent intent = new Intent();
										intent.setAction(Intent.ACTION_VIEW);
										Uri content_url = Uri
												.parse(info.appurl);
										intent.setData(content_url);
										startActivity(intent);
										finish();
									}
								});
					}
				} catch (Exception e) {
				}
				break;
			case OLD_VERSION:
				break;
			case DATA_ERROR:
				break;
			case NET_FAIL:
				break;
			}
		};
	};

	/**
	 * The dialog is made non-cancelable and has only a positive button, whose listener is passed
	 * in.
	 */
	private void showUpdateDialog(String msg, OnClickListener listener) {
		CustAlertDialog dialog = new CustAlertDialog(LoginActivity.this)
				.builder().setMsg(msg)
				.setPositiveButton("现在就去", listener);
		dialog.setCancelable(false);
		dialog.show();
	}
}
