/*
 * Shows the user's message list in a ListView built in code and opens the entry that is tapped.
 * initRequestVo reads the stored user id, falling back to "1", and builds the list request.
 * initDataCallBack prepares the handler that keeps the parsed MyMessage and fills the list.
 * initData sends the request with both of them. Taps index into the kept message, so they depend
 * on a response having arrived first.
 */
package com.teltalia.xxwkt.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.teltalia.xxwkt.activity.ArticleDetailActivity;
import com.teltalia.xxwkt.activity.PptPlayActivity;
import com.teltalia.xxwkt.adapter.MessageAdapter;
import com.teltalia.xxwkt.application.MyApp;
import com.teltalia.xxwkt.base.BaseFragment;
import com.teltalia.xxwkt.db.dao.PushDao;
import com.teltalia.xxwkt.domain.MyMessage;
import com.teltalia.xxwkt.domain.Push;
import com.teltalia.xxwkt.net.RequestVo;
import com.teltalia.xxwkt.parser.MessageParser;
import com.teltalia.xxwkt.utils.ParamsMapUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class MessageFragment extends BaseFragment {

	private ListView lv;
	private String realsim;
	private RequestVo vo;
	private DataCallBack<MyMessage> callback;
	private MyMessage message;
	private String userid;
	private PushDao dao;
	private List<Push> list;

	@Override
	public View initView(LayoutInflater inflater) {
		view = new ListView(context);
		lv = (ListView) view;
		// 获取sim卡的序列号 唯一标示
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		realsim = tm.getSimSerialNumber();

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reads from the MyMessage stored by processData. mtype "6" opens the article
				// screen with title and aid, "5" opens the PPT player with aid only, and any other
				// type does nothing.
				String mtype = message.list.get(position).mtype;
				String aid = message.list.get(position).aid;
				String title = message.list.get(position).title;
				if("6".equals(mtype)){
					//文章
					Intent intent = new Intent(context, ArticleDetailActivity.class);
					intent.putExtra("title", title);
					intent.putExtra("aid", aid);
					startActivity(intent);
				}else if("5".equals(mtype)){
					// PPT
					Intent intent = new Intent(context, PptPlayActivity.class);
					intent.putExtra("aid", aid);
					startActivity(intent);
				}
			}
		});
		return view;
	}

	@Override
	public void initData(Bundle savedInstanceState) {

	}

	@Override
	public void initBanner() {

	}

	@Override
	protected void initRequestVo() {
		userid = MyApp.myApp.sp.getString("userid", "1");
		vo = new RequestVo("https://learn.example/wkt/rest/msglist?", context, ParamsMapUtil.getMessage(context, userid, "12"),
				new MessageParser());
	}

	@Override
	protected void initDataCallBack() {
		callback = new DataCallBack<MyMessage>() {

			@Override
			public void processData(MyMessage object) {
				message = object;

				// A result other than "1" only shows a toast and leaves the current adapter in
				// place, but the stored message is still replaced by this response.
				if (!"1".equals(object.result)) {
					MyApp.myApp.showToast("内容读取中...");
				} else {
					System.out.println("333"+object.lasttime);
					// On success the server's lasttime is written synchronously to preferences
					// under "lasttime" before the adapter is built.
					MyApp.myApp.sp.edit().putString("lasttime", object.lasttime).commit();
					MessageAdapter adapter = new MessageAdapter(context, object);
					lv.setAdapter(adapter);
				}

			}

		};
	}

	@Override
	protected void initListener() {

	}

	@Override
	protected void initData() {
		//判断userid
		if(userid == null){
			MyApp.myApp.showToast("请先登录~");
		}else{
			// Relies on initRequestVo and initDataCallBack having already set vo and callback, and
			// routes the parsed result to that callback.
			getDataServer(vo, callback);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Records an analytics event each time the fragment resumes.
		MobclickAgent.onEvent(context, "z_3_3");
	}
}
