/*
 * Shows the user's "mine" page: the user's name and avatar, a recently browsed list read from
 * HistoryDao, a radio group of shortcut buttons and an exit action, all inside a pull-to-refresh
 * scroll view. initView builds the views and wires the list, refresh and search handlers, and
 * registers a broadcast receiver that onDestroy unregisters. The browsed list is reloaded in place
 * from the DAO both on that broadcast and on every onResume. Login goes through LoginActivity with
 * request code 0; onActivityResult saves the returned ids to the "config" preferences and loads
 * the avatar, caching it in MyApp for the next initView. initListener reads group, so initView
 * must run before it.
 */
package com.teltalia.xxwkt.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.teltalia.xxwkt.R;
import com.teltalia.xxwkt.activity.ArticleDetailActivity;
import com.teltalia.xxwkt.activity.CollectionActivity;
import com.teltalia.xxwkt.activity.DownloadActivity;
import com.teltalia.xxwkt.activity.HistoryActivity;
import com.teltalia.xxwkt.activity.LoginActivity;
import com.teltalia.xxwkt.activity.MessageActivity;
import com.teltalia.xxwkt.activity.MyArticleActivity;
import com.teltalia.xxwkt.activity.SearchActivity;
import com.teltalia.xxwkt.activity.VLessonDetailActivity;
import com.teltalia.xxwkt.adapter.CollectionAdapter;
import com.teltalia.xxwkt.application.MyApp;
import com.teltalia.xxwkt.base.BaseFragment;
import com.teltalia.xxwkt.db.dao.HistoryDao;
import com.teltalia.xxwkt.domain.Collection;
import com.teltalia.xxwkt.domain.Login;
import com.teltalia.xxwkt.domain.MyArticle;
import com.teltalia.xxwkt.domain.User;
import com.teltalia.xxwkt.domain.VLesson;
import com.teltalia.xxwkt.net.RequestVo;
import com.teltalia.xxwkt.parser.UserInfoParser;
import com.teltalia.xxwkt.utils.Options;
import com.teltalia.xxwkt.utils.ParamsMapUtil;
import com.teltalia.xxwkt.utils.Utility;
import com.teltalia.xxwkt.view.pullrefreshview.PullToRefreshBase;
import com.teltalia.xxwkt.view.pullrefreshview.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class VIPFragment2 extends BaseFragment implements View.OnClickListener {

	/**
	 * User-info request built in initRequestVo and sent by initData with callback.
	 */
	private RequestVo vo;
	private DataCallBack<User> callback;
	private ScrollView scrollview;
	private PullToRefreshScrollView mScrollView;
	private SharedPreferences sp;
	private ImageView iv_head;
	private String userid;
	private TextView tv_name;
	private ListView lv_history;
	private RadioGroup group;
	/**
	 * Content inflated from frag_vip2; it holds the name, avatar, list and radio group and becomes
	 * the single child of the scroll view.
	 */
	private View child;
	private HistoryDao dao;
	/**
	 * Backing list of the history adapter; it is cleared and refilled, never reassigned, so the
	 * adapter keeps the same object.
	 */
	private List<Collection> list;
	private CollectionAdapter adapter;
	private RequestVo historyVo;
	private DataCallBack<MyArticle> historyCallback;
	/**
	 * Two-digit year with minutes, used for the "last updated" label and the saved "savetime"
	 * preference.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yy-MM-dd HH:mm");
	private com.nostra13.universalimageloader.core.ImageLoader loader = ImageLoader
			.getInstance();
	private DisplayImageOptions options = Options.getListOptions();
	/**
	 * Bound to the looper of the thread that creates the fragment, so the refresh thread can post
	 * back to update views; msg.what is ignored. Each message closes the pull header, toasts,
	 * stores the current time as "savetime" and shows it as the label.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
				mScrollView.onPullDownRefreshComplete();
				MyApp.myApp.showToast("刷新成功~");
				String savetime = format.format(new Date());
				sp.edit().putString("savetime", savetime).commit();
				mScrollView.setLastUpdatedLabel(savetime);
		};
	};
	
	@SuppressLint("InflateParams")
	@Override
	public View initView(LayoutInflater inflater) {
		view = inflater.inflate(R.layout.frag_debug, null);
		sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		mScrollView = (PullToRefreshScrollView) view
				.findViewById(R.id.scrollview2);
		scrollview = mScrollView.getRefreshableView();
		scrollview.setVerticalScrollBarEnabled(false);
		TextView tv_title = (TextView) view.findViewById(R.id.banner_title);
		tv_title.setText("我的");
		child = View.inflate(context, R.layout.frag_vip2, null);
		group = (RadioGroup) child.findViewById(R.id.main_radio);
		tv_name = (TextView) child.findViewById(R.id.tv_name);
		tv_name.setOnClickListener(this);
		userid = sp.getString("userid", null);
		// The real name wins when non-empty; otherwise the login name is shown.
		if (!TextUtils.isEmpty(MyApp.myApp.realname)) {
			tv_name.setText(MyApp.myApp.realname);
		} else {
			tv_name.setText(MyApp.myApp.username);
		}
		lv_history = (ListView) child.findViewById(R.id.vip_lv_history);

		// 最近浏览
		dao = new HistoryDao(context);
		list = dao.getAll();
		for (Collection c : list) {
			System.out.println(c.time);
		}
		adapter = new CollectionAdapter(context, list);
		lv_history.setAdapter(adapter);
		// Called again after each reload of list, in the receiver and in onResume.
		Utility.setListViewHeightBasedOnChildren(lv_history);

		lv_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Type 1 opens a lesson page and passes the item through the shared
				// MyApp.myApp.object rather than extras; any other type opens an article with aid,
				// picture and title. Only type 2 adds flag "1", so a type 3 entry opens the
				// article without it.
				if (list.get(position).type == 1) { // 跳转VLesson详情
					Intent intent = new Intent(context,
							VLessonDetailActivity.class);
					intent.putExtra("htmlurl", list.get(position).url);
					VLesson.VLessonItem item = new VLesson().new VLessonItem();
					item.title = list.get(position).title;
					item.aid = list.get(position).aid;
					MyApp.myApp.object = item;
					startActivity(intent);
				} else {
					Intent intent = new Intent(context,
							ArticleDetailActivity.class);
					intent.putExtra("aid", list.get(position).aid);
					intent.putExtra("picurl", list.get(position).imageurl);
					intent.putExtra("title", list.get(position).title);
					if (list.get(position).type == 2) {
						intent.putExtra("flag", "1");
					}
					startActivity(intent);
				}
			}
		});

		iv_head = (ImageView) child.findViewById(R.id.iv_head);
		iv_head.setOnClickListener(this);

		child.findViewById(R.id.tv_exit).setOnClickListener(this);
		// The bitmap cached by an earlier login's image callback, so a recreated view shows the
		// avatar without reloading it.
		if (MyApp.myApp.headBitmap != null) {
			iv_head.setImageBitmap(MyApp.myApp.headBitmap);
		}
		scrollview.addView(child);
		scrollview.getChildAt(0).setFocusableInTouchMode(true);  //让scroll获到焦点
		// Falls back to the current time when no refresh has been saved yet.
		String label = sp.getString("savetime", null);
			if (TextUtils.isEmpty(label)) {
				label = format.format(new Date());
			}
		mScrollView.setLastUpdatedLabel(label);
		
		mScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
					// Waits 2000 ms off the main thread and then posts message 0, so handler
					// finishes the refresh on its own thread; no data is fetched here.
					new Thread() {
						public void run() {
							try {
								sleep(2000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							handler.sendEmptyMessage(0);
						};
					}.start();

			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
			}
		});

		/**
		 * 搜索
		 * */
		view.findViewById(R.id.banner_right).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,SearchActivity.class);
						startActivity(intent);
					}
				});
		//注册广播接收器
		context.registerReceiver(receiver, new IntentFilter("com.teltalia.xxwkt.update"));
		return view;
	}
	@Override
	public void initData(Bundle savedInstanceState) {
	}
	
	/**
	 * 最近浏览广播接收器(刷新数据)
	 * */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			System.out.println("receive");
			if(list != null){
				list.clear();
				list.addAll(dao.getAll());
				adapter.notifyDataSetChanged();
				Utility.setListViewHeightBasedOnChildren(lv_history);
			}
		}
	};
	@Override
	public void initBanner() {

	}

	@Override
	protected void initRequestVo() {
		vo = new RequestVo("https://service.example/tpwkt/rest/userinfo",
				context, ParamsMapUtil.getUserInfo(context,
				MyApp.myApp.username, "12"), new UserInfoParser());
		// Marks the response to be kept locally as well.
		vo.isSaveLocal = true;
	}

	@Override
	protected void initDataCallBack() {
		callback = new DataCallBack<User>() {

			@Override
			public void processData(User object) {
				if ("1".equals(object.result)) {

				} else {

				}
			}
		};
	}

	@Override
	protected void initListener() {
		// checkedId holds the tapped button. group.check(rb_null) moves the selection to a hidden
		// button, so tapping the same shortcut again still counts as a change. That inner check
		// fires this listener once more with rb_null, which falls to default and does nothing.
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// 不让RadioButton选中，恢复可单击状态
				group.check(R.id.rb_null);
				switch (checkedId) {
				case R.id.rb_history:// 观看记录
					Intent intent = new Intent(activity, HistoryActivity.class);
					startActivity(intent);
					break;
				case R.id.rb_mine:// 我的观点
					intent = new Intent(activity, MyArticleActivity.class);
					startActivity(intent);
					break;
				case R.id.rb_message:// 消息
					intent = new Intent(activity, MessageActivity.class);
					startActivity(intent);
					break;
				case R.id.rb_collection:// 收藏
					intent = new Intent(activity, CollectionActivity.class);
					// Collection is the only shortcut that passes an extra, flag true.
					intent.putExtra("flag", true);
					startActivity(intent);
					break;
				case R.id.rb_download:// 下载缓存
					intent = new Intent(activity, DownloadActivity.class);
					startActivity(intent);
					break;

				default:
					break;
				}
			}
		});

		// On timeout or connection failure the pull header would stay open, so both paths close
		// it.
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
	protected void initData() {
		getDataServer(vo, callback);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The avatar and the name share the login path; request code 0 is the case
		// onActivityResult handles.
		case R.id.iv_head:
		case R.id.tv_name: // 登录或注册
			Intent intent = new Intent(context, LoginActivity.class);
			startActivityForResult(intent, 0);
			break;
		case R.id.tv_exit: // 退出
			// Logging out nulls the three keys that a login writes, opens LoginActivity with first
			// false and finishes the host activity, so this page is not left behind.
			sp.edit().putString("picurl", null).commit();
			sp.edit().putString("userid", null).commit();
			sp.edit().putString("username", null).commit();
			Intent loginIntent = new Intent(context,LoginActivity.class);
			loginIntent.putExtra("first", false);
			startActivity(loginIntent);
			activity.finish();
			break;
		default:
			break;
		}
	}

	public void scrollToTop() {
	}

	/***
	 * 登录
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 0: // 登录
			// resultCode 1 is treated as a successful login whose extras hold a Login under
			// "userinfo"; both of its lists must have at least one entry.
			if (resultCode == 1) {
				Login userinfo = (Login) data.getExtras().getSerializable(
						"userinfo");
				String picurl = userinfo.list.get(0).picurl;
				// userid comes from the userinfo list, while picture and nickname come from the
				// list field.
				String userid = userinfo.userinfo.get(0).userid;
				String username = userinfo.list.get(0).nickname;
				
				sp.edit().putString("picurl", picurl).commit();
				sp.edit().putString("userid", userid).commit();
				sp.edit().putString("username", username).commit();
				// A null nickname shows a fixed label instead of an empty name.
				if (username == null) {
					tv_name.setText("管理员");
				} else {
					tv_name.setText(username);
				}

				System.out.println("userid::::::::::::" + userid);
				loader.displayImage(picurl, iv_head, new ImageLoadingListener() {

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
						// A null URI shows the bundled default picture; otherwise the bitmap is
						// cached in MyApp for the next initView.
						if (imageUri == null) {
							iv_head.setImageResource(R.drawable.picture03);
						} else {
							MyApp.myApp.headBitmap = loadedImage;
						}
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});
			}
			break;

		default:
			break;
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		System.out.println("resume----------------------------");
		// list is null until initView has run, so this reload is skipped before the view exists.
		if(list != null){
			list.clear();
			list.addAll(dao.getAll());
			adapter.notifyDataSetChanged();
			Utility.setListViewHeightBasedOnChildren(lv_history);
		}
	}
	@Override
	public void onDestroy() {
		context.unregisterReceiver(receiver);
		super.onDestroy();
	}
}
