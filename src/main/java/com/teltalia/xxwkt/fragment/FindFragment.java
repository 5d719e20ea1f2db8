/*
 * Shows the top-level discovery categories in a pull-to-refresh list and sends a tap to one of two
 * screens. initRequestVo builds one request, which the first load and each pull-down reuse. The
 * callback keeps the parsed Find, binds a new FindAdapter and stops the refresh animation. A
 * tapped category with second-level entries opens FindActivity with the whole Find object; any
 * other category opens FindActivity3 with only its id and title.
 */
package com.teltalia.xxwkt.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.teltalia.xxwkt.R;
import com.teltalia.xxwkt.activity.FindActivity;
import com.teltalia.xxwkt.activity.FindActivity3;
import com.teltalia.xxwkt.activity.SearchActivity;
import com.teltalia.xxwkt.adapter.FindAdapter;
import com.teltalia.xxwkt.application.MyApp;
import com.teltalia.xxwkt.base.BaseFragment;
import com.teltalia.xxwkt.domain.Find;
import com.teltalia.xxwkt.net.RequestVo;
import com.teltalia.xxwkt.parser.FindParser;
import com.teltalia.xxwkt.utils.NetUtil;
import com.teltalia.xxwkt.utils.ParamsMapUtil;
import com.teltalia.xxwkt.view.pullrefreshview.PullToRefreshBase;
import com.teltalia.xxwkt.view.pullrefreshview.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;

public class FindFragment extends BaseFragment {
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private ListView lv_find;
	private FindAdapter adapter;
	private RequestVo vo;
	private DataCallBack<Find> callBack;
	private Find find;
	private PullToRefreshListView ptrlv;

	@Override
	public View initView(LayoutInflater inflater) {
		view = inflater.inflate(R.layout.frag_find, null);
		ptrlv = (PullToRefreshListView) view.findViewById(R.id.lv_find);
		lv_find = ptrlv.getRefreshableView();
		ptrlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Flags the request as a refresh so a success toast follows, and hides the loading
				// dialog during the pull gesture.
				vo.isRefresh  = true ;
				vo.setShowDialog(false) ;
				getDataServer(vo, callBack);
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
		});
		view.findViewById(R.id.banner_right).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, SearchActivity.class);
				startActivity(intent);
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
		/*网络接口*/
		vo = new RequestVo("https://api.example/tpwkt/rest/blocklist?parentid=1&sign=12", context, ParamsMapUtil.getFind(context),new FindParser());
		vo.isSaveLocal = false ;
	}

	@Override
	protected void initDataCallBack() {
		callBack = new DataCallBack<Find>() {
			public void processData(Find object) {
				// A result other than "1" keeps the current list and only stops the animation.
				if (!"1".equals(object.result)) {
					MyApp.myApp.showToast("内容读取中...");
					ptrlv.onPullDownRefreshComplete();
				} else {
					find = object ;
					adapter = new FindAdapter(context, object);
					lv_find.setAdapter(adapter);
					// The last-updated label uses the modification time of the request's cache
					// file, but only if that file exists.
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
			}
		};
	}

	@Override
	protected void initListener() {
		// lv_find is assigned in initView, so this listener can be set only after initView has
		// run.
		lv_find.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressLint("Recycle")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row id, turned into a string, is the key for the second-level lookup and is
				// also passed on as aid.
				List<Find.FindItem> findSecond = adapter.find.getSecondLevel(String.valueOf(id));
				
				// A null or empty second level opens FindActivity3; any non-empty one opens
				// FindActivity.
				if (findSecond==null||findSecond.size()==0) {
					Intent intent = new Intent(context, FindActivity3.class);
					intent.putExtra("aid", String.valueOf(id));
					// The title is taken from the first-level list by position, so row positions
					// must follow getFirstLevel order.
					intent.putExtra("title", adapter.find.getFirstLevel().get(position).name) ;
					startActivity(intent);
				}else {
					Intent intent = new Intent(context, FindActivity.class);
					intent.putExtra("title", adapter.find.getFirstLevel().get(position).name) ;
					// Find travels as an intent extra, so it must be a type that putExtra accepts,
					// such as Serializable or Parcelable.
					intent.putExtra("find", find);
					intent.putExtra("aid", String.valueOf(id));
					startActivity(intent);
				}
			}
		});
		// Timeouts and failed connections stop the pull animation and keep whatever is already
		// listed.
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
		// Loads with no login check, unlike screens that need a stored user id.
		getDataServer(vo, callBack);
	}
	
	public void onResume() {
		super.onResume();
		// Logs an analytics event each time the fragment resumes.
		MobclickAgent.onEvent(context, "z_3_9");
	}
}
