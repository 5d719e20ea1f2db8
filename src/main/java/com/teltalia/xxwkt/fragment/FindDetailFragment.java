/*
 * Shows second-level discovery items as swipeable pages under a tab strip. Nothing is fetched
 * here: the items come from the app-wide object slot, which must hold a List of Find.FindItem
 * before the view is inflated. Every network and data hook is left empty.
 */
package com.teltalia.xxwkt.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.teltalia.xxwkt.R;
import com.teltalia.xxwkt.adapter.FindSecondAdapter;
import com.teltalia.xxwkt.application.MyApp;
import com.teltalia.xxwkt.base.BaseFragment;
import com.teltalia.xxwkt.domain.Find;
import com.teltalia.xxwkt.view.TabPageIndicator;

import java.util.List;

public class FindDetailFragment extends BaseFragment {
	private TabPageIndicator indicator;
	private ViewPager pager;

	@Override
	public View initView(LayoutInflater inflater) {
		view = inflater.inflate(R.layout.activity_find, null);
		indicator = (TabPageIndicator) view.findViewById(R.id.indicator);
		pager = (ViewPager) view.findViewById(R.id.pager);
		// Unchecked cast; a different type stored in the slot fails only when the adapter uses its
		// elements.
		List<Find.FindItem> second = (List<Find.FindItem>) MyApp.myApp.object;
		FindSecondAdapter adapter = new FindSecondAdapter(null,context, second);
		pager.setAdapter(adapter);
		// The pager gets its adapter before the indicator is attached to it, so the tabs are built
		// from pages that already exist.
		indicator.setViewPager(pager);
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
	}

	@Override
	protected void initDataCallBack() {
	}

	@Override
	protected void initListener() {
	}

	@Override
	protected void initData() {
	}
}
