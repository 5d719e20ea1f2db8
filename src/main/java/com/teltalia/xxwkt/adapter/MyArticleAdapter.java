/*
 * Binds a MyArticle's entries to item_lesson rows showing title, description and picture. getItem
 * returns the entry's htmlurl. The image loader, options and listener used for pictures are not
 * declared in this class, so they are inherited from MyBaseAdapter.
 */
package com.teltalia.xxwkt.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltalia.xxwkt.R;
import com.teltalia.xxwkt.domain.MyArticle;
import com.teltalia.xxwkt.utils.ImageUtil;

public class MyArticleAdapter extends MyBaseAdapter {
	private Context context;
	private MyArticle myArticle;
	/**
	 * ImageUtil callback that redraws the list once an image has loaded.
	 */
	ImageUtil.ImageCallback callback = new ImageUtil.ImageCallback() {
		public void loadImage(Bitmap bitmap, String imagePath) {
			notifyDataSetChanged();
		}
	};

	public MyArticleAdapter(Context context, MyArticle myArticle) {
		super();
		this.context = context;
		this.myArticle = myArticle;
	}

	@Override
	public int getCount() {

		return myArticle.list.size();
	}

	@Override
	public Object getItem(int position) {
		// The item for a row is its html URL string, not the article object.
		return myArticle.list.get(position).htmlurl;
	}

	@Override
	public long getItemId(int position) {

		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflation and findViewById run only for new rows. Recycled rows reuse the holder kept in
		// the tag.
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
		holder.item_lesson_content.setText(myArticle.list.get(position).desc);
		loader.displayImage(myArticle.list.get(position).picurl,
				holder.item_lesson_iv, options,listener);
		return convertView;
	}

	class ViewHolder {
		ImageView item_lesson_iv;
		TextView item_lesson_title;
		TextView item_lesson_content;
	}
}
