/*
 * Builds a member page whose main content is a list of locally stored history entries. The entries
 * are loaded once from HistoryDao in initView and shown in a list sized to its contents inside a
 * scroll view. Tapping an entry opens either a lesson page or a video player, depending on its
 * type. A radio group stays on the history tab and uses its other buttons to launch the article,
 * message, collection and download screens. The head image opens login, and scrollToTop lets a
 * caller reset the scroll position.
 */
package com.teltalia.xxwkt.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import com.teltalia.xxwkt.R;
import com.teltalia.xxwkt.activity.CollectionActivity;
import com.teltalia.xxwkt.activity.DownloadActivity;
import com.teltalia.xxwkt.activity.LoginActivity;
import com.teltalia.xxwkt.activity.MessageActivity;
import com.teltalia.xxwkt.activity.MyArticleActivity;
import com.teltalia.xxwkt.activity.VLessonDetailActivity;
import com.teltalia.xxwkt.activity.VideoPlayActivity;
import com.teltalia.xxwkt.adapter.CollectionAdapter;
import com.teltalia.xxwkt.application.MyApp;
import com.teltalia.xxwkt.base.BaseFragment;
import com.teltalia.xxwkt.db.dao.HistoryDao;
import com.teltalia.xxwkt.domain.Collection;
import com.teltalia.xxwkt.domain.MyArticle;
import com.teltalia.xxwkt.domain.User;
import com.teltalia.xxwkt.domain.VLesson;
import com.teltalia.xxwkt.net.RequestVo;
import com.teltalia.xxwkt.parser.UserInfoParser;
import com.teltalia.xxwkt.utils.ParamsMapUtil;
import com.teltalia.xxwkt.utils.Utility;

import java.util.List;

public class VIPFragment extends BaseFragment implements View.OnClickListener {
	private RadioGroup group;
	private ScrollView scrollview;
	private ListView lv_history;
	/**
	 * Snapshot from dao.getAll taken in initView; item clicks index it by position, so it has to
	 * stay in the adapter's order.
	 */
	private List<Collection> list;
	private HistoryDao dao;
	private DataCallBack<User> callback;
	private RequestVo vo;
	private RequestVo historyVo;
	private DataCallBack<MyArticle> historyCallback;
	@SuppressLint("InflateParams")
	@Override
	public View initView(LayoutInflater inflater) {
		view = inflater.inflate(R.layout.frag_vip, null);
		group = (RadioGroup) view.findViewById(R.id.main_radio);
		// Starts on the history tab; the change listener keeps it there.
		group.check(R.id.rb_history);
		scrollview = (ScrollView) view.findViewById(R.id.scrollview1);
		lv_history = (ListView) view.findViewById(R.id.vip_lv_history);
		dao = new HistoryDao(context);
		list = dao.getAll();
		// Prints each non-null image URL to standard output; the loop changes nothing.
		for(Collection c : list) {
			String picurl = c.imageurl;
			if(picurl != null) {
				System.out.println(picurl);
			}
		}
 		CollectionAdapter adapter = new CollectionAdapter(context, list);
 		lv_history.setAdapter(adapter);
 		// Gives the list its full content height so that the outer scroll view does the scrolling.
 		Utility.setListViewHeightBasedOnChildren(lv_history);
 		lv_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {
 			@Override
 			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
 				// Type 1 opens the lesson page with the entry's URL as htmlurl and a lesson item
 				// holding only its title in the app-wide object; any other type opens the video
 				// player with the URL.
 				if (list.get(position).type == 1) {
 					Intent intent = new Intent(context,VLessonDetailActivity.class);
 					intent.putExtra("htmlurl", list.get(position).url);
 					// An inner-class instance needs an enclosing VLesson, so one is created first.
 					VLesson.VLessonItem item = new VLesson().new VLessonItem();
 					item.title = list.get(position).title;
 					MyApp.myApp.object = item;
 					startActivity(intent);
				} else {
					Intent intent = new Intent(context, VideoPlayActivity.class);
					intent.putExtra("url",list.get(position).url);
					startActivity(intent);
				}
 			}
 		});
		ImageView iv_head = (ImageView) view.findViewById(R.id.iv_head);
		iv_head.setOnClickListener(this);
		return view;
	}

	@Override
	protected void initRequestVo() {
		vo = new RequestVo("https://app.example/tpwkt/rest/userinfo?userid=wkf&sign=12", context,ParamsMapUtil.getUserInfo(context, "wkf", "12"), new UserInfoParser());
		vo.isSaveLocal = true;
	}

	@Override
	protected void initDataCallBack() {
		callback = new DataCallBack<User>() {
			
			@Override
			public void processData(User object) {
			
			}
		};
	}

	@Override
	public void initBanner() {
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initListener() {
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Re-checks history on every change, so tapping another button only launches its
				// screen; the re-check fires this listener again with rb_history, which reaches
				// default and does nothing.
				group.check(R.id.rb_history);
				switch (checkedId) {
				case R.id.rb_mine:
					Intent intent = new Intent(activity, MyArticleActivity.class);
					startActivity(intent);
					break;
				case R.id.rb_message:
					Intent intent2 = new Intent(activity, MessageActivity.class);
					startActivity(intent2);
					break;
				case R.id.rb_collection:
					Intent intent3 = new Intent(activity, CollectionActivity.class);
					intent3.putExtra("flag", true);
					startActivity(intent3);
					break;
				case R.id.rb_download:
					Intent intent4 = new Intent(activity, DownloadActivity.class);
					startActivity(intent4);
					break;
				default:
					break;
				}
			}
		});
	}

	@Override
	public void initData(Bundle savedInstanceState) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_head:
			Intent intent = new Intent(context, LoginActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Scrolls the outer scroll view back to its top-left corner; needs initView to have run so
	 * that scrollview is set.
	 */
	public void scrollToTop() {
		scrollview.scrollTo(0, 0);
	}

}
