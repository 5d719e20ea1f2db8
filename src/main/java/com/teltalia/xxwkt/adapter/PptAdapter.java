/*
 * Pages through a list of PptItem for a ViewPager, building a fresh ImageView whenever the pager
 * asks for a page and removing it when the page is dropped. The ImageView itself is the key object
 * the pager tracks for each page.
 */
package com.teltalia.xxwkt.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.teltalia.xxwkt.domain.PPT;
import com.teltalia.xxwkt.utils.MyImageLoadingListener;
import com.teltalia.xxwkt.utils.Options;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * PPT播放：每页一张全屏图片（picurl）。
 */
public class PptAdapter extends PagerAdapter {
	private Context context;
	private List<PPT.PptItem> list;
	private ImageLoader loader = ImageLoader.getInstance();
	private DisplayImageOptions options = Options.getListOptions();

	public PptAdapter(Context context, List<PPT.PptItem> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// This holds because instantiateItem returns the added ImageView itself as the page's key
		// object.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView iv = new ImageView(context);
		// FIT_CENTER scales the whole slide into the view without cropping, and each page gets its
		// own MyImageLoadingListener.
		iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		loader.displayImage(list.get(position).picurl, iv, options,
				new MyImageLoadingListener());
		((ViewPager) container).addView(iv);
		return iv;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}
}
