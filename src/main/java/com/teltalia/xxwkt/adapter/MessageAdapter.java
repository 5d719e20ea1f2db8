/*
 * Backs a list with message.list, showing each message's title, content and send time as plain
 * text with no images, and extends BaseAdapter directly. Rows are recycled through a ViewHolder
 * stored as the view's tag.
 */
package com.teltalia.xxwkt.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teltalia.xxwkt.R;
import com.teltalia.xxwkt.domain.MyMessage;

/**
 * 消息列表：标题、内容和发送时间，位置即message.list的下标。
 */
public class MessageAdapter extends BaseAdapter {
	private Context context;
	private MyMessage message;

	public MessageAdapter(Context context, MyMessage message) {
		this.context = context;
		this.message = message;
	}

	@Override
	public int getCount() {
		return message.list.size();
	}

	@Override
	public Object getItem(int position) {
		return message.list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change when entries are added to or removed from
		// message.list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means no row is free for reuse, so item_message is inflated and its
		// three TextViews are cached in a holder on the tag; otherwise the holder comes back from
		// the tag.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_message, null);
			holder = new ViewHolder();
			holder.tv_message_title = (TextView) convertView.findViewById(R.id.tv_message_title);
			holder.tv_message_content = (TextView) convertView.findViewById(R.id.tv_message_content);
			holder.tv_message_time = (TextView) convertView.findViewById(R.id.tv_message_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The item is fetched once and all three fields are set on every call, so a recycled row
		// never keeps text from its previous message.
		MyMessage.MessageItem item = message.list.get(position);
		holder.tv_message_title.setText(item.title);
		holder.tv_message_content.setText(item.content);
		holder.tv_message_time.setText(item.sendtime);
		return convertView;
	}

	class ViewHolder {
		TextView tv_message_title;
		TextView tv_message_content;
		TextView tv_message_time;
	}
}
