/*
 * Shows the logged-in user's article list in a pull-to-refresh list and opens the article's detail
 * screen when a row is tapped. initRequestVo reads the stored user id and builds one request that
 * initData sends and pull-down resends with its refresh flag set. The callback keeps the parsed
 * MyArticle in a field that the item click listener indexes by row position. The callback, the
 * timeout handler and the connection-failure handler each end the pull-down indicator, so the
 * spinner does not stay visible.
 */
package com.teltalia.xxwkt.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.teltalia.xxwkt.R;
import com.teltalia.xxwkt.adapter.MyArticleAdapter;
import com.teltalia.xxwkt.application.MyApp;
import com.teltalia.xxwkt.base.BaseActivity;
import com.teltalia.xxwkt.domain.MyArticle;
import com.teltalia.xxwkt.net.RequestVo;
import com.teltalia.xxwkt.parser.MyArticleParser;
import com.teltalia.xxwkt.utils.NetUtil;
import com.teltalia.xxwkt.utils.ParamsMapUtil;
import com.teltalia.xxwkt.view.pullrefreshview.PullToRefreshBase;
import com.teltalia.xxwkt.view.pullrefreshview.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.File;
import java.text.SimpleDateFormat;

public class MyArticleActivity extends BaseActivity{
	private PullToRefreshListView ptrlv;
	private ListView lv_lesson;
	private ImageView banner_back;
	private TextView banner_title;
	/**
	 * Formats the cache file's modification time to the minute for the last-updated label.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private RequestVo vo;
	private DataCallBack<MyArticle> callback;
	private String userid;
	private MyArticle myArticle;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.banner_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_lesson);
		PushAgent.getInstance(this).onAppStart();
		ptrlv = (PullToRefreshListView) findViewById(R.id.ptrlv);
		lv_lesson = ptrlv.getRefreshableView();
		banner_back = (ImageView) findViewById(R.id.banner_back);
		banner_title = (TextView) findViewById(R.id.banner_title);
		// When the flag extra is true, the banner shows "收藏" in place of the layout's title.
		boolean flag = getIntent().getBooleanExtra("flag", false);
		if(flag) {
			banner_title.setText("收藏");
		}
		ptrlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// isRefresh lets processData show the success toast only for pull-down reloads,
				// and no dialog is requested because the pull indicator already shows progress.
				vo.isRefresh = true;
				vo.setShowDialog(false);
				try {
					getDataServer(vo, callback);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
		});
	}

	@Override
	protected void initRequestVo() {
		// Stays null when no user id has been stored, and initData skips the request in that case.
		userid = MyApp.myApp.sp.getString("userid", null);
		vo = new RequestVo("https://learning.example/rest/myarticlelist?", context, ParamsMapUtil.getMyArticle(context,userid,
				"1", "10", "20150707", "0", "12"), new MyArticleParser());
		// processData reads the modification time of the file at NetUtil.initFilePath(vo) to set
		// the last-updated label.
		vo.isSaveLocal = true;
	}

	@Override
	protected void initDataCallBack() {
		callback = new DataCallBack<MyArticle>() {

			@Override
			public void processData(MyArticle object) {
				// Stored only after the result check, so item clicks index the list that the shown
				// rows came from.
				if(!"1".equals(object.result)) {
					MyApp.myApp.showToast("内容读取中...");
					ptrlv.onPullDownRefreshComplete();
					return;
				}
				myArticle = object;
				MyArticleAdapter adapter = new MyArticleAdapter(context,
						object);
				lv_lesson.setAdapter(adapter);
				File file = new File(NetUtil.initFilePath(vo));
				// The label is left unchanged when that file does not exist.
				if (file.exists()) {
					long time = file.lastModified();
					ptrlv.setLastUpdatedLabel((format.format(time)));
				}
				// The first load from initData never sets isRefresh, so it shows no toast.
				if (vo.isRefresh)
					MyApp.myApp.showToast("刷新成功~");
				ptrlv.onPullDownRefreshComplete();
			}
		};
	}

	@Override
	protected void initListener() {
		banner_back.setOnClickListener(this);
		lv_lesson.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(context,ArticleDetailActivity.class);
				// position indexes myArticle.list directly, matching the adapter that processData
				// built from the same object.
				intent.putExtra("aid", myArticle.list.get(position).aid);
				intent.putExtra("title", myArticle.list.get(position).title);
				intent.putExtra("picurl", myArticle.list.get(position).picurl);
				intent.putExtra("flag", "1");
				startActivity(intent);
			}
		});
		// Without these handlers, a failed pull-down would leave the refresh indicator spinning.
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
		try {
			// Relies on initRequestVo having already read userid and built vo.
			if(userid == null) {
				MyApp.myApp.showToast("请先登录~");
			} else {
				getDataServer(vo, callback);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Logs an analytics event on every resume, not just on first open.
		MobclickAgent.onEvent(context, "z_3_17");
	}
}
