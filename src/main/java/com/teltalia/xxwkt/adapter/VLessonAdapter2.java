/*
 * A list adapter that shows one row per entry in a VLesson's list, using the item_class2 layout: a
 * picture, the entry's title, and its otitle as content text. Rows are recycled through a
 * ViewHolder kept in each row's tag. The picture comes from the inherited loader with the
 * inherited options and listener. getItem returns the entry's htmlurl.
 */
package com.teltalia.xxwkt.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltalia.xxwkt.R;
import com.teltalia.xxwkt.domain.VLesson;
import com.teltalia.xxwkt.utils.ImageUtil;

/**
 * 列表视图大的VLesson时间的适配器 第一种显示效果
 * 
 */
public class VLessonAdapter2 extends MyBaseAdapter {
	private VLesson vlesson;// 大的视频课程的所有信息
	/**
	 * When invoked, it redraws every row by calling notifyDataSetChanged.
	 */
	ImageUtil.ImageCallback callback = new ImageUtil.ImageCallback() {
		@Override
		public void loadImage(Bitmap bitmap, String imageUrl) {
			notifyDataSetChanged();
		}
	};
	private Context context;// 上下文环境

	public VLessonAdapter2(Context context, VLesson vLesson) {
		this.context = context;
		this.vlesson = vLesson;
	}

	@Override
	public int getCount() {
		// The count comes from vlesson.list, which must not be null.
		return vlesson.list.size();
	}

	@Override
	public Object getItem(int position) {
		return vlesson.list.get(position).htmlurl;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are looked up once per inflated row and cached in the tag. Recycled rows skip the
		// lookups.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_class2, null);
			holder = new ViewHolder();
			holder.item_iv_pic = (ImageView) convertView
					.findViewById(R.id.iv_item_class);
			holder.item_tv_title = (TextView) convertView
					.findViewById(R.id.tv_item_class);
			holder.item_tv_content = (TextView) convertView
					.findViewById(R.id.tv_item_class_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 填充数据
		holder.item_tv_title.setText(vlesson.list.get(position).title);
		holder.item_tv_content.setText(vlesson.list.get(position).otitle);

		// 进行图片的内存缓存和从内存中加载
		loader.displayImage(vlesson.list.get(position).picurl,
				holder.item_iv_pic, options, listener);
		return convertView;
	}

	public class ViewHolder {
		ImageView item_iv_pic;// 课程的图片
		TextView item_tv_title;// 标题名字
		TextView item_tv_content;// 标题名字的内容
	}
}
