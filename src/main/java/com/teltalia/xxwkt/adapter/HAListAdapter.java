/*
 * Runs an endlessly swipeable ad banner. Each page is an ImageView showing the ad at position
 * modulo the ad count. Tapping a page opens ArticleDetailActivity with that ad's aid, title and
 * picurl. The constructor also fills the given LinearLayout with one dot per ad, with only the
 * first enabled. This adapter never changes the dots after that.
 */
package com.teltalia.xxwkt.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.teltalia.xxwkt.R;
import com.teltalia.xxwkt.activity.ArticleDetailActivity;
import com.teltalia.xxwkt.domain.HList;
import com.teltalia.xxwkt.utils.CommonUtil;
import com.teltalia.xxwkt.utils.ImageUtil;
import com.teltalia.xxwkt.utils.MyImageLoadingListener;
import com.teltalia.xxwkt.utils.Options;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class HAListAdapter extends PagerAdapter {
	private Context context;
	private HList hlist;
	private LinearLayout layout;
	private ImageLoader loader = ImageLoader.getInstance();
	private DisplayImageOptions options = Options.getListOptions();
	ImageUtil.ImageCallback callback = new ImageUtil.ImageCallback() {
		public void loadImage(Bitmap bitmap, String imagePath) {
			notifyDataSetChanged();
		}
	};

	public HAListAdapter(Context context, HList hlist, LinearLayout layout) {
		super();
		this.context = context;
		this.hlist = hlist;
		this.layout = layout;
		initDot();
	}

	/**
	 * Clears the layout first, so calling it again does not add a second set of dots. Only dot 0
	 * stays enabled at the start; every other dot is disabled.
	 */
	private void initDot() {
		layout.removeAllViews();
		for (int i = 0; i < hlist.adlist.size(); i++) {
			View view = new View(context);
			view.setBackgroundResource(R.drawable.point_selector);
			if (i != 0) {
				view.setEnabled(false);
			}
			// Each dot is 10 dp square, converted to pixels. The margins are 10 raw pixels, not
			// dp.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					CommonUtil.dip2px(context, 10),
					CommonUtil.dip2px(context, 10));
			params.setMargins(10, 10, 10, 10);
			view.setLayoutParams(params);
			layout.addView(view);
		}
	}

	@Override
	public int getCount() {
		// A fixed large count with position % size lets the user keep swiping. With 3 ads,
		// position 7 shows ad 1. With no ads there are no pages.
		return hlist.adlist.isEmpty() ? 0 : 10000;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {

		// instantiateItem returns the ImageView itself as the page key, so a page matches only its
		// own view.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Every page is a new ImageView added to the pager. getCount gives no pages for an empty
		// ad list, so the modulo never divides by zero.
		ImageView iv = new ImageView(context);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		loader.displayImage(hlist.adlist.get(position % hlist.adlist.size()).picurl,
				iv, options, new MyImageLoadingListener());
		// The ad's fields are copied into finals so the click listener captures this ad's data
		// rather than the position.
		final String aid = hlist.adlist.get(position % hlist.adlist.size()).aid;
		final String title = hlist.adlist.get(position % hlist.adlist.size()).title;
		final String picurl = hlist.adlist.get(position % hlist.adlist.size()).picurl;
		((ViewPager) container).addView(iv);
		iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent =new Intent(context, ArticleDetailActivity.class);
				intent.putExtra("aid", aid);
				intent.putExtra("title", title);
				intent.putExtra("picurl", picurl);
				context.startActivity(intent);
			}
		});
		return iv;
	}

	/**
	 * Removes the page view that the pager no longer keeps, matching the addView in
	 * instantiateItem. Views are not reused, so revisiting a page builds a new ImageView.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

}
