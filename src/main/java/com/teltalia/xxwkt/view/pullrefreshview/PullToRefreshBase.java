package com.teltalia.xxwkt.view.pullrefreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新容器：头部在容器里、被刷新的View之上（不放进ListView，列表位置不受影响）。
 * 设置了监听且内部View在顶部时才拦截向下的拖动；松手时拉过头部高度就进入刷新状态并回调一次
 * onPullDownToRefresh，直到onPullDownRefreshComplete才收起。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private HeaderLayout mHeader;
	private T mRefreshableView;
	private OnRefreshListener<T> mRefreshListener;
	private int mTouchSlop;
	private float mDownY;
	private boolean mPulling;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeader = new HeaderLayout(context);
		addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		mRefreshableView = createRefreshableView(context);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** 创建被刷新的View */
	protected abstract T createRefreshableView(Context context);

	/** 内部View是否在顶部，可以开始下拉 */
	protected abstract boolean isReadyForPullDown();

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mRefreshListener = listener;
	}

	/**
	 * 下拉刷新结束，收起头部；不在刷新时什么也不做。
	 */
	public void onPullDownRefreshComplete() {
		if (mHeader.getState() == ILoadingLayout.State.REFRESHING) {
			mHeader.setState(ILoadingLayout.State.RESET);
			mHeader.onPull(0);
		}
	}

	public void setLastUpdatedLabel(CharSequence label) {
		mHeader.setLastUpdatedLabel(label);
	}

	private boolean canStartPull(MotionEvent ev) {
		return mRefreshListener != null && mHeader.getState() != ILoadingLayout.State.REFRESHING
				&& ev.getY() - mDownY > mTouchSlop && isReadyForPullDown();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mPulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mPulling && canStartPull(ev)) {
				mDownY = ev.getY();
				mPulling = true;
			}
			break;
		}
		return mPulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// 只有子View没有接收按下事件时才到这里
			mDownY = ev.getY();
			mPulling = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mPulling) {
				if (!canStartPull(ev)) {
					return true;
				}
				mDownY = ev.getY();
				mPulling = true;
			}
			// 拉动距离减半，手感更重
			float scale = Math.max(0, ev.getY() - mDownY) / 2 / mHeader.getContentSize();
			mHeader.onPull(scale);
			mHeader.setState(scale >= 1 ? ILoadingLayout.State.RELEASE_TO_REFRESH
					: ILoadingLayout.State.PULL_TO_REFRESH);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mPulling) {
				mPulling = false;
				if (mHeader.getState() == ILoadingLayout.State.RELEASE_TO_REFRESH) {
					mHeader.setState(ILoadingLayout.State.REFRESHING);
					mHeader.onPull(1);
					mRefreshListener.onPullDownToRefresh(this);
				} else {
					mHeader.setState(ILoadingLayout.State.RESET);
					mHeader.onPull(0);
				}
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * 头部：提示文字和最后更新时间，高度随下拉变化。
	 */
	private static class HeaderLayout extends LinearLayout implements ILoadingLayout {
		private TextView mHintView;
		private TextView mTimeView;
		private State mState = State.NONE;
		private int mContentSize;

		public HeaderLayout(Context context) {
			super(context);
			setOrientation(VERTICAL);
			setGravity(Gravity.CENTER);
			mContentSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
					getResources().getDisplayMetrics());
			mHintView = new TextView(context);
			mHintView.setText("下拉刷新");
			mTimeView = new TextView(context);
			mTimeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			mTimeView.setVisibility(GONE);
			addView(mHintView);
			addView(mTimeView);
		}

		public void setLastUpdatedLabel(CharSequence label) {
			mTimeView.setText("最后更新：" + label);
			mTimeView.setVisibility(VISIBLE);
		}

		@Override
		public int getContentSize() {
			return mContentSize;
		}

		/** 按比例设置头部高度，1即完整的头部 */
		@Override
		public void onPull(float scaleOfLayout) {
			getLayoutParams().height = (int) (scaleOfLayout * mContentSize);
			requestLayout();
		}

		@Override
		public void setState(State state) {
			mState = state;
			switch (state) {
			case RELEASE_TO_REFRESH:
				mHintView.setText("松开刷新");
				break;
			case REFRESHING:
				mHintView.setText("正在刷新...");
				break;
			default:
				mHintView.setText("下拉刷新");
				break;
			}
		}

		@Override
		public State getState() {
			return mState;
		}
	}
}
