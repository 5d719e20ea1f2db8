/*
 * Lists the first-level entries of a Find as rows showing each entry's name, and reuses rows
 * through a ViewHolder tag.
 */
package com.teltalia.xxwkt.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teltalia.xxwkt.R;
import com.teltalia.xxwkt.domain.Find;

public class FindAdapter extends BaseAdapter{
	
	private Context context;
	public Find find;
	
	
	
	public FindAdapter(Context context, Find find) {
		super();
		this.context = context;
		this.find = find;
	}

	@Override
	public int getCount() {
		return find.getFirstLevel().size();
	}

	@Override
	public Object getItem(int position) {
		return find.getFirstLevel().get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids come from parsing the entry's id string as an int, so an id that is not numeric
		// throws NumberFormatException here.
		return Integer.parseInt(find.getFirstLevel().get(position).id);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a new row is inflated and looked up. A recycled row reuses the TextView stored in
		// its tag, and only the text changes.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_find, null);
			holder.tv_find = (TextView) convertView.findViewById(R.id.tv_find);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.tv_find.setText(find.getFirstLevel().get(position).name);
		return convertView;
	}
	

	public class ViewHolder{
		TextView tv_find;
	}
}
