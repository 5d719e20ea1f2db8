/*
 * Lists the push entries stored locally by PushDao in a ListView built in code. initData(Bundle)
 * reads them once and sets a PushAdapter. initRequestVo and initDataCallBack also prepare a
 * message-list request and a callback that, when run, replaces that adapter with a MessageAdapter
 * over the response.
 */
package com.teltalia.xxwkt.fragment;

import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.teltalia.xxwkt.adapter.MessageAdapter;
import com.teltalia.xxwkt.adapter.PushAdapter;
import com.teltalia.xxwkt.application.MyApp;
import com.teltalia.xxwkt.base.BaseFragment;
import com.teltalia.xxwkt.db.dao.PushDao;
import com.teltalia.xxwkt.domain.MyMessage;
import com.teltalia.xxwkt.domain.Push;
import com.teltalia.xxwkt.net.RequestVo;
import com.teltalia.xxwkt.parser.MessageParser;
import com.teltalia.xxwkt.utils.ParamsMapUtil;

import java.util.List;

public class PushFragment extends BaseFragment {

	private ListView lv;
	private String realsim;
	private RequestVo vo;
	private DataCallBack<MyMessage> callback;
	private MyMessage message;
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

			}
		});
		return view;
	}

	@Override
	public void initData(Bundle savedInstanceState) {

		dao = new PushDao(context);
		// The entries are read once here, so pushes stored later show up only when this runs
		// again.
		list = dao.getPush();
		PushAdapter adapter = new PushAdapter(context, list);
		lv.setAdapter(adapter);
	}

	@Override
	public void initBanner() {

	}

	@Override
	protected void initRequestVo() {
		// Unlike the message screen, the user argument is the fixed string "wkf" and not a stored
		// id.
		vo = new RequestVo("https://learn.example/wkt/rest/pushlist?", context, ParamsMapUtil.getMessage(context, "wkf", "12"),
				new MessageParser());
	}

	@Override
	protected void initDataCallBack() {
		callback = new DataCallBack<MyMessage>() {

			@Override
			public void processData(MyMessage object) {
				message = object;

				// A result other than "1" shows a toast and keeps the current adapter; "1"
				// replaces it with a MessageAdapter built from the response.
				if (!"1".equals(object.result)) {
					MyApp.myApp.showToast("内容读取中...");
				} else {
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
	}

}
