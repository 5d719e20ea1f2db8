/*
 * Shows a pull-to-refresh list of lessons loaded from the server, with a banner button that
 * switches between two list layouts. One request and one callback are built once and reused: the
 * first load and every pull-down pass the same vo to getDataServer. The callback keeps the parsed
 * VLesson, picks VLessonAdapter or VLessonAdapter2 from isPic, and stops the refresh animation.
 * vLesson, isPic and the list view are shared by the callback, the item-click listener and
 * onClick, so switching layouts after data has arrived rebuilds the adapter in place.
 */
package com.teltalia.xxwkt.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.teltalia.xxwkt.R;
import com.teltalia.xxwkt.activity.SearchActivity;
import com.teltalia.xxwkt.activity.VLessonDetailActivity;
import com.teltalia.xxwkt.adapter.VLessonAdapter;
import com.teltalia.xxwkt.adapter.VLessonAdapter2;
import com.teltalia.xxwkt.application.MyApp;
import com.teltalia.xxwkt.base.BaseFragment;
import com.teltalia.xxwkt.domain.Response;
import com.teltalia.xxwkt.domain.VLesson;
import com.teltalia.xxwkt.net.RequestVo;
import com.teltalia.xxwkt.parser.VLessonParser;
import com.teltalia.xxwkt.utils.CommonUtil;
import com.teltalia.xxwkt.utils.MD5Util;
import com.teltalia.xxwkt.utils.NetUtil;
import com.teltalia.xxwkt.utils.ParamsMapUtil;
import com.teltalia.xxwkt.view.pullrefreshview.PullToRefreshBase;
import com.teltalia.xxwkt.view.pullrefreshview.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ClassFragment extends BaseFragment implements View.OnClickListener {
	private PullToRefreshListView ptrlv;
	private ImageView banner_class ;
	private RequestVo vo;
	private DataCallBack<VLesson> callback;
	private ListView lv;
	/**
	 * true selects the picture layout (VLessonAdapter with the themed divider), false selects
	 * VLessonAdapter2 with a white, lower divider; both the callback and onClick read it.
	 */
	private boolean isPic = true;
	private LinearLayout.LayoutParams params ;
	/**
	 * Last response whose result was "1"; it stays null until then and is read by item clicks and
	 * the layout toggle.
	 */
	private VLesson vLesson ;
	private RequestVo testvo;
	private DataCallBack<Response> responseCallback;
	private String userid;
	private String realsim;
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	@SuppressWarnings("deprecation")
	@Override
	public View initView(LayoutInflater inflater) {
		view = inflater.inflate(R.layout.frag_class, null);
		ptrlv = (PullToRefreshListView) view.findViewById(R.id.lv_class);
		// This is the same LayoutParams object the list already uses, so onClick can change its
		// margins through these fields.
		params = (LinearLayout.LayoutParams) ptrlv.getLayoutParams() ;
		lv = ptrlv.getRefreshableView();
		lv.setDivider(getResources().getDrawable(R.color.class_color));
		lv.setDividerHeight((int) getResources().getDimension(R.dimen.divider_height));
		/* 获取手机识别码 */
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE) ;
		realsim = tm.getSimSerialNumber();
		
		ptrlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Marks the request as a refresh so the callback shows the success toast, and
				// turns off the loading dialog while the user pulls.
				vo.isRefresh  = true ;
				vo.setShowDialog(false);
				getDataServer(vo, callback);
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
		});
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Passes the tapped lesson on through the app-wide object slot; position indexes
				// vLesson.list directly, so rows must match that list in order.
				MyApp.myApp.object = vLesson.list.get(position) ;
				String htmlurl = (String) parent.getItemAtPosition(position);
				Intent intent = new Intent(getActivity(), VLessonDetailActivity.class);
				intent.putExtra("htmlurl", htmlurl);
				startActivity(intent);
			}
		});
		
		banner_class = (ImageView) view.findViewById(R.id.banner_class);
		view.findViewById(R.id.banner_right).setOnClickListener(this);
		view.findViewById(R.id.banner_class).setOnClickListener(this);
		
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
		/*网络接口*/
		String url = "http://203.0.113.10:8088/tpwkt/rest/vlessionlist";
		// Parameters are sorted before they are joined; for these four the order becomes lasttime,
		// maxrank, pagesize, startpage, and each is followed by an ampersand, the last one
		// included.
		List<String> list = new ArrayList<String>();
		list.add("startpage=1");
		list.add("pagesize=10");
		list.add("lasttime=2012-10-10");
		list.add("maxrank=0");
		Collections.sort(list);
		
		StringBuffer sb = new StringBuffer() ;
		for (String string : list) {
			sb.append(string).append("&");
		}
		String key = "111111111111111111" ;
		// The MD5 input is the joined parameters followed by key=<key>, and the digest is sent as
		// sign in place of the key itself.
		String tmp = sb.toString()+"key="+key ;
		try {
			String sign = MD5Util.getMD5Str(tmp);
			// If hashing throws, url is left with no query string.
			url+="?"+sb.toString()+"sign="+sign ;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		// userid is read here, and initData later skips the request when it is null.
		userid = MyApp.myApp.sp.getString("userid", null);
		vo = new RequestVo("https://api.example/tpwkt/rest/vlessionlist?", context,ParamsMapUtil.getVLesson(context,userid,"1","10","20150707","0"), new VLessonParser());
		vo.isSaveLocal = false ;
	}

	@Override
	protected void initDataCallBack() {
		callback = new DataCallBack<VLesson>() {
			public void processData(VLesson object) {
				try {
					// Any result other than "1", null included, counts as not ready: a loading
					// toast shows, the pull animation stops and the current list is kept.
					if (!"1".equals(object.result)) {
						MyApp.myApp.showToast("内容读取中...");
						ptrlv.onPullDownRefreshComplete();
					} else {
						vLesson = object ;
						if (isPic == true) {
							VLessonAdapter adapter = new VLessonAdapter(context,object);
							lv.setDivider(getResources().getDrawable(R.color.class_color));
							lv.setDividerHeight((int) getResources().getDimension(R.dimen.divider_height));
							lv.setAdapter(adapter);
						} else {
							lv.setDivider(getResources().getDrawable(R.color.white));
							lv.setDividerHeight((int) getResources().getDimension(R.dimen.divider_height_low));
							VLessonAdapter2 adapter = new VLessonAdapter2(context,object);
							lv.setAdapter(adapter);
						}
						// The last-updated label shows the modification time of the request's
						// cache file as yyyy-MM-dd HH:mm; when no such file exists the previous
						// label stays.
						File file = new File(NetUtil.initFilePath(vo));
						if (file.exists()) {
							long time = file.lastModified();
							ptrlv.setLastUpdatedLabel(format.format(time));
						}
						if (vo.isRefresh) {
							MyApp.myApp.showToast("刷新成功~");
						}
						ptrlv.onPullDownRefreshComplete();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}

	@Override
	protected void initListener() {
		// A timeout and a failed connection both just stop the pull animation and leave the
		// current list as it is.
		setOnloadComplete(new OnLoadComplete() {
			@Override
			public void onTimeOut() {
				ptrlv.onPullDownRefreshComplete();
			}
			@Override
			public void onConnectFailed() {
				ptrlv.onPullDownRefreshComplete();
			}
		});
	}

	@Override
	protected void initData() {
		// Without a stored user id no request is sent, so the list stays empty and only a login
		// prompt appears.
		if (userid==null) {
			MyApp.myApp.showToast("请先登录~");
		}else {
			getDataServer(vo, callback) ;
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent ;
		switch (v.getId()) {
		case R.id.banner_right :
			intent = new Intent(context, SearchActivity.class);
			startActivity(intent);
			break ;
		case R.id.banner_class :
			// Each tap flips isPic. The adapter is rebuilt only once a lesson list has loaded;
			// before that, the new mode takes effect when the callback next runs.
			if (isPic == true) {
				banner_class.setSelected(true);
				// The compact layout uses zero side margins, and the picture layout gets 8dp on
				// each side, converted to pixels.
				params.leftMargin = 0 ;
				params.rightMargin = 0 ;
				if (vLesson != null && vLesson.list != null) {
					lv.setDivider(getResources().getDrawable(R.color.white));
					lv.setDividerHeight((int) getResources().getDimension(R.dimen.divider_height_low));
					VLessonAdapter2 adapter = new VLessonAdapter2(context,vLesson);
					lv.setAdapter(adapter);
				}
				isPic = false ;
			} else {
				banner_class.setSelected(false);
				params.leftMargin = CommonUtil.dip2px(context, 8) ;
				params.rightMargin = CommonUtil.dip2px(context, 8) ;
				if (vLesson != null && vLesson.list != null) {
					VLessonAdapter adapter = new VLessonAdapter(context,vLesson);
					lv.setDivider(getResources().getDrawable(R.color.class_color));
					lv.setDividerHeight((int) getResources().getDimension(R.dimen.divider_height));
					lv.setAdapter(adapter);
				}
				isPic = true ;
			}
			break ;
		}
	}
	public void onResume() {
		super.onResume();
		// Records an analytics event each time the fragment resumes.
		MobclickAgent.onEvent(context, "z_3_7");
	}
}
