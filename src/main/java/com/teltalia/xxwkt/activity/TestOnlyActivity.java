/*
 * Hosts TestFragmentHome in the frag_test container and runs two background checks through
 * ThreadPoolManager. A version check is queued once in onCreate, and a device check is queued on
 * every resume unless the "last" extra is true. Each runnable always posts one Message to its own
 * Handler, and these handlers are created with the activity on the main thread. handler logs the
 * user out on DIFFERENT. checkVersionHandler compares version strings on NEW_VERSION and may show
 * an update dialog that opens a download link. Back needs a second press within 2 s to exit.
 */
package com.teltalia.xxwkt.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.teltalia.xxwkt.R;
import com.teltalia.xxwkt.application.MyApp;
import com.teltalia.xxwkt.domain.BaseBean;
import com.teltalia.xxwkt.domain.VersionInfo;
import com.teltalia.xxwkt.fragment.TestFragmentHome;
import com.teltalia.xxwkt.net.RequestVo;
import com.teltalia.xxwkt.net.ThreadPoolManager;
import com.teltalia.xxwkt.parser.BaseBeanParser;
import com.teltalia.xxwkt.parser.VersionInfoParser;
import com.teltalia.xxwkt.utils.CustAlertDialog;
import com.teltalia.xxwkt.utils.NetUtil;
import com.teltalia.xxwkt.utils.ParamsMapUtil;
import com.umeng.analytics.MobclickAgent;

public class TestOnlyActivity extends FragmentActivity {

    /**
     * Time in milliseconds of the previous back press, updated on every press.
     */
    private long firstTime;
	private String versionName;
	/**
	 * From the "last" intent extra, defaulting to false. When true, the device check is skipped on
	 * resume.
	 */
	private boolean last;
	/**
	 * Makes the z_3_3 and z_3_37 events fire only on the first resume of this instance.
	 */
	private boolean flag = true;

    /**
     * The codes overlap: DIFFERENT and NEW_VERSION are both 1, SAME and OLD_VERSION 0, ERROR and
     * DATA_ERROR 2. Each handler reads them with its own meaning. DeviceInfoRunnable sends SAME,
     * DIFFERENT, DATA_ERROR or NET_FAIL.
     */
    public static final int DATA_ERROR = 2;
	public static final int NET_FAIL = 3;
	public static final int NEW_VERSION = 1;
	public static final int DIFFERENT = 1;
	public static final int SAME = 0;
	private static final int OLD_VERSION = 0;
	public static final int ERROR = 2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_testonly);
        TestFragmentHome fragment = new TestFragmentHome();
        
        last = getIntent().getBooleanExtra("last", false);
        
        // The fragment is put into frag_test with replace, so it takes the place of anything
        // already in that container.
        getSupportFragmentManager().beginTransaction().replace(R.id.frag_test,
                fragment).commit();
        
        // The version check is queued once per creation, and its result arrives in
        // checkVersionHandler.
        ThreadPoolManager.getInstance().addTask(new CheckVersionRunnable());
        
       
    }

    @Override
    public void onBackPressed() {
        long currenttime = System.currentTimeMillis();
        // The very first press only shows the prompt, with no timing check.
        if(isFirstPressed){
            MyApp.myApp.showToast("再按一次退出程序~");
            isFirstPressed = false;
        }else{
            // A slower press shows the prompt again, and a press within 2 s of it exits. Presses
            // at 0, 3000 and 3500 ms exit at 3500.
            if(currenttime-firstTime>2000){
                isFirstPressed = false;
                MyApp.myApp.showToast("再按一次退出程序~");
            }else{
                finish();
            }
        }
        // Every press is timed from the one before it, not from the first prompt.
        firstTime = currenttime;
    }

    /**
     * True until the first back press, after which only the 2-second comparison decides.
     */
    private boolean isFirstPressed = true;
    
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onEvent(this, "z_3_33");
		if(flag){
	        MobclickAgent.onEvent(this, "z_3_3");
	        MobclickAgent.onEvent(this, "z_3_37");
	        flag = false;
		}
		
		System.out.println("onresume-----------------------");
		// This runs on every resume, so returning from another screen checks the device again.
		if (!last) {
			DeviceInfoRunnable runnable = new DeviceInfoRunnable();
			ThreadPoolManager.getInstance().addTask(runnable);
		}
	};
	
    /**
     * Only DIFFERENT acts. SAME, DATA_ERROR and NET_FAIL fall into default and are ignored.
     */
    private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

			case DIFFERENT : // 不同设备登录,跳转到登录页面
				MyApp.myApp.showToast("不同设备已登录");
				// id_code and person_id are cleared both in preferences and in memory before going
				// to the login screen.
				MyApp.myApp.sp.edit().putString("id_code", null)
						.commit();
				MyApp.myApp.sp.edit().putString("person_id", null)
						.commit();
				MyApp.myApp.id_code = null;
				MyApp.myApp.person_id = null;
				Intent intent = new Intent(TestOnlyActivity.this,
						LoginActivity.class);
				startActivity(intent);
				finish();
				break;
			default:
				break;
			}
		};
	};

	
	
	
	/**
	 *  上传设备信息
	 *
	 */
	private class DeviceInfoRunnable implements Runnable{
        @Override
        public void run() {
            // Sends the stored id_code and deviceId so the server can compare them with the device
            // it has on record.
            RequestVo deviceinfoVo = new RequestVo("https://wkt.example/rest/tj/deviceinfo",
                    TestOnlyActivity.this,
                    ParamsMapUtil.getDeviceInfo(
                            TestOnlyActivity.this,  MyApp.myApp.id_code, MyApp.myApp.deviceId, "DEVICEINFO_KEY"),
                    new BaseBeanParser());
               // The message is obtained before the try so that the finally block always has
               // something to send.
               Message msg = Message.obtain();
            try {
                Object obj = NetUtil.get(deviceinfoVo);
                if (obj instanceof BaseBean) {
                    BaseBean bean = (BaseBean) obj;
                    // Any result other than "1", null included, counts as a different device and
                    // leads to logout.
                    if ("1".equals(bean.result)){
                        msg.what = SAME;
                    }else{ 
                        msg.what = DIFFERENT;
                    }
                }else {
                    // A null or non-BaseBean parse result gives DATA_ERROR, which the handler
                    // ignores.
                    msg.what = DATA_ERROR;
                }
            } catch (Exception e) {
                msg.what = NET_FAIL;
            }finally {
                handler.sendMessage(msg);
            }
        }
	    
	}
	
	
	
	private Handler checkVersionHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			// Re-read for every message.
			PackageManager packageManager = getPackageManager();
			try {
				// If the lookup fails, versionName keeps its previous value, null on the first
				// message. The split below then throws into the empty catch and no dialog appears.
				PackageInfo packageInfo = packageManager.getPackageInfo(
						getPackageName(), 0);
				versionName = packageInfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			switch (msg.what) {
			case NEW_VERSION:

			    try {
                    final VersionInfo info = (VersionInfo) msg.obj;
                    // The dotted parts are compared one by one as numbers, a missing part counting
                    // as 0. For example, server 2.10 against installed 2.9.1 compares 10 with 9, so
                    // the dialog appears. A missing or non-numeric version lands in the catch and
                    // shows nothing.
                    String[] newParts = info.version.trim().split("\\."), oldParts = versionName.split("\\.");
                    int nVersion = 0, oVersion = 0;
                    // Equal versions such as 2.1 against 2.1.0 finish the loop with both values 0,
                    // so no dialog is shown.
                    for (int i = 0; i < Math.max(newParts.length, oldParts.length) && nVersion == oVersion; i++) {
                        nVersion = i < newParts.length ? Integer.parseInt(newParts[i]) : 0;
                        oVersion = i < oldParts.length ? Integer.parseInt(oldParts[i]) : 0;
                    }
                    if (nVersion > oVersion) {
                        // 有新的版本,弹出对话框提示版本更新
                        showUpdateDialog("检测到新版本:"+info.version+",\n请及时进行版本更新！", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 跳转到网页
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                Uri content_url = Uri.parse(info.appurl);
                                intent.setData(content_url);
                                startActivity(intent);
                                // The activity closes after the browser is opened.
                                finish();
                            }
                        });
                    }
                
                } catch (Exception e) {
                    
                }
			break;

			default:
				break;
			}
		};
	};
	 
	    /**
	     * 展示更新提示框
	     * @param message
	     * @param listener
	     */
	    private void showUpdateDialog(String message, View.OnClickListener listener){
			// The dialog has a message and one positive button, whose listener is the one passed
			// in, and it is made non-cancelable.
			CustAlertDialog dialog = new CustAlertDialog(this).builder()
					    .setMsg(message)
					    .setPositiveButton("现在就去", listener);
			dialog.setCancelable(false);						        
			dialog.show();
	    }
	    
	    private class CheckVersionRunnable implements Runnable{
	        @Override
	        public void run() {
	            Message msg = Message.obtain();
                // Uses the application context, so the request does not hold a reference to this
                // activity's context.
                RequestVo versionVo = new RequestVo("https://wkt.example/rest/mgr/version",TestOnlyActivity.this.getApplicationContext(), ParamsMapUtil.getVersionInfo(TestOnlyActivity.this.getApplicationContext(), "10002", "2", "VERSION_KEY"), new VersionInfoParser());
                try {
                    Object obj = NetUtil.post(versionVo);
                    if(obj != null && obj instanceof VersionInfo){
                        VersionInfo info = (VersionInfo) obj;
                        System.out.println("versioninfo::::::"+info);
                        // Only "0" and "1" set a code. Any other result leaves what at 0 from
                        // Message.obtain(), which is OLD_VERSION, and the handler shows nothing.
                        if("0".equals(info.result)){
                            msg.what = OLD_VERSION;
                        }else if("1".equals(info.result)){
                            msg.what = NEW_VERSION;
                            msg.obj = info;
                        }
                    }else{
                        msg.what = DATA_ERROR;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = NET_FAIL;
                }finally{
                    // Always sends exactly one message, including after an exception.
                    checkVersionHandler.sendMessage(msg);
                }
	        }
	        
	    }

}
