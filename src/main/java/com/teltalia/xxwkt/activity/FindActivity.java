/*
 * Shows tabbed pages for one level of a Find category tree and lets the user walk down into a
 * tab's sub-level and back up again. initView reads the Find object, the starting id "aid" and the
 * title from the intent, and pushes that id's second-level items on stack and the title on
 * titleStack. Selecting a tab whose item has a non-empty sub-level pushes that list, installs a
 * fresh ViewPageAdapter and renames the banner. The banner back button and the system back key pop
 * one level and rebuild the level below, and finish once the stacks are empty; both stacks are
 * pushed and popped together, so their sizes match.
 */
package com.teltalia.xxwkt.activity;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.teltalia.xxwkt.R;
import com.teltalia.xxwkt.base.BaseActivity;
import com.teltalia.xxwkt.domain.Find;
import com.teltalia.xxwkt.domain.MyArticle;
import com.teltalia.xxwkt.fragment.ViewPagerFragment;
import com.teltalia.xxwkt.view.TabPageIndicator;
import com.umeng.message.PushAgent;

import java.util.List;
import java.util.Stack;

/**
 * 发现页面
 * 
 */
public class FindActivity extends BaseActivity {

	private TextView banner_title;
	private TabPageIndicator indicator;
	private ViewPager pager;
	private Find find;
	private List<MyArticle> list;
	private List<Find.FindItem> current;
	private int currentItem;
	private ViewPageAdapter adapter;
	/**
	 * True only between setting it and the pager selection that moving to page 0 raises;
	 * onPageSelected clears it and ignores that one event.
	 */
	private boolean flag =false;
	/**
	 * The top is the level on screen and the bottom is the starting level, so it holds one entry
	 * per level descended plus one.
	 */
	private Stack<List<Find.FindItem>> stack;
	private Stack<String> titleStack;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_find);
		PushAgent.getInstance(FindActivity.this).onAppStart();
		findViewById(R.id.banner_back).setOnClickListener(this);
		banner_title = (TextView) findViewById(R.id.banner_title);
		String title = getIntent().getStringExtra("title");
		banner_title.setText(title);
		indicator = (TabPageIndicator) findViewById(R.id.indicator);
		pager = (ViewPager) findViewById(R.id.pager);
		find = (Find) getIntent().getSerializableExtra("find");
		String aid = getIntent().getStringExtra("aid");
		// The items under aid become the first row of tabs; if the intent carries no "find" extra,
		// this line throws NullPointerException.
		current = find.getSecondLevel(aid);
		stack = new Stack<List<Find.FindItem>>();
		stack.push(current);
		titleStack = new Stack<String>();
		titleStack.push(title);
		adapter = new ViewPageAdapter(
				getSupportFragmentManager(), context, current);
		pager.setAdapter(adapter);
		indicator.setViewPager(pager);
		// Keeps up to four pages on each side of the current one alive instead of recreating their
		// fragments.
		pager.setOffscreenPageLimit(4);
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// flag marks a selection caused by swapping the adapter, which must not descend a level
				if (flag) {
					flag = false;
				}else{
					System.out.println("selected:::::::::::::"+position);
					String id = current.get(position).id;
					String title = current.get(position).name;
					List<Find.FindItem> list = find.getSecondLevel(id);
					// A leaf tab with no sub-level stays selected and shows its own page; nothing
					// is pushed.
					if (list==null||list.size()==0) {
						return;
					}else{
						stack.push(list);
						current = list;
						// Set before setCurrentItem so that the selection it raises is taken as a
						// reset, not as a tap on page 0. The pager raises none when it is already
						// on page 0, so the flag is then left clear.
						flag = pager.getCurrentItem() != 0;
						indicator.setCurrentItem(0);
						ViewPageAdapter adapter = new ViewPageAdapter(
								getSupportFragmentManager(), context, list);
						pager.setAdapter(adapter);
						indicator.notifyDataSetChanged();
						banner_title.setText(title);
						titleStack.push(title);
					}
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});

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
			try {
				// Both stacks are popped before the check, so when only the starting level was
				// left the screen closes. With the starting level plus two descents, three presses
				// finish it.
				stack.pop();
				titleStack.pop();
				if (stack.isEmpty()) {
					finish();
				}else{
					current = stack.peek();
					// The selection raised by moving back to page 0 lands on a tab of the restored
					// level and must not send the user down into it again.
					flag = pager.getCurrentItem() != 0;
					indicator.setCurrentItem(0);
					ViewPageAdapter adapter = new ViewPageAdapter(
							getSupportFragmentManager(), context, current);
					pager.setAdapter(adapter);
					indicator.notifyDataSetChanged();
					banner_title.setText(titleStack.peek());
				}
			} catch (Exception e) {
				// An EmptyStackException from popping stacks that are already empty, such as a
				// further tap while the screen is finishing, ends up here and is only printed.
				e.printStackTrace();
			}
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
			// Each page is a new ViewPagerFragment for its item's id; as a
			// FragmentStatePagerAdapter, it may drop and rebuild pages that leave the offscreen
			// range.
			return new ViewPagerFragment(second.get(position).id);
		}

		@Override
		public int getCount() {
			return second.size();
		}
	}

	@Override
	public void onBackPressed() {
		
			// Unwinds the same way as the banner back button, but without the try.
			// super.onBackPressed is not called, so the key closes the screen only when the last
			// level is popped.
			stack.pop();
			titleStack.pop();
			if (stack.isEmpty()) {
				finish();
			}else{
				current = stack.peek();
				flag = pager.getCurrentItem() != 0;
				indicator.setCurrentItem(0);
				ViewPageAdapter adapter = new ViewPageAdapter(
						getSupportFragmentManager(), context, current);
				pager.setAdapter(adapter);
				indicator.notifyDataSetChanged();
				banner_title.setText(titleStack.peek());
			}
		
	}

}
