/*
 * Builds a home screen inside a pull-to-refresh scroll view: a paging ad banner with dot
 * indicators and a title, above a grid of articles. One list request, built in initRequestVo and
 * answered by the callback from initDataCallBack, fills both the banner and the grid on the first
 * load and on each pull-down. A successful reply also resets the banner position and, once per
 * fragment, starts a background loop. Every five seconds that loop posts a message whose handler
 * moves the pager one page on. The page listener maps pager positions back to ad indexes, and the
 * grid listener reads the last loaded list to open an article.
 */
package com.teltalia.xxwkt.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.teltalia.xxwkt.R;
import com.teltalia.xxwkt.activity.ArticleDetailActivity;
import com.teltalia.xxwkt.activity.SearchActivity;
import com.teltalia.xxwkt.adapter.HAListAdapter;
import com.teltalia.xxwkt.adapter.HListAdapter;
import com.teltalia.xxwkt.application.MyApp;
import com.teltalia.xxwkt.base.BaseFragment;
import com.teltalia.xxwkt.domain.BaseBean;
import com.teltalia.xxwkt.domain.HList;
import com.teltalia.xxwkt.domain.MyArticle;
import com.teltalia.xxwkt.net.RequestVo;
import com.teltalia.xxwkt.net.ThreadPoolManager;
import com.teltalia.xxwkt.parser.BaseBeanParser;
import com.teltalia.xxwkt.parser.HListParser;
import com.teltalia.xxwkt.utils.CommonUtil;
import com.teltalia.xxwkt.utils.NetUtil;
import com.teltalia.xxwkt.utils.ParamsMapUtil;
import com.teltalia.xxwkt.utils.Utility;
import com.teltalia.xxwkt.view.pullrefreshview.PullToRefreshBase;
import com.teltalia.xxwkt.view.pullrefreshview.PullToRefreshScrollView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;

public class RecoFragment2 extends BaseFragment {

	private ViewPager pager;
	private Runnable runnable;
	/**
	 * Read by the page loop on a pool thread and set on the main thread in onDestroy; volatile
	 * makes that write visible to the loop.
	 */
	private volatile boolean isStop = false;
	private LinearLayout ll_container;
	/**
	 * Index of the dot that is enabled now, so onPageSelected can disable it before it enables the
	 * new one.
	 */
	private int prePosition;
	/**
	 * Short ad titles in ad order; null until the first successful load, which onPageSelected
	 * checks before using it.
	 */
	private String[] titleArr;
	private RequestVo vo;
	private PullToRefreshScrollView mScrollView;
	private ScrollView scrollview;
	private DataCallBack<HList> callback;
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private TextView tv_atitle;
	/**
	 * Number of ads in the last successful load; used to fold virtual pager positions into ad
	 * indexes.
	 */
	private int size;
	private MyArticle myArticle;
	private GridView gridview;
	/**
	 * Last successful reply; the grid click listener reads articles from its list by position.
	 */
	private HList hList;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			pager.setCurrentItem(pager.getCurrentItem() + 1);
		}
	};

	@SuppressLint("InflateParams")
	@Override
	public View initView(LayoutInflater inflater) {
		view = inflater.inflate(R.layout.frag_debug, null);
		mScrollView = (PullToRefreshScrollView) view.findViewById(R.id.scrollview2);
		// The inflated reco layout becomes this ScrollView's only child below, so the banner and
		// the grid scroll together under the pull header.
		scrollview = mScrollView.getRefreshableView();
		scrollview.setVerticalScrollBarEnabled(false);
		View child = View.inflate(context, R.layout.frag_reco, null);
		pager = (ViewPager) child.findViewById(R.id.viewpager);
		ll_container = (LinearLayout) child.findViewById(R.id.ll_container);
		tv_atitle = (TextView) child.findViewById(R.id.tv_atitle);
		gridview = (GridView) child.findViewById(R.id.gv_home_view);
		view.findViewById(R.id.banner_right).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, SearchActivity.class);
				startActivity(intent);
			}
		});
		scrollview.addView(child);

		mScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Marks the shared request as a refresh so the success branch shows its toast, and
				// turns off the request dialog; the same vo and callback as the first load are
				// reused.
				vo.isRefresh = true;
				vo.setShowDialog(false);
				getDataServer(vo, callback);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

			}
		});
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Ends the page loop after its current sleep and drops any queued page messages, so none
		// reach the pager after destruction.
		isStop = true;
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void initBanner() {

	}

	@Override
	protected void initData() {
		// Relies on vo and callback having been set already by initRequestVo and initDataCallBack.
		getDataServer(vo, callback);
		RequestVo loginVo = new RequestVo("http://test.example/mobile/login", context, ParamsMapUtil.getTestLogin(context, "testuser", "<password>"), new BaseBeanParser());
		loginVo.isGet = true;
		loginVo.setShowDialog(false);
		new DataCallBack<BaseBean>() {

			@Override
			public void processData(BaseBean object) {

			}
		};
	}

	@Override
	protected void initRequestVo() {
		// Built once and reused by the first load and by every pull-down.
		vo = new RequestVo("https://app.example/tpwkt/rest/hlist?", context, ParamsMapUtil.getHList(context, "20150707", "12"), new HListParser());
		vo.isSaveLocal = false;
	}

	@Override
	protected void initDataCallBack() {
		callback = new DataCallBack<HList>() {
			@Override
			public void processData(HList object) {
				// An empty adlist gives a banner with no pages and no title.
				if ("1".equals(object.result)) {
					size = object.adlist.size();
					// The ad adapter is given the dot container; onPageSelected later toggles that
					// container's children by ad index.
					HAListAdapter aAdapter = new HAListAdapter(context, object, ll_container);
					pager.setAdapter(aAdapter);
					// The new dots start with the first one enabled.
					prePosition = 0;

					titleArr = new String[size];
					for (int i = 0; i < size; i++) {
						// Copies each trimmed short title in ad order, so titleArr[i] belongs to
						// ad i.
						titleArr[i] = object.adlist.get(i).shorttitle.trim();
					}
					tv_atitle.setText(size > 0 ? titleArr[0] : "");
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
							tv_atitle.getLayoutParams();
					WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
					int width = wm.getDefaultDisplay().getWidth();
					// Narrows the title to leave one dot slot per ad: on a 1080 px display, with 3
					// ads and dip2px returning 30, the width is 1080 - 3 * (30 + 20) = 930 px.
					params.width = width - size * (CommonUtil.dip2px(context, 10.0F) + 20);
					// 每次刷新都创建一个适配器
					HListAdapter adapter = new HListAdapter(context, object);
					gridview.setAdapter(adapter);
					// Sizes the grid from its children so that all rows lie within the outer
					// scroll view's content.
					Utility.setGridViewHeightBasedOnChildren(gridview);

					// The label shows the modification time of the file NetUtil maps this request
					// to, as yyyy-MM-dd HH:mm; when there is no such file the label is left as it
					// was.
					File file = new File(NetUtil.initFilePath(vo));
					if (file.exists()) {
						long time = file.lastModified();
						mScrollView.setLastUpdatedLabel(format.format(time));
					}
					if (vo.isRefresh) {
						MyApp.myApp.showToast("刷新成功~");
					}

					// Ends the pull-down state in the success path. The other result branch below
					// ends it too, and the load-complete listener on timeout or connect failure.
					mScrollView.onPullDownRefreshComplete();

					// Saved only on success, so after a failed refresh the grid listener still
					// reads the previous list.
					hList = object;
					int halfValue = 5000;
					// Starts on a multiple of size so position % size is 0, matching titleArr[0].
					// Example: size 3 gives 5000 - 2 = 4998. With no ads there is no page to select.
					pager.setCurrentItem(halfValue - halfValue % Math.max(size, 1));
					ThreadPoolManager manager = ThreadPoolManager.getInstance();
					// The loop is created and queued only once; later refreshes reuse it, so at
					// most one page loop runs per fragment.
					if (runnable == null) {
						runnable = new Runnable() {
							@Override
							public void run() {
								// Runs on a pool thread until onDestroy sets isStop; it sends to
								// the handler so that the page change happens on the handler's
								// thread.
								while (!isStop) {
									SystemClock.sleep(5000);
									handler.sendEmptyMessage(0);
								}
							}
						};
						manager.addTask(runnable);
					}
				} else {
					MyApp.myApp.showToast("内容读取中...");
					mScrollView.onPullDownRefreshComplete();
				}
			}
		};
	}

	@Override
	protected void initListener() {
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int position) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Folds the virtual position into an ad index: with 3 ads, position 5000 gives
				// 5000 % 3 = 2, which is the third dot and title.
				position = position % size;
				ll_container.getChildAt(prePosition).setEnabled(false);
				ll_container.getChildAt(position).setEnabled(true);
				if (titleArr != null) {
					tv_atitle.setText(titleArr[position]);
				}
				prePosition = position;
			}
		});

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The grid position indexes hList.list directly, so the grid adapter has to show
				// the items in that list's order.
				String aid = hList.list.get(position).aid;
				String picurl = hList.list.get(position).picurl;
				String title = hList.list.get(position).title;
				Intent intent = new Intent(context, ArticleDetailActivity.class);
				intent.putExtra("aid", aid);
				intent.putExtra("picurl", picurl);
				intent.putExtra("title", title);
				startActivity(intent);
			}
		});
		// These two cases end the pull-down state when a request does not reach processData.
		setOnloadComplete(new OnLoadComplete() {

			@Override
			public void onTimeOut() {
				mScrollView.onPullDownRefreshComplete();
			}

			@Override
			public void onConnectFailed() {
				mScrollView.onPullDownRefreshComplete();
			}
		});
	}

	@Override
	public void initData(Bundle savedInstanceState) {

	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Logs an analytics event each time the fragment resumes.
		MobclickAgent.onEvent(context, "z_3_5");
	}

}
