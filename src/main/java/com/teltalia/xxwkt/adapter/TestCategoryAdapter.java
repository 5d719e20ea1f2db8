/*
 * Binds a list of CategoryItem entries to rows showing an icon from iconurl, the category title
 * and its item count. Rows are recycled through a ViewHolder in the tag, and icons load through
 * MyBaseAdapter's shared loader, options and listener.
 */
package com.teltalia.xxwkt.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltalia.xxwkt.R;
import com.teltalia.xxwkt.domain.TestCategory;

import java.util.List;

/**
 * 题库类别：图标、名称和题数。getItem返回CategoryItem；getItemId返回类别id（cid），
 * TestCategoryActivity把它当作类别id使用。
 */
public class TestCategoryAdapter extends MyBaseAdapter {
	private Context context;
	private List<TestCategory.CategoryItem> list;

	public TestCategoryAdapter(Context context, List<TestCategory.CategoryItem> list) {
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
		// cid must hold a decimal number that fits in a long, e.g. "12" gives 12; anything else
		// makes Long.parseLong throw NumberFormatException while the list asks for ids.
		return Long.parseLong(list.get(position).cid);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflated only when no view is offered for reuse; the three child views are then
			// cached so later binds skip findViewById.
			convertView = View.inflate(context, R.layout.item_test_category2, null);
			holder = new ViewHolder();
			holder.iv_num = (ImageView) convertView.findViewById(R.id.iv_num);
			holder.tv_category_name = (TextView) convertView.findViewById(R.id.tv_category_name);
			holder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		TestCategory.CategoryItem item = list.get(position);
		holder.tv_category_name.setText(item.title);
		holder.tv_num.setText(item.itemnum);
		// Every bind requests the icon again so a recycled row switches to this category's image.
		loader.displayImage(item.iconurl, holder.iv_num, options, listener);
		return convertView;
	}

	class ViewHolder {
		ImageView iv_num;// 类别图标
		TextView tv_category_name;// 类别名称
		TextView tv_num;// 题数
	}
}
