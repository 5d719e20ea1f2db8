/*
 * Hosts the app's main screen: five tab fragments inside one frame, switched by a radio group,
 * plus background checks whose results come back to the UI thread through two handlers. onCreate
 * turns on push, preloads a saved head image, calls init and only then attaches the tab listener.
 * init builds the fragment list and queues the version and message checks on the thread pool, and
 * onResume queues the device check unless the launching intent set "last". The version check
 * reports to checkVersionHandler; the device and message checks share handler. Message codes
 * overlap in value, so each code means only what the handler receiving it switches on.
 */
package com.teltalia.xxwkt.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioGroup;

import com.teltalia.xxwkt.R;
import com.teltalia.xxwkt.application.MyApp;
import com.teltalia.xxwkt.domain.BaseBean;
import com.teltalia.xxwkt.domain.MyMessage;
import com.teltalia.xxwkt.domain.VersionInfo;
import com.teltalia.xxwkt.fragment.ClassFragment;
import com.teltalia.xxwkt.fragment.FindFragment;
import com.teltalia.xxwkt.fragment.RecoFragment2;
import com.teltalia.xxwkt.fragment.TestFragmentHome;
import com.teltalia.xxwkt.fragment.VIPFragment2;
import com.teltalia.xxwkt.net.RequestVo;
import com.teltalia.xxwkt.net.ThreadPoolManager;
import com.teltalia.xxwkt.parser.BaseBeanParser;
import com.teltalia.xxwkt.parser.MessageParser;
import com.teltalia.xxwkt.parser.VersionInfoParser;
import com.teltalia.xxwkt.utils.CustAlertDialog;
import com.teltalia.xxwkt.utils.MyDialog;
import com.teltalia.xxwkt.utils.NetUtil;
import com.teltalia.xxwkt.utils.Options;
import com.teltalia.xxwkt.utils.ParamsMapUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends FragmentActivity {

	private RadioGroup main_radio;
	/**
	 * The five fragment fields are created once in init and kept for the activity's life; tab
	 * switches hide and show these same instances rather than recreating them.
	 */
	private RecoFragment2 recoFragment; // 推荐的fragment
	private FindFragment findFragment; // 发现的fragment
	private ClassFragment classFragment; // 分类的fragment
	private TestFragmentHome testFragment; // 模考的fragment
	private VIPFragment2 vipFragment; // vip的fragment
	/**
	 * Its positions 0 to 4 must match the index values set in the tab listener.
	 */
	private List<Fragment> fragmentList;
	private int index;
	/**
	 * The fragment currently shown; the tab listener hides it before showing the next one.
	 */
	private Fragment preFragment;
	private FragmentManager manager;
	/**
	 * SUCCESS and NEW_VERSION share 1, NET_ERROR and DATA_ERROR share 2, NET_FAIL and SAME share
	 * 3, ERROR and OLD_VERSION share 0. A device-info failure sent as NET_FAIL therefore reaches
	 * handler's SAME case and is ignored.
	 */
	protected static final int SUCCESS = 1;
	public static final int NEW_VERSION = 1;
	private static final int OLD_VERSION = 0;
	private String versionName;
	public static final int NET_FAIL = 3;
	protected static final int ERROR = 0;
	protected static final int NET_ERROR = 2;
	public static final int DATA_ERROR = 2;
	private boolean isFirstPressed = true;
	private long firstTime;
	/**
	 * Makes the two one-time analytics events in onResume fire once per activity instance.
	 */
	boolean flag = true;
	protected static final int SAME = 3;
	private boolean last;
	private PushAgent mPushAgent;
	private ImageLoader loader = ImageLoader.getInstance();
	private DisplayImageOptions options = Options.getListOptions();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// 开启推送
		mPushAgent = PushAgent.getInstance(this);

		mPushAgent.enable();
		
		// Runs the alias registration on its own thread; any exception is only printed.
		new Thread() {
			public void run() {
				try {
					mPushAgent.addAlias("123", "KAIXIN");
					mPushAgent.addExclusiveAlias("123", "KAIXIN");
				} catch (Exception e) {		
					e.printStackTrace();
				}

			};
		}.start();
		// When a picture URL was saved, the loaded bitmap is stored on MyApp for other screens;
		// failure or cancel leaves the old value.
		String picurl = MyApp.myApp.sp.getString("picurl", null);
		if (picurl != null) {
			loader.loadImage(picurl, options, new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {

				}

				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {

				}

				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					MyApp.myApp.headBitmap = loadedImage;
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {

				}
			});

		}
		UmengRegistrar.getRegistrationId(this);
		PushAgent.getInstance(this).onAppStart();
		UmengUpdateAgent.update(this);

		// init must run before the listener is attached: init calls check on the radio group, and
		// with a listener already set that call would reach onCheckedChanged before fragmentList
		// and manager exist.
		init();

		main_radio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// An unknown id leaves index at its last value, so the previous tab is simply
				// shown again.
				switch (checkedId) {
				case R.id.rb_reco: // 点击推荐Fragment
					index = 0;
					break;
				case R.id.rb_find: // 点击发现Fragment
					index = 1;
					break;
				case R.id.rb_class: // 点击分类Fragment
					index = 2;
					break;
				case R.id.rb_test: // 点击模考Fragment
					index = 3;
					break;
				case R.id.rb_vip: // 点击VIPFragment
					index = 4;
					break;
				default:
					break;
				}
				if (preFragment != null) {
					manager.beginTransaction().hide(preFragment).commit();
				}
				// A fragment is added to the frame the first time its tab is picked; later picks
				// only show it again, keeping its views and state.
				if (!fragmentList.get(index).isAdded()) {
					// 当fragment没有被添加到framelayout里面时
					manager.beginTransaction()
							.add(R.id.frame_content, fragmentList.get(index))
							.commit();

				} else {
					// 当fragment已经被添加到framelayout里面时。
					manager.beginTransaction()
							.show(fragmentList.get(index)).commit();
				}
				preFragment = fragmentList.get(index);

			}
		});
	}

	private void init() {
		main_radio = (RadioGroup) findViewById(R.id.main_radio);
		
		
		// Selects the first tab without triggering the tab listener, which is not yet attached;
		// the first fragment is added by hand below.
		main_radio.check(R.id.rb_reco); // 首次打开APP，加载推荐页面。
		// When true, onResume skips the device check.
		last = getIntent().getBooleanExtra("last", false);
		recoFragment = new RecoFragment2(); // 实例化推荐的Fragment
		findFragment = new FindFragment(); // 实例化发现的Fragment
		classFragment = new ClassFragment(); // 实例化分类的Fragment
		vipFragment = new VIPFragment2(); // 实例化vip的Fragment
		testFragment = new TestFragmentHome(); // 实例化模考的Fragment
		fragmentList = new ArrayList<Fragment>();
		fragmentList.add(recoFragment); // 添加到集合中
		fragmentList.add(findFragment);
		fragmentList.add(classFragment);
		fragmentList.add(testFragment); // 添加模考的Fragment
		fragmentList.add(vipFragment); // 添加VIP的Fragment
		manager = this.getSupportFragmentManager(); // 管理Fragment
		manager.beginTransaction().add(R.id.frame_content, recoFragment)
				.commit(); // 进行切换Fragment

		preFragment = recoFragment; // fragment的引用指向RecoFragment，便于第二页通过transactioin隐藏
		ThreadPoolManager.getInstance().addTask(new CheckVersionRunnable());
		ThreadPoolManager.getInstance().addTask(checkMessageRunnable);
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Each resume sends the device check again unless "last" is set, and scrolls the VIP fragment
	 * back to the top.
	 */
	@Override
	public void onResume() {

		super.onResume();
		MobclickAgent.onEvent(MainActivity.this, "z_3_33");
		if (flag) {
			MobclickAgent.onEvent(MainActivity.this, "z_3_3");
			MobclickAgent.onEvent(MainActivity.this, "z_3_37");
			flag = false;
		}
		MobclickAgent.onResume(this);
		if (vipFragment != null) {
			vipFragment.scrollToTop();
		}
		if (!last) {
			ThreadPoolManager.getInstance().addTask(new DeviceInfoRunnable());
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 检查版本更新
	 * 
	 */
	private class CheckVersionRunnable implements Runnable {

		@Override
		public void run() {
			Message msg = Message.obtain();

			RequestVo versionVo = new RequestVo(
					"https://app-server.example/tpwkt/rest/mgr/version",
					getApplicationContext(),
					ParamsMapUtil.getVersionInfo(getApplicationContext(),
							"10002", "2", "YOUR_VERSION_KEY"), new VersionInfoParser());

			try {
				Object response = NetUtil.post(versionVo);
				if (response != null && response instanceof VersionInfo) {
					VersionInfo versionInfo = (VersionInfo) response;
					System.out.println("versioninfo::::::" + versionInfo);
					// A result that is neither "0" nor "1" leaves what at its default 0, the same
					// as OLD_VERSION.
					if ("0".equals(versionInfo.result)) {
						msg.what = OLD_VERSION;
					} else if ("1".equals(versionInfo.result)) {
						// 最新版本
						msg.what = NEW_VERSION;
						msg.obj = versionInfo;
					}

				} else {
					msg.what = NET_ERROR;
				}

			} catch (Exception e) {
				msg.what = NET_FAIL;
				e.printStackTrace();
			} finally {
				checkVersionHandler.sendMessage(msg);
			}

		}
	}

	/**
	 * 提交设备信息
	 * 
	 */
	private class DeviceInfoRunnable implements Runnable {
		@Override
		public void run() {
			RequestVo deviceinfoVo = new RequestVo(
					"https://app-server.example/tpwkt/rest/tj/deviceinfo",
					MainActivity.this,
					ParamsMapUtil.getDeviceInfo(MainActivity.this,
							MyApp.myApp.username, MyApp.myApp.deviceId,
							"YOUR_DEVICE_KEY"), new BaseBeanParser());
			Message msg = Message.obtain();
			try {
				Object bean = NetUtil.get(deviceinfoVo);
				if (bean instanceof BaseBean) {
					BaseBean baseBean = (BaseBean) bean;

					// A result of "1" is sent as SAME, which the handler ignores. Any other result
					// logs the user out.
					if ("1".equals(baseBean.result)) {

						msg.what = SAME;
					} else {
						msg.what = DIFFERENT;
					}
				} else {
					msg.what = ERROR;
				}
			} catch (Exception e) {
				msg.what = NET_FAIL;
			} finally {
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Runs on the UI thread. Reads the installed versionName on every message, then acts only on
	 * NEW_VERSION; other codes do nothing.
	 */
	private Handler checkVersionHandler = new Handler() {
		public void handleMessage(Message msg) {

			// 获取packagemanager的实例
			PackageManager packageManager = getPackageManager();
			String pkName = getPackageName();
			try {
				PackageInfo packageInfo = packageManager.getPackageInfo(pkName,
						0);

				versionName = packageInfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			switch (msg.what) {
			case MainActivity.NET_ERROR:
				break;
			case NEW_VERSION:
				// A non-numeric version part throws in parseInt and the empty catch swallows it,
				// so no dialog appears. The same holds if versionName stayed null.
				try {
					final VersionInfo info = (VersionInfo) msg.obj;
					// The dotted parts are compared one by one as numbers, a missing part counting
					// as 0, e.g. "2.1" against an installed "2.0.9", so the dialog shows.
					String[] newParts = info.version.trim().split("\\."), oldParts = versionName.split("\\.");
					int nVersion = 0, oVersion = 0;
					// The loop stops at the first pair of parts that differ; equal versions end
					// with nVersion == oVersion, and no dialog shows.
					for (int i = 0; i < Math.max(newParts.length, oldParts.length) && nVersion == oVersion; i++) {
						nVersion = i < newParts.length ? Integer.parseInt(newParts[i]) : 0;
						oVersion = i < oldParts.length ? Integer.parseInt(oldParts[i]) : 0;
					}
					System.out
							.println("nVersion:" + nVersion + ",oVersion:"
									+ oVersion);
					if (nVersion > oVersion) {
						// The dialog cannot be dismissed; its button opens the download URL in a
						// viewer and closes this activity.
						showUpdateDialog("检测到新版本:" + info.version + ",\n请及时进行版本更新！",
								new View.OnClickListener() {

									@Override
									public void onClick(View view) {
										// 打开新版本的下载地址
										Intent intent = new Intent();
										intent.setAction(Intent.ACTION_VIEW);
										Uri content_url = Uri.parse(info.appurl);
										intent.setData(content_url);
										startActivity(intent);
										finish();
									}

								});
					}
				} catch (Exception e) {

				}
				break;
			}
		}

	};
	protected static final int DIFFERENT = 4;
	/**
	 * Handles device and message check results on the UI thread; ERROR, NET_ERROR and NET_FAIL
	 * match no case or SAME and leave the screen unchanged.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 设备信息相同
			case SAME:
				break;
			// 不同设备
			case DIFFERENT:
				// Clears the saved and in-memory user id before opening the login screen, so the
				// session ends even if login is abandoned.
				MyApp.myApp.showToast("不同设备已登录");
				MyApp.myApp.sp.edit().putString("userid", null).commit();
				MyApp.myApp.userid = null;
				Intent intent = new Intent(MainActivity.this,
						LoginActivity.class);
				startActivity(intent);
				finish();
				break;
			// 收到新消息
			case SUCCESS:
				MyMessage message = (MyMessage) msg.obj;
				String lasttime = MyApp.myApp.sp.getString("lasttime", null);
				System.out.println("111" + lasttime);
				System.out.println("222" + message.lasttime);
				System.out.println("收到请求了~");
				// The dialog shows only when the server's lasttime differs from the stored one.
				// Storing it below afterwards means each new value prompts once, e.g. stored "a"
				// and received "b" shows it, and a second "b" does not.
				if (lasttime == null || !lasttime.equals(message.lasttime)) {
					showDialog("您有收到新消息，是否现在去查看?",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									Intent intent = new Intent(
											getApplicationContext(),
											MessageActivity.class);
									startActivity(intent);
								}
							}, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}, true);

				}
				MyApp.myApp.sp.edit().putString("lasttime", message.lasttime)
						.commit();

				break;
			}

		}
	};

	/**
	 * super is not called, so the fragment manager's state is not written to the bundle; a
	 * recreated activity relies on init adding fresh fragments.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	@Override
	public void onBackPressed() {
		// Exit needs two presses no more than 2000 ms apart, e.g. 0 and 1500 ms. A press after a
		// longer gap shows the toast again, and the next press within 2000 ms exits.
		long currenttime = System.currentTimeMillis();
		// firstTime is updated on every press, so the 2000 ms window is always measured from the
		// press just before.
		if (isFirstPressed) {
			MyApp.myApp.showToast("再按一次退出程序~");
			isFirstPressed = false;
		} else {

			if (currenttime - firstTime > 2000) {
				isFirstPressed = false;
				MyApp.myApp.showToast("再按一次退出程序~");
			} else {
				finish();
			}
		}
		firstTime = currenttime;
	}

	// 检测消息
	private Runnable checkMessageRunnable = new Runnable() {
		@Override
		public void run() {
			System.out.println("开启子线程");
			Message msg = Message.obtain();
			try {
				String userid = MyApp.myApp.sp.getString("userid", "1");
				RequestVo vo = new RequestVo(
						"https://app-server.example/tpwkt/rest/msglist?",
						getApplicationContext(),
						ParamsMapUtil.getMessage(getApplicationContext(),
								userid, "12"), new MessageParser());
				MyMessage message = (MyMessage) NetUtil.get(vo);
				// A null reply throws NullPointerException here and follows the catch path.
				if ("1".equals(message.result)) {
					msg.what = SUCCESS;
					msg.obj = message;
				}else {
					msg.what = ERROR;
				}

			} catch (Exception e) {
				msg.what = NET_ERROR;
				e.printStackTrace();
				return;
			} finally {
				handler.sendMessage(msg);
			}
		}

	};

	/**
	 * Both button listeners are passed in by the caller; iscancelable decides whether back or an
	 * outside tap may close the dialog.
	 */
	private void showDialog(String msg, DialogInterface.OnClickListener listener,
			DialogInterface.OnClickListener nListener, boolean iscancelable) {
		MyDialog.Builder builder = new MyDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage(msg);
		builder.setPositiveButton("现在就去", listener);
		builder.setNegativeButton("下次再说", nListener);
		MyDialog dialog = builder.create();
		dialog.setCancelable(iscancelable);
		dialog.show();

	}

	private void showUpdateDialog(String msg,
			android.view.View.OnClickListener listener) {

		CustAlertDialog dialog = new CustAlertDialog(this).builder()
				.setMsg(msg).setPositiveButton("现在就去", listener);
		dialog.setCancelable(false);
		dialog.show();
	}

}
