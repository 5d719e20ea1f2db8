/*
 * A FragmentStatePagerAdapter whose page count and tab titles come from the second-level Find
 * items passed in. Its getItem returns null for every position. The inner MyAdapter fills article
 * rows with title, description and picture from a MyArticle. It uses this adapter's context, image
 * loader and display options.
 */
package com.teltalia.xxwkt.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltalia.xxwkt.R;
import com.teltalia.xxwkt.domain.Find;
import com.teltalia.xxwkt.domain.MyArticle;
import com.teltalia.xxwkt.utils.ImageUtil;
import com.teltalia.xxwkt.utils.MyImageLoadingListener;
import com.teltalia.xxwkt.utils.Options;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class FindSecondAdapter extends FragmentStatePagerAdapter {
	private Context context;
	/**
	 * Set only by the three-argument constructor. getCount and getPageTitle read it by position.
	 */
	private List<Find.FindItem> second;
	private ImageLoader loader = ImageLoader.getInstance();
	private DisplayImageOptions options = Options.getListOptions();
	/**
	 * ImageUtil callback that redraws the pager once an image has loaded.
	 */
	ImageUtil.ImageCallback callback = new ImageUtil.ImageCallback() {
		public void loadImage(Bitmap bitmap, String imagePath) {
			notifyDataSetChanged();
		}
	};

	public FindSecondAdapter(FragmentManager fm) {
		super(fm);
	}

	public FindSecondAdapter(FragmentManager fm, Context context,
			List<Find.FindItem> second) {
		super(fm);
		this.context = context;
		this.second = second;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// A page's tab title is the name of the item at the same position.
		return second.get(position).name;
	}

	@Override
	public int getCount() {
		return second.size();
	}

	@Override
	public Fragment getItem(int position) {

		return null;
	}

	/**
	 * List adapter over one MyArticle's entries that inflates item_lesson rows. getItem returns
	 * null and getItemId returns 0, so only the position identifies an entry.
	 */
	private class MyAdapter extends BaseAdapter {
		private MyArticle myArticle;

		public MyAdapter(MyArticle myArticle) {
			super();
			this.myArticle = myArticle;
		}

		@Override
		public int getCount() {
			return myArticle.list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// New rows are inflated and their three views are cached in a ViewHolder tag. Recycled
			// rows reuse that holder.
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.item_lesson, null);
				holder = new ViewHolder();
				holder.item_lesson_iv = (ImageView) convertView
						.findViewById(R.id.item_lesson_iv);
				holder.item_lesson_title = (TextView) convertView
						.findViewById(R.id.item_lesson_title);
				holder.item_lesson_content = (TextView) convertView
						.findViewById(R.id.item_lesson_content);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.item_lesson_title.setText(myArticle.list.get(position).title);
			holder.item_lesson_content
					.setText(myArticle.list.get(position).desc);
			// The picture loads asynchronously into the row's ImageView through the outer
			// adapter's loader and options.
			loader.displayImage(myArticle.list.get(position).picurl,
					holder.item_lesson_iv, options, new MyImageLoadingListener());

			return convertView;
		}

	}

	/**
	 * Caches one row's three views. MyAdapter reaches it through the outer class.
	 */
	class ViewHolder {
		ImageView item_lesson_iv;
		TextView item_lesson_title;
		TextView item_lesson_content;
	}
}
