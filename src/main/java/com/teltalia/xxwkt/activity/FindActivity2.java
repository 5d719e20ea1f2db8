/*
 * Shows one fixed row of tabbed pages inside a pull-to-refresh scroll view, with no drilling down.
 * initView inflates the activity_find layout as a detached child, wires up its banner, tabs and
 * pager, then adds it to the scroll view's inner ScrollView. The tab items come from
 * MyApp.myApp.object, which the launching screen must set to a List of Find.FindItem before
 * starting this one.
 */
package com.teltalia.xxwkt.activity;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.teltalia.xxwkt.R;
import com.teltalia.xxwkt.application.MyApp;
import com.teltalia.xxwkt.base.BaseActivity;
import com.teltalia.xxwkt.domain.Find;
import com.teltalia.xxwkt.domain.MyArticle;
import com.teltalia.xxwkt.fragment.ViewPagerFragment;
import com.teltalia.xxwkt.view.TabPageIndicator;
import com.teltalia.xxwkt.view.pullrefreshview.PullToRefreshScrollView;
import com.umeng.message.PushAgent;

import java.util.List;

/**
 * 发现页面
 *
 */
public class FindActivity2 extends BaseActivity {

	private TextView banner_title;
	private TabPageIndicator indicator;
	private ViewPager pager;
	private List<MyArticle> list;
	private List<Find.FindItem> second;
	private int currentItem;

	@Override
	protected void initView() {
		setContentView(R.layout.frag_debug);
		PullToRefreshScrollView view = (PullToRefreshScrollView) findViewById(R.id.scrollview1);
		ScrollView mScrollView = view.getRefreshableView();
		// Inflated with no parent so that it can be added to the ScrollView at the end of
		// initView; for that reason its views are looked up on child, not on the activity.
		View child = View.inflate(this, R.layout.activity_find, null);
		PushAgent.getInstance(FindActivity2.this).onAppStart();
		child.findViewById(R.id.banner_back).setOnClickListener(this);
		banner_title = (TextView) child.findViewById(R.id.banner_title);
		banner_title.setText(getIntent().getStringExtra("title"));
		indicator = (TabPageIndicator) child.findViewById(R.id.indicator);
		pager = (ViewPager) child.findViewById(R.id.pager);
		// Unchecked cast of the shared object: anything else stored there fails here, and null
		// fails later when the adapter asks for its count.
		second = (List<Find.FindItem>) MyApp.myApp.object;
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Only records the selected tab; nothing in this class reads currentItem back.
				FindActivity2.this.currentItem = position;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		ViewPageAdapter adapter = new ViewPageAdapter(
				getSupportFragmentManager(), context, second);
		pager.setAdapter(adapter);
		indicator.setViewPager(pager);
		// Added only after the pager has its adapter and indicator, so the child enters the scroll
		// view fully set up.
		mScrollView.addView(child);
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initListener() {

	}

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
	protected void initRequestVo() {

	}

	@Override
	protected void initDataCallBack() {

	}

	/**
	 * 定制viewPagerAdapter适配器
	 *
	 */
	private class ViewPageAdapter extends FragmentStatePagerAdapter {

		private Context context;
		private List<Find.FindItem> second;

		public ViewPageAdapter(FragmentManager fm, Context context,
				List<Find.FindItem> second) {
			super(fm);
			this.context = context;
			this.second = second;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return second.get(position).name;
		}

		@Override
		public Fragment getItem(int position) {
			// Each tab builds a ViewPagerFragment from its own item's id.
			return new ViewPagerFragment(second.get(position).id);
		}

		@Override
		public int getCount() {
			return second.size();
		}
	}

}
