/*
 * The process-wide Application that holds state shared across screens, reached through the static
 * myApp. onCreate publishes the instance first, then opens the "config" preferences, restores the
 * saved login fields, sets up the image loader, and allocates the quiz answer array. It goes on to
 * read the device id, register the push handlers, and delete the history and collection databases
 * while the stored flag says they exist. Finally it starts two services and installs a crash
 * handler that writes a log file. Incoming notifications are recorded through PushDao as course or
 * plain pushes. Clicking a notification opens the course detail screen or the message screen.
 */
package com.teltalia.xxwkt.application;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.teltalia.xxwkt.activity.MessageActivity;
import com.teltalia.xxwkt.activity.VLessonDetailActivity;
import com.teltalia.xxwkt.db.dao.PushDao;
import com.teltalia.xxwkt.domain.Push;
import com.teltalia.xxwkt.domain.QuestionItem;
import com.teltalia.xxwkt.domain.TestInfo;
import com.teltalia.xxwkt.domain.VLesson;
import com.teltalia.xxwkt.net.ThreadPoolManager;
import com.teltalia.xxwkt.serivce.AlermService;
import com.teltalia.xxwkt.serivce.NetworkStateService;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * 自定义的应用程序
 */
public class MyApp extends Application {
	/**
	 * Set in onCreate. Any code reading it before then gets null.
	 */
	public static MyApp myApp;
	public SharedPreferences sp;// 存储共享参数的信息
	/**
	 * A single editor created at startup and shared by callers.
	 */
	public SharedPreferences.Editor edit;// 存储共享参数的编辑器
	/**
	 * Restored from preferences in onCreate, and "" when never saved.
	 */
	public String userid;// 用户的ID号，请求的时候接口时需要传递本参数
	public String username;// 用户的登录名
	public String realname;// 用户真正的名字
	public String id_code;// 身份证号
	public String person_id;// 数据库中的id
	public Context context;// 程序的上下文环境
	public String pagejson;// 页面的信息的json;
	public String type;// 消防的url类型
	public String deviceId;// 手机的deviceId
	public Object object;// 扩展的额外的数据类
	/**
	 * The tracked activities, with the newest first, because addActivity uses addFirst.
	 */
	public LinkedList<Activity> mActivitys = new LinkedList<Activity>();
	// 标识系统中是否存在数据库
	public boolean flag = true;
	// 本地头像的图片
	public Bitmap headBitmap;

	// 在线考试的题目
	public List<QuestionItem> qLists;
	// 用户选择的题目的选项
	public int[] chooseOption;
	// 用户的试题是否错误
	public String[] answerState;
	// 错误的题目的下标
	public int[] errorIndex;
	public boolean[] isDone;
	public ThreadPoolManager instance;
	// 最近收到的推送
	public Push push;
	// 推送管理的时间格式
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	/**
	 * Created with this application as its argument when the object is built, which is before
	 * onCreate runs.
	 */
	private PushDao dao = new PushDao(this);

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before anything else, because later steps in this method read state through
		// myApp.
		myApp = this;
		context = getApplicationContext();
		instance = ThreadPoolManager.getInstance();
		sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		edit = sp.edit();
		// 初始化ImageLoad
		initImageLoader(context);

		userid = sp.getString("userid", "");
		username = sp.getString("username", "");
		realname = sp.getString("realname", "");
		id_code = sp.getString("id_code", "");
		person_id = sp.getString("person_id", "");
		// 在线考试的试题
		qLists = new ArrayList<QuestionItem>();
		// Holds 200 answer slots, indexed by question position. All start at 0, meaning
		// unanswered.
		chooseOption = new int[200];

		// 获取手机的设备信息
		TelephonyManager tmManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		deviceId = tmManager.getDeviceId();

		// 设置推送的服务
		PushAgent.getInstance(this).setNotificationClickHandler(notificationClickHandler);
		PushAgent.getInstance(this).setMessageHandler(handler);

		// 创建的时候删除数据库,使用spl中的用来判断本地的数据库是否存在，当存在的时候，创建时将其删除
		exist = myApp.sp.getBoolean("exist", true);
		// The flag defaults to true. It is stored back as true only when both deletes return
		// false, for example when neither database exists, and then the deletes run again on the
		// next launch. If either delete succeeds, the flag is stored as false and later launches
		// skip this block.
		if (exist) {
			// 删除数据库，删除失败时认为仍然存在
			boolean hexist = !context.deleteDatabase("history");
			boolean cexist = !context.deleteDatabase("collection");
			// Uses a fresh editor and commit, so the flag is written before onCreate continues.
			myApp.sp.edit().putBoolean("exist", hexist && cexist).commit();

		}
		// 开启网络状态监听服务
		startService(new Intent(context, NetworkStateService.class));
		startService(new Intent(context, AlermService.class));
		// Installed last, so exceptions thrown earlier in onCreate do not reach this handler.
		Thread.setDefaultUncaughtExceptionHandler(new MyExecptionHandler());
	}

	private boolean exist;

	// 用来存储设置的请求地址url,默认是false
	public boolean newUrl = false;

	// 添加到栈中
	public void addActivity(Activity acitivity) {
		// New activities go to the front, and exit finishes them from newest to oldest.
		mActivitys.addFirst(acitivity);
	}

	// 从栈中移除
	public void removeActivity(Activity acitivity) {
		mActivitys.remove(acitivity);
	}

	// 退出app
	public void exit() {
		// Finishes every tracked activity. The list itself is not cleared here.
		for (Activity activity : mActivitys) {
			activity.finish();
		}
	}

	// 提示吐司
	public void showToast(String toast) {
		// Uses the application context, so it can be called from anywhere after onCreate.
		Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();

	}

	/**
	 * 初始化ImageLoad
	 * 
	 * @param context
	 */
	public static void initImageLoader(Context context) {

		// The image disk cache lives in an "xxwkt/Cache" directory that StorageUtils resolves for
		// this app.
		File cacheDir = StorageUtils.getOwnCacheDirectory(context, "xxwkt/Cache");
		Log.d("cacheDir", cacheDir.getPath());
		// Configured with three loader threads at reduced priority and one in-memory size per
		// image. Tasks run LIFO, so the latest requests load first. The disk cache is unbounded
		// and names its files by the MD5 of the URI.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPoolSize(3) // 线程池内加载的数量
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())// 将保存的时候的URI名称用MD5
																		// 加密
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.discCache(new UnlimitedDiscCache(cacheDir))
				.writeDebugLogs() // Remove for release app
				.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}

	/** 在主线程中捕获运行时异常 */
	private class MyExecptionHandler implements Thread.UncaughtExceptionHandler {

		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			// Writes every public static Build field plus the stack trace to log.txt on external storage,
			// replacing any earlier file, then kills the process. If any step throws, the process
			// is not killed here.
			try {
				StringWriter strwriter = new StringWriter();
				PrintWriter writer = new PrintWriter(strwriter);

				System.out.println("产生了异常，但是被哥给捕获了。");
				Field[] fileds = Build.class.getDeclaredFields();
				for (Field filed : fileds) {
					// 只读公开的静态字段: 私有的(如TAG)读时抛异常, 实例字段没有对象可读
					if (!Modifier.isPublic(filed.getModifiers()) || !Modifier.isStatic(filed.getModifiers())) continue;
					// Each field goes both to standard output and to the buffer that becomes the
					// log file.
					System.out.println(filed.getName() + "--" + filed.get(null));
					strwriter.write(filed.getName() + "--" + filed.get(null) + "\n");
				}

				// The stack trace is written after the Build fields, so it appears at the end of
				// the file.
				ex.printStackTrace(writer);
				File file = new File(Environment.getExternalStorageDirectory(), "log.txt");
				FileOutputStream fos = new FileOutputStream(file);
				fos.write(strwriter.toString().getBytes());
				fos.close();

				writer.close();
				strwriter.close();

				// 将当前的进程杀掉
				android.os.Process.killProcess(android.os.Process.myPid());
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	// 程序的测试信息
	public TestInfo testInfo = new TestInfo();
	// 点击通知栏触发这个方法，当点击的时候
	UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
		// 自定义消息的点击
		@Override
		public void dealWithCustomAction(Context context, UMessage msg) {
			// Shows the message's custom payload as a long toast before routing.
			Toast.makeText(context, msg.custom, Toast.LENGTH_LONG).show();
			System.out.println(push);
			// The clicked message's own extras decide, as in the message handler below: a missing
			// type or "1" is a course push with a url.
			String type = msg.extra.get("type");
			if (type == null || "1".equals(type)) {
				Intent intent = new Intent(context, VLessonDetailActivity.class);
				intent.putExtra("htmlurl", msg.extra.get("url"));
				// VLessonItem is an inner class, so it needs an enclosing VLesson. Only the title
				// is filled in, and the item is passed to the detail screen through myApp.object.
				VLesson.VLessonItem vLessonItem = new VLesson().new VLessonItem();
				vLessonItem.title = msg.title;
				myApp.object = vLessonItem;
				// NEW_TASK is needed because the activity is started from a non-Activity context.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				MyApp.this.startActivity(intent);
			} else {
				Intent intent = new Intent(context, MessageActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The "push" extra tells MessageActivity it was opened from a notification.
				intent.putExtra("push", true);
				MyApp.this.startActivity(intent);
			}

		}

		@Override
		public void openActivity(Context context, UMessage msg) {
			super.openActivity(context, msg);
			// Runs after the default handling and always opens the detail screen with the clicked
			// message's URL.
			Intent intent = new Intent(MyApp.this.context, VLessonDetailActivity.class);
			// A url that is missing from the extras arrives at the detail screen as a null
			// "htmlurl".
			intent.putExtra("htmlurl", msg.extra.get("url"));
			VLesson.VLessonItem vLessonItem = new VLesson().new VLessonItem();
			vLessonItem.title = msg.title;
			myApp.object = vLessonItem;
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			MyApp.this.startActivity(intent);
			
		}
	};
	// 推送为消息
	UmengMessageHandler handler=new UmengMessageHandler(){
		@Override
		public void dealWithNotificationMessage(Context context, UMessage msg) {
			// The library's default handling runs first, and then the message is recorded.
			super.dealWithNotificationMessage(context, msg);
			// Replaced on each message, so the field always holds the latest push.
			push = new Push();
			push.time = format.format(new Date());
			push.title = msg.title;
			String type = msg.extra.get("type");
			// A missing type or "1" counts as a course push: it gets type 1, keeps its url, and is
			// stored with addMessage. Any other type gets type 2, has no url, and is stored with
			// addPush.
			if (type == null || "1".equals(type)) {
				push.type = 1;
				push.url = msg.extra.get("url");
				dao.addMessage(push);
			} else {
				push.type = 2;
				dao.addPush(push);

			}
		}
	};
	private AlarmManager am;
	private static final int REQUEST_CODE = 0;
	/**
	 * 24 × 60 × 60 × 1000 = 86,400,000 milliseconds, which is one day and fits in an int.
	 */
	private static final int INTERVAL = 24 * 60 * 60 * 1000;


}
