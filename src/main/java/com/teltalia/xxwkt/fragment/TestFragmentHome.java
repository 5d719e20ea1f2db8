/*
 * Hosts two tabbed pages, exam and then practice, in a ViewPager with a tab indicator bound to it.
 * The two fragment instances are created once in initView and kept in an array that the adapter
 * returns by position, with tab titles taken from the parallel titles array.
 */
package com.teltalia.xxwkt.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.teltalia.xxwkt.R;
import com.teltalia.xxwkt.base.BaseFragment;
import com.teltalia.xxwkt.view.TabPageIndicator;

public class TestFragmentHome extends BaseFragment {
    private TabPageIndicator indicator;
	private ViewPager pager;
	private Fragment[] fragments;
	/**
	 * Tab titles by page index; they have to line up with the order of fragments and with
	 * getCount.
	 */
	private String[] titles = new String[]{"考试","练习"};

	@Override
	public void initBanner() {

	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initRequestVo() {
	}

	@Override
	protected void initDataCallBack() {
	}

	@Override
	protected void initListener() {
	}

	@Override
	public View initView(LayoutInflater inflater) {
		view = View.inflate(context, R.layout.fragment_test_home, null);
		indicator = (TabPageIndicator) view.findViewById(R.id.indicator);
		pager = (ViewPager) view.findViewById(R.id.pager);
		PracticeFragment exercFragment = new PracticeFragment();
		TestFragment testFragment = new TestFragment();

		fragments = new Fragment[2];
		fragments[0] = testFragment;
		fragments[1] = exercFragment;

		// The pages are nested in this fragment, so its own child manager holds them.
		ViewPageAdapter adapter = new ViewPageAdapter(getChildFragmentManager(),context);
		pager.setAdapter(adapter);
		// Bound after setAdapter, so the pager already has its two titled pages.
		indicator.setViewPager(pager);
		return view;
	}

	@Override
	public void initData(Bundle savedInstanceState) {
	}

	private class ViewPageAdapter extends FragmentStatePagerAdapter{
		private Context context;
		public ViewPageAdapter(FragmentManager fm, Context context) {
			super(fm);
			this.context = context;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the stored instance instead of a new one, so each position maps to the same
			// fragment object.
			return fragments[position];
		}

		@Override
		public int getCount() {
			// Fixed at 2 to match both arrays; adding a page means growing fragments, titles and
			// this count together.
			return 2;
		}
	}
}
