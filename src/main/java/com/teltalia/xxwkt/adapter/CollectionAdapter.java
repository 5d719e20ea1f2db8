/*
 * Lists saved collection entries. Each row shows a title, the first ten characters of the entry's
 * time, a thumbnail from the universal image loader and a type label. Rows reuse inflated views
 * through ViewHolder. getItem and getItemId return placeholders, so callers must read entries from
 * their own list.
 */
package com.teltalia.xxwkt.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltalia.xxwkt.R;
import com.teltalia.xxwkt.domain.Collection;
import com.teltalia.xxwkt.utils.ImageUtil;
import com.teltalia.xxwkt.utils.MyImageLoadingListener;
import com.teltalia.xxwkt.utils.Options;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CollectionAdapter extends BaseAdapter{

	private Context context;
	private List<Collection> list;
	private ImageLoader loader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	
	public CollectionAdapter(Context context, List<Collection> list) {
		this.context = context;
		this.list = list;
		options = Options.getListOptions();
	}
	
	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row keeps its holder in its tag, so findViewById runs only once per inflated
		// view.
		if (convertView==null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_collection, null);
			
			holder.item_collection_iv = (ImageView) convertView.findViewById(R.id.item_collection_iv);
			holder.item_collection_title = (TextView) convertView.findViewById(R.id.item_collection_title);
			holder.item_collection_time = (TextView) convertView.findViewById(R.id.item_collection_time);
			holder.item_collection_type = (TextView) convertView.findViewById(R.id.item_collection_type);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.item_collection_title.setText(list.get(position).title);
		// Takes characters 0 to 9. A time shorter than ten characters makes substring throw
		// StringIndexOutOfBoundsException, and a null time throws NullPointerException.
		String time = list.get(position).time.substring(0, 10);
		holder.item_collection_time.setText(time);
		try {
			// Any exception from the loader is printed, and the row is still returned with its
			// other fields set.
			loader.displayImage(list.get(position).imageurl, holder.item_collection_iv, options, new MyImageLoadingListener());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Only type 1 gets a label. Any other value sets empty text, which clears the label left
		// by a recycled view.
		holder.item_collection_type.setText(list.get(position).type==1?"微课堂":"");

		return convertView;
	}
	
	class ViewHolder{
		ImageView item_collection_iv;
		TextView item_collection_title;
		TextView item_collection_time;
		TextView item_collection_type;
	}
	/**
	 * Calls notifyDataSetChanged whenever its loadImage is invoked.
	 */
	ImageUtil.ImageCallback callback = new ImageUtil.ImageCallback() {
		public void loadImage(Bitmap loadedImage, String imagePath) {
			notifyDataSetChanged();
		}
	};
}
