/*
 * On each broadcast, the receiver keeps the context and queues a runnable on the shared thread
 * pool. The runnable fetches the message list over the network off the calling thread and always
 * posts one Message to a Handler created with the receiver. On success, the handler compares the
 * server's lasttime with the value saved in shared preferences, shows a status-bar notification
 * when none is saved or it differs, and then saves the new value.
 */
package com.teltalia.xxwkt.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.teltalia.xxwkt.R;
import com.teltalia.xxwkt.activity.MessageActivity;
import com.teltalia.xxwkt.application.MyApp;
import com.teltalia.xxwkt.domain.MyMessage;
import com.teltalia.xxwkt.net.RequestVo;
import com.teltalia.xxwkt.net.ThreadPoolManager;
import com.teltalia.xxwkt.parser.MessageParser;
import com.teltalia.xxwkt.utils.NetUtil;
import com.teltalia.xxwkt.utils.ParamsMapUtil;

public class RequestAlermReceiver extends BroadcastReceiver {
	protected static final int SUCCESS=1;
	protected static final int ERROR=0;
	protected static final int NET_ERROR=2;
	private Context context;	
	@Override
	public void onReceive(Context context, Intent intent) {
		System.out.println("闹钟响了");
		// Kept in a field because the pooled runnable and setNotiType read it later.
		this.context=context;		
		ThreadPoolManager.getInstance().addTask(myRunnable);

	}
	
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
			case SUCCESS:
				MyMessage message=(MyMessage) msg.obj;
				String lasttime=MyApp.myApp.sp.getString("lasttime", null);
				System.out.println("111"+lasttime);
				System.out.println("222"+message.lasttime);
				System.out.println("收到请求了~");
				
				// Example: saved "A", server "B" gives a notification and saves "B"; the next
				// alarm returning "B" again shows nothing.
				if((lasttime==null)||(!lasttime.equals(message.lasttime))){
					//没有记录或消息时间有变化时发出通知
						setNotiType();
				}
				// Saved on every success, so the next comparison is always against the latest
				// server time.
				MyApp.myApp.sp.edit().putString("lasttime", message.lasttime).commit();
				break;
				
			}
			
		};
	};
	private Runnable myRunnable=new Runnable() {
		
		@Override
		public void run() {
			System.out.println("开启子线程");
			Message msg=Message.obtain();
			try{
				// Falls back to user id "1" when no id has been saved.
				String userid=MyApp.myApp.sp.getString("userid", "1");
				RequestVo vo=new RequestVo("http://service.example/wkt/rest/msglist?", context, ParamsMapUtil.getMessage(context, userid, "12"), new MessageParser());
				MyMessage message=	(MyMessage) NetUtil.get(vo);
				// Only result "1" counts as success; any exception, including a null response,
				// ends in NET_ERROR.
				if("1".equals(message.result)){
					msg.what=SUCCESS;
					msg.obj=message;
				}else{
					msg.what=ERROR;
				}
				
			}catch(Exception e){
				msg.what=NET_ERROR;
				e.printStackTrace();
			}finally{
				// The finally block makes sure the handler gets exactly one message per run,
				// whichever branch set what.
				handler.sendMessage(msg);
			}
		}
	};
	/**
	 * Uses the fixed id 0, so a newer notification replaces an earlier one still showing.
	 */
	private void setNotiType() {
		// 状态栏通知
		NotificationManager myNotiManager = (NotificationManager) context
				.getSystemService(context.NOTIFICATION_SERVICE);
		// 3.定义pendingIntent 负责发送意图，被别人调用
		Intent notifyIntent = new Intent(context, MessageActivity.class);
		// Needed because the activity is started from a non-activity context.
		notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent appIntent = PendingIntent.getActivity(context, 0,
				notifyIntent, 0);
		// 2.定义notification信息
		Notification myNoti = new Notification();
		myNoti.icon = R.drawable.logo03; // 设置图标
		myNoti.tickerText = "您有新的消息，点击查看~"; // 在状态栏中显示的信息
		myNoti.defaults = Notification.DEFAULT_SOUND; // 设置默认铃声
		myNoti.setLatestEventInfo(context, "衔训微课堂", "您有新的消息，点击查看~", appIntent);
		myNoti.flags |= Notification.FLAG_AUTO_CANCEL;// 放到通知栏之后，点击它，即在状态栏上消失，默认是不消失
		// 3.发送通知
		myNotiManager.notify(0, myNoti);
	}
}
