/*
 * Lists the items of an article detail with a title and a type label. Rows whose mtype is "5" are
 * labelled PPT and show a download icon, and every other row is labelled video. A click on the
 * icon reports the row's position to the listener set through setOnDownloadClickListener. Rows
 * reuse views through a ViewHolder on the tag.
 */
package com.teltalia.xxwkt.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltalia.xxwkt.R;
import com.teltalia.xxwkt.domain.ArticleDetail;

import java.util.List;

/**
 * 文章详情里的视频（mtype "6"）和PPT（mtype "5"）列表；PPT行显示下载按钮。
 * getItem返回ArticleDetailItem。
 */
public class SelectionAdapter2 extends BaseAdapter {
	private Context context;
	private List<ArticleDetail.ArticleDetailItem> list;
	/**
	 * Null until setOnDownloadClickListener is called, and the icon's click handler dereferences
	 * it directly, so it must be set before the list can be clicked.
	 */
	private OnDownloadClickListener listener;

	public interface OnDownloadClickListener {
		void onPptDownload(int position);
	}

	public SelectionAdapter2(Context context, List<ArticleDetail.ArticleDetailItem> list) {
		this.context = context;
		this.list = list;
	}

	public void setOnDownloadClickListener(OnDownloadClickListener listener) {
		this.listener = listener;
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
		// Ids are positions, so a caller gets back the index into list, not an article id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_selection2, null);
			holder = new ViewHolder();
			holder.tv_selection_title = (TextView) convertView.findViewById(R.id.tv_selection_title);
			holder.tv_selection_type = (TextView) convertView.findViewById(R.id.tv_selection_type);
			holder.iv_selection_download = (ImageView) convertView.findViewById(R.id.iv_selection_download);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ArticleDetail.ArticleDetailItem item = list.get(position);
		holder.tv_selection_title.setText(item.title);
		// Only the exact string "5" counts as PPT; null or any other value, such as "6", falls to
		// the video label with the icon hidden.
		boolean isPpt = "5".equals(item.mtype);
		holder.tv_selection_type.setText(isPpt ? "PPT" : "视频");
		// 只有PPT可以下载
		holder.iv_selection_download.setVisibility(isPpt ? View.VISIBLE : View.GONE);
		// Rebinding replaces the handler each time, so a recycled row reports the position it now
		// shows; position is final so the anonymous class can capture it.
		holder.iv_selection_download.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onPptDownload(position);
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView tv_selection_title;
		TextView tv_selection_type;
		ImageView iv_selection_download;
	}
}
