/*
 * Feeds a grid from hList.list, one cell per entry showing its title and the image at its picurl.
 * Cells are recycled through a ViewHolder kept in the view's tag. Images load through the loader,
 * options and listener inherited from MyBaseAdapter.
 */
package com.teltalia.xxwkt.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltalia.xxwkt.R;
import com.teltalia.xxwkt.domain.HList;

/**
 * 首页网格：每格一张图片和标题，位置即hList.list的下标。
 */
public class HListAdapter extends MyBaseAdapter {
	private Context context;
	private HList hList;

	public HListAdapter(Context context, HList hList) {
		this.context = context;
		this.hList = hList;
	}

	@Override
	public int getCount() {
		return hList.list.size();
	}

	@Override
	public Object getItem(int position) {
		return hList.list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift whenever hList.list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a brand-new cell is inflated and searched for its child views; a recycled cell gets
		// its holder back from the tag, and every call rebinds text and image.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_hlist, null);
			holder = new ViewHolder();
			holder.iv_hlist = (ImageView) convertView.findViewById(R.id.iv_hlist);
			holder.tv_hlist = (TextView) convertView.findViewById(R.id.tv_hlist);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_hlist.setText(hList.list.get(position).title);
		loader.displayImage(hList.list.get(position).picurl, holder.iv_hlist,
				options, listener);
		return convertView;
	}

	class ViewHolder {
		ImageView iv_hlist;// 图片
		TextView tv_hlist;// 标题
	}
}
