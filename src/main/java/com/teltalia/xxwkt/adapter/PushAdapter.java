/*
 * Shows a list of Push records, each row holding the record's title and time in two TextViews,
 * with no images. Rows are recycled through a ViewHolder kept in the view tag.
 */
package com.teltalia.xxwkt.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teltalia.xxwkt.R;
import com.teltalia.xxwkt.domain.Push;

import java.util.List;

/**
 * 本地推送记录：标题和时间（PushDao.getPush只填这两项）。
 */
public class PushAdapter extends BaseAdapter {
	private Context context;
	private List<Push> list;

	public PushAdapter(Context context, List<Push> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the position, not anything stored in the Push record.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflate and cache views only when no recycled row is offered; otherwise reuse the holder
		// from the tag and just reset both texts below.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_push, null);
			holder = new ViewHolder();
			holder.tv_push_title = (TextView) convertView.findViewById(R.id.tv_push_title);
			holder.tv_push_time = (TextView) convertView.findViewById(R.id.tv_push_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_push_title.setText(list.get(position).title);
		holder.tv_push_time.setText(list.get(position).time);
		return convertView;
	}

	class ViewHolder {
		TextView tv_push_title;
		TextView tv_push_time;
	}
}
