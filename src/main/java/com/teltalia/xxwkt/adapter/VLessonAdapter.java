/*
 * A list adapter that shows one row per entry in a VLesson's list: the entry's otitle as a
 * subtitle, its title, and its picture, which the inherited loader fetches with the inherited
 * options and listener. Rows are recycled through a ViewHolder stored in each row's tag. getItem
 * hands out the entry's htmlurl rather than the entry itself.
 */
package com.teltalia.xxwkt.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltalia.xxwkt.R;
import com.teltalia.xxwkt.domain.VLesson;
import com.teltalia.xxwkt.utils.ImageUtil;

/**
 * 列表视图大的VLesson时间的适配器
 * 
 */
public class VLessonAdapter extends MyBaseAdapter {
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

	public VLessonAdapter(Context context, VLesson vLesson) {
		this.context = context;
		this.vlesson = vLesson;
	}

	@Override
	public int getCount() {
		// The count follows vlesson.list, so both vlesson and its list must be non-null.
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
		// The layout is inflated and its views looked up only when no recycled row is offered. The
		// holder is kept in the row's tag for reuse.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_class, null);
			holder = new ViewHolder();
			holder.item_tv_id = (TextView) convertView
					.findViewById(R.id.item_tv_id);
			holder.item_iv_pic = (ImageView) convertView
					.findViewById(R.id.item_iv_pic);
			holder.item_tv_title = (TextView) convertView
					.findViewById(R.id.item_tv_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 填充数据
		holder.item_tv_id.setText(vlesson.list.get(position).otitle);
		holder.item_tv_title.setText(vlesson.list.get(position).title);
		// 进行图片的内存缓存和从内存中加载
		loader.displayImage(vlesson.list.get(position).picurl,
				holder.item_iv_pic, options, listener);
		return convertView;
	}

	public class ViewHolder {
		LinearLayout ll_study;// 开始学习的按钮
		TextView item_tv_id;// 副标题
		ImageView item_iv_pic;// 课程的图片
		TextView item_tv_title;// 标题名字
	}
}
