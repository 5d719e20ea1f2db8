/*
 * Shows one page of articles for a single bid in a pull-to-refresh list, for use as a page inside
 * a pager. The bid is stored in the fragment arguments and read back in initRequestVo, so a
 * fragment recreated through the empty constructor still loads the right list. processData keeps
 * the parsed MyArticle and builds a new adapter on each success, and item taps read from that same
 * object. A pull-down marks the request as a refresh, turns off its dialog and sends it again.
 * Every outcome, success, failed result, timeout or lost connection, closes the pull header.
 */
package com.teltalia.xxwkt.fragment;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.teltalia.xxwkt.R;
import com.teltalia.xxwkt.activity.ArticleDetailActivity;
import com.teltalia.xxwkt.adapter.MyBaseAdapter;
import com.teltalia.xxwkt.application.MyApp;
import com.teltalia.xxwkt.base.BaseFragment;
import com.teltalia.xxwkt.domain.MyArticle;
import com.teltalia.xxwkt.net.RequestVo;
import com.teltalia.xxwkt.parser.MyArticleParser;
import com.teltalia.xxwkt.utils.NetUtil;
import com.teltalia.xxwkt.view.pullrefreshview.PullToRefreshBase;
import com.teltalia.xxwkt.view.pullrefreshview.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;

public class ViewPagerFragment extends BaseFragment {
	private ListView lv;
	private RequestVo vo;
	private DataCallBack<MyArticle> callBack;
	private PullToRefreshListView ptrlv;
	/**
	 * Last successful result; item clicks read aid, title and picture from it by position.
	 */
	private MyArticle myArticle;
	private String bid;
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	
	/**
	 * Used when the system recreates the fragment; bid then comes back from the arguments.
	 */
	public ViewPagerFragment() {
	}

	/**
	 * Stores bid in the arguments as well as the field, because only the arguments survive
	 * recreation.
	 */
	public ViewPagerFragment(String bid) {
		this.bid = bid;
		Bundle args = new Bundle();
		args.putString("bid", bid);
		setArguments(args);
	}

	@Override
	public View initView(LayoutInflater inflater) {
		ptrlv = new PullToRefreshListView(context);
		lv = ptrlv.getRefreshableView();
		lv.setBackgroundColor(context.getResources().getColor(R.color.white));
		lv.setPadding(5, 5, 5, 5);
		lv.setDivider(new ColorDrawable(context.getResources().getColor(R.color.divider_color)));
		lv.setDividerHeight(2);
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(context,
					ArticleDetailActivity.class);
				// The position matches the adapter built from this same object in processData, so
				// taps always refer to the rows on screen.
				intent.putExtra("aid", myArticle.list.get(position).aid);
				intent.putExtra("title", myArticle.list.get(position).title);
				intent.putExtra("picurl", myArticle.list.get(position).picurl);
				startActivity(intent);
			}
		});
		
		ptrlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		        // isRefresh stays true after the first pull, so every later successful load also
		        // shows the refresh toast.
		        vo.isRefresh = true;
				vo.setShowDialog(false);
				// Exceptions from the request are printed here rather than thrown out of the
				// listener.
				try {
					getDataServer(vo, callBack);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
		});
		
		return ptrlv;
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		
		
	}

	@Override
	public void initBanner() {
		
		
	}

	@Override
	protected void initRequestVo() {
		// Needs arguments holding "bid"; the single-argument constructor always sets them.
		bid = getArguments().getString("bid");
		// Asks for pages 1 to 10 with bid appended as the last query parameter.
		vo = new RequestVo("https://service.example/tpwkt/rest/mlist?startpage=1&endpage=10&lasttime=20150707&maxrank=2&sign=12&bid="+bid, context, null, new MyArticleParser());
		vo.isSaveLocal = false;
	}

	@Override
	protected void initDataCallBack() {
		callBack = new DataCallBack<MyArticle>() {

			@Override
			public void processData(MyArticle object) {
				// Result "1" is success; any other value only toasts a loading message and closes
				// the header.
				if("1".equals(object.result)){
					// 内容读取成功后才对控件初始化
		        	myArticle = object;
					MyAdapter adapter = new MyAdapter(object);
					lv.setAdapter(adapter);
					
					// The label uses the modification time of the cache file for this request, and
					// is left unchanged when no such file exists; format takes the millisecond
					// long directly.
					File file = new File(NetUtil.initFilePath(vo));
					if (file.exists()) {
						long time = file.lastModified();
						ptrlv.setLastUpdatedLabel(format.format(time));
					}
		        	if(vo.isRefresh){
		        		MyApp.myApp.showToast("刷新成功~");
		        	}
		        	ptrlv.onPullDownRefreshComplete();
				}else {
					MyApp.myApp.showToast("内容读取中...");
					ptrlv.onPullDownRefreshComplete();
				}
			}
		};
	}

	@Override
	protected void initListener() {
		setOnloadComplete(new OnLoadComplete() {
			
			@Override
			public void onTimeOut() {
				ptrlv.onPullDownRefreshComplete();
				System.out.println("pull>>>>>>>>>>>>>>>>>>timeout");
			}
			
			@Override
			public void onConnectFailed() {
				ptrlv.onPullDownRefreshComplete();
				System.out.println("pull<<<<<<<<<<<<<<<<<<<connectFailed");
			}
		});
	}

	@Override
	protected void initData() {
		getDataServer(vo, callBack);
	}
	@Override
	public void onResume() {
		super.onResume();
		// Records an analytics event each time the page resumes.
		MobclickAgent.onEvent(context, "z_3_25");
	}

	/**
	 * Binds the MyArticle given at construction; each successful load makes a new adapter instead
	 * of changing this one.
	 */
	private class MyAdapter extends MyBaseAdapter {
		private MyArticle myArticle;

		public MyAdapter(MyArticle myArticle) {
			this.myArticle = myArticle;
		}

		@Override
		public int getCount() {
			return myArticle.list.size();
		}

		@Override
		public Object getItem(int position) {
			// Items are the article HTML URLs, and every row id is 0.
			return myArticle.list.get(position).htmlurl;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Inflates item_lesson only when no view is recycled, caching its three child views in
			// the tag for reuse.
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.item_lesson, null);
				holder = new ViewHolder();

				holder.item_lesson_iv = (ImageView) convertView
						.findViewById(R.id.item_lesson_iv);
				holder.item_lesson_title = (TextView) convertView
						.findViewById(R.id.item_lesson_title);
				holder.item_lesson_content = (TextView) convertView
						.findViewById(R.id.item_lesson_content);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Title and description are trimmed, so both must be non-null for every article.
			holder.item_lesson_title.setText(myArticle.list.get(position).title.trim());
			holder.item_lesson_content.setText(myArticle.list.get(position).desc.trim());
			loader.displayImage(myArticle.list.get(position).picurl, holder.item_lesson_iv,options,listener);
			return convertView;
		}

	}

	class ViewHolder {
		ImageView item_lesson_iv;
		TextView item_lesson_title;
		TextView item_lesson_content;
	}
	
}
