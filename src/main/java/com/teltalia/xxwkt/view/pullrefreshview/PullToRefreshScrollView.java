package com.teltalia.xxwkt.view.pullrefreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 下拉刷新的ScrollView；ScrollView是空的，由调用者addView内容。
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ScrollView createRefreshableView(Context context) {
		ScrollView scrollView = new ScrollView(context);
		// 内容比它矮时撑满它（FindActivity2 的 ViewPager 才有高度）
		scrollView.setFillViewport(true);
		return scrollView;
	}

	@Override
	protected boolean isReadyForPullDown() {
		return getRefreshableView().getScrollY() == 0;
	}
}
