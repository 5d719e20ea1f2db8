/*
 * Binds a list of RelativeDetail entries to rows showing mtitle and the picture at mpic. Views are
 * recycled through a ViewHolder in the view's tag, and the image loader, options and listener come
 * from MyBaseAdapter.
 */
package com.teltalia.xxwkt.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltalia.xxwkt.R;
import com.teltalia.xxwkt.domain.Selection;

import java.util.List;

/**
 * 视频选集：每行一张图片和标题，getItem返回RelativeDetail。
 */
public class SelectionAdapter extends MyBaseAdapter {
	private Context context;
	private List<Selection.RelativeDetail> list;

	public SelectionAdapter(Context context, List<Selection.RelativeDetail> list) {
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
		// Row id equals position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A fresh row is inflated from item_selection and its views are cached; a recycled row
		// skips the lookups by reading the holder back from its tag.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_selection, null);
			holder = new ViewHolder();
			holder.iv_selection = (ImageView) convertView.findViewById(R.id.iv_selection);
			holder.tv_selection = (TextView) convertView.findViewById(R.id.tv_selection);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_selection.setText(list.get(position).mtitle);
		// The image is requested again on every bind, so a recycled row is pointed at the new
		// picture rather than keeping the old one.
		loader.displayImage(list.get(position).mpic, holder.iv_selection,
				options, listener);
		return convertView;
	}

	class ViewHolder {
		ImageView iv_selection;// 选集图片
		TextView tv_selection;// 选集标题
	}
}
