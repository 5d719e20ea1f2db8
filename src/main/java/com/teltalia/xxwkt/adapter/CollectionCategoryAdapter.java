/*
 * Shows one row per category string. Each string holds a name and an icon URL joined by '~', and
 * the row shows the size of the matching question list beside them. categoryArrs and lists are
 * matched by index, so lists needs at least as many entries as categoryArrs.
 */
package com.teltalia.xxwkt.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltalia.xxwkt.R;
import com.teltalia.xxwkt.domain.QuestionItem;

import java.util.List;

public class CollectionCategoryAdapter extends MyBaseAdapter {
	private Context context;
	private String[] categoryArrs;
	private List<List<QuestionItem>> lists;

	public CollectionCategoryAdapter(Context context, String[] categoryArrs,
			List<List<QuestionItem>> lists) {
		this.context = context;
		this.categoryArrs = categoryArrs;
		this.lists = lists;
	}

	public long getItemId(int position) {
		return 0;
	}

	public Object getItem(int position) {
		return null;
	}

	public int getCount() {
		return categoryArrs.length;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a new row on every call; convertView is never reused.
		View view = View.inflate(context, R.layout.item_test_category2, null);
		
		ImageView iv_num = (ImageView) view.findViewById(R.id.iv_num);
		TextView tv_name = (TextView) view.findViewById(R.id.tv_category_name);
		TextView tv_num = (TextView) view.findViewById(R.id.tv_num);
		
		// "name~url" splits into ["name", "url"]. A string without '~' has no index 1, so the next
		// line throws ArrayIndexOutOfBoundsException.
		String qClassName = categoryArrs[position].split("~")[0];
		String qIconUrl = categoryArrs[position].split("~")[1];
		System.out.println("_____________qIconUrl:"+qIconUrl);
		tv_name.setText(qClassName);
		tv_num.setText(String.valueOf(lists.get(position).size()));
		// loader, options and listener are not declared here, so they come from MyBaseAdapter.
		loader.displayImage(qIconUrl, iv_num, options, listener);
		return view;
	}
}
