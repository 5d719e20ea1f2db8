/*
 * Builds the guide pages from the TEXTS array, one inflated page per text, and keeps the dot row
 * in the given LinearLayout in step with the page shown. The page count, the dot count and the
 * last-page check all come from TEXTS.length, so adding a text adds both a page and a dot.
 */
package com.teltalia.xxwkt.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltalia.xxwkt.R;
import com.teltalia.xxwkt.activity.SplashActivity;
import com.teltalia.xxwkt.utils.CommonUtil;

/**
 * 首次启动的三页引导，每页一个圆点。最后一页显示"立即体验"（tv_experience），点击交给SplashActivity。
 * SplashActivity占用了ViewPager唯一的页面监听，所以圆点在setPrimaryItem里随当前页更新。
 */
public class SplashAdapter extends PagerAdapter {
	private static final String[] TEXTS = { "海量微课，随时随地学习", "精彩文章，轻松掌握要点", "在线练习，考试轻松过关" };
	private SplashActivity activity;
	private LinearLayout layout;

	public SplashAdapter(SplashActivity activity, LinearLayout layout) {
		this.activity = activity;
		this.layout = layout;
		initDot();
	}

	/**
	 * 每页一个圆点，只有当前页的圆点是enabled。
	 */
	private void initDot() {
		// Clearing first means a second adapter built on the same layout replaces the dots instead
		// of adding more.
		layout.removeAllViews();
		for (int i = 0; i < TEXTS.length; i++) {
			View view = new View(activity);
			view.setBackgroundResource(R.drawable.point_selector);
			// Only dot 0 starts enabled, matching the first page shown at start.
			if (i != 0) {
				view.setEnabled(false);
			}
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					CommonUtil.dip2px(activity, 10),
					CommonUtil.dip2px(activity, 10));
			// The size is converted from 10dp, but the margins are raw pixels, 10px on each side.
			params.setMargins(10, 10, 10, 10);
			view.setLayoutParams(params);
			layout.addView(view);
		}
	}

	@Override
	public int getCount() {
		return TEXTS.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = View.inflate(activity, R.layout.item_splash, null);
		((TextView) view.findViewById(R.id.tv_splash)).setText(TEXTS[position]);
		// 最后一页：立即体验
		if (position == TEXTS.length - 1) {
			View tv_experience = view.findViewById(R.id.tv_experience);
			tv_experience.setVisibility(View.VISIBLE);
			// The activity itself is passed as the click listener, so SplashActivity has to
			// implement View.OnClickListener.
			tv_experience.setOnClickListener(activity);
		}
		((ViewPager) container).addView(view);
		return view;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		for (int i = 0; i < layout.getChildCount(); i++) {
			// The pager may call this repeatedly for the same page, which does no harm because
			// every dot is reset each time; for position 2, dots 0 and 1 are disabled and dot 2 is
			// enabled.
			layout.getChildAt(i).setEnabled(i == position);
		}
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}
}
