/*
 * Lists search results with a title and a type label. Rows whose mtype is "5" show a download
 * icon, and a click on it reports the row's position to the listener registered through
 * setOnPptDownloadClickListener. Views are recycled through a ViewHolder on the tag.
 */
package com.teltalia.xxwkt.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltalia.xxwkt.R;
import com.teltalia.xxwkt.domain.SearchResult;

import java.util.List;

/**
 * 搜索结果：标题和类型；PPT（mtype "5"）行显示下载按钮，点击回调onPptDownload(position)。
 */
public class SearchResultAdapter extends BaseAdapter {
	private Context context;
	private List<SearchResult.ResultDetail> list;
	/**
	 * Stays null until setOnPptDownloadClickListener is called, and getView's click handler uses
	 * it without a check.
	 */
	private OnPptDownloadClickListener listener;

	public interface OnPptDownloadClickListener {
		void onPptDownload(int position);
	}

	public SearchResultAdapter(Context context, List<SearchResult.ResultDetail> list) {
		this.context = context;
		this.list = list;
	}

	public void setOnPptDownloadClickListener(OnPptDownloadClickListener listener) {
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
		// Ids are positions, not result ids.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_search_result, null);
			holder = new ViewHolder();
			holder.tv_search_title = (TextView) convertView.findViewById(R.id.tv_search_title);
			holder.tv_search_type = (TextView) convertView.findViewById(R.id.tv_search_type);
			holder.iv_search_download = (ImageView) convertView.findViewById(R.id.iv_search_download);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SearchResult.ResultDetail item = list.get(position);
		holder.tv_search_title.setText(item.title);
		// Any mtype other than "5", null included, is labelled as video and hides the icon;
		// calling equals on the literal keeps a null mtype from throwing.
		boolean isPpt = "5".equals(item.mtype);
		holder.tv_search_type.setText(isPpt ? "PPT" : "视频");
		// 只有PPT可以下载
		holder.iv_search_download.setVisibility(isPpt ? View.VISIBLE : View.GONE);
		// A new click handler is set on every bind, even when the icon is GONE, so a recycled row
		// always reports its current position. It calls listener directly, so a listener must be
		// set before any icon can be clicked.
		holder.iv_search_download.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onPptDownload(position);
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView tv_search_title;
		TextView tv_search_type;
		ImageView iv_search_download;
	}
}
