/*
 * Lists downloaded items and deletes them after a confirmation dialog. Items of type "1" are
 * videos that show their file size and thumbnail. Every other type is a picture set whose URLs are
 * joined by '#', showing the picture count and the first picture. Video deletion goes through
 * performDelete, while other types call removePpt and then drop the row. Both use the
 * DownloadManager taken from DownloadService. The constructor stores the adapter in
 * MyApp.myApp.object.
 */
package com.teltalia.xxwkt.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltalia.xxwkt.R;
import com.teltalia.xxwkt.application.MyApp;
import com.teltalia.xxwkt.domain.DownloadInfo;
import com.teltalia.xxwkt.serivce.DownloadService;
import com.teltalia.xxwkt.thread.DeleteRunnable;
import com.teltalia.xxwkt.utils.DownloadManager;
import com.teltalia.xxwkt.utils.ImageUtil;
import com.teltalia.xxwkt.utils.MyDialog;
import com.teltalia.xxwkt.utils.MyImageLoadingListener;
import com.teltalia.xxwkt.utils.Options;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class DownloadedAdapter extends BaseAdapter {

	private List<DownloadInfo> list;
	private Context context;
	private ImageLoader loader = ImageLoader.getInstance();
	private DisplayImageOptions options = Options.getListOptions();
	private DownloadManager downloadManager;

	public DownloadedAdapter(Context context,List<DownloadInfo> list) {
		downloadManager = DownloadService.getDownloadManager(context);
		this.context = context;
		this.list = list;
		// Set on every construction, so the field holds the adapter built most recently.
		MyApp.myApp.object = this;
	}
	/**
	 * Appends to the same list the constructor received, not a copy, and redraws at once.
	 */
	public void addInfo(DownloadInfo downloadInfo){
		list.add(downloadInfo);
		notifyDataSetChanged();
	}
	
	public int getCount() {
		return list.size();
	}

	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	public long getItemId(int arg0) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_downloaded, null);
			holder = new ViewHolder();
			holder.imageview = (ImageView) convertView.findViewById(R.id.downloaded_imageview);
			holder.tv_title = (TextView) convertView.findViewById(R.id.downloaded_title);
			holder.tv_total = (TextView) convertView.findViewById(R.id.downloaded_total);
			holder.tv_delete = (TextView) convertView.findViewById(R.id.downloaded_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_title.setText(list.get(position).getFileName());
		// Type is compared as a string, so null or any value other than "1" falls to the
		// picture-set branch.
		if("1".equals(list.get(position).getType())){//微课堂
			holder.tv_total.setText(Formatter.formatFileSize(context, list.get(position).getFileLength()));
			loader.displayImage(list.get(position).getMpic(), holder.imageview,options,new MyImageLoadingListener());
		}else{
			// For "a#b#c" the row shows 3张 and loads a.
			String[] arr = list.get(position).getPicUrl().split("#");
			holder.tv_total.setText(arr.length+"张");
			loader.displayImage(arr[0], holder.imageview,options,new MyImageLoadingListener());
		}
		// A new listener is set on every bind, so a recycled row's delete button always uses its
		// current position.
		holder.tv_delete.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// instantiate the dialog with the custom Theme
				MyDialog.Builder builder = new MyDialog.Builder(context);
				builder.setTitle("提示");
				builder.setMessage("您确定删除么?");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// position was captured when the row was bound; the list is read again
						// when the user confirms.
						if("1".equals(list.get(position).getType())){//微课堂
							performDelete(list.get(position));
						}else{
							try {
								// A database failure is only logged. The row then stays in the
								// list and no toast shows.
								downloadManager.removePpt(list.get(position));
							} catch (DbException e) {
								e.printStackTrace();
								return;
							}
							// remove(Object) drops the first equal entry, which is the one at
							// position unless an equal entry comes earlier.
							list.remove(list.get(position));
							notifyDataSetChanged();
							MyApp.myApp.showToast("删除成功~");
						}
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
		});
		System.out.println("mpic:"+list.get(position).getMpic());
		return convertView;
	}
	
	class ViewHolder {
		ImageView imageview;
		TextView tv_title;
		TextView tv_total;
		TextView tv_delete;
	}

	/**
	 * Removes the database record, then deletes the files on a background thread. The row is
	 * dropped immediately without waiting for the file deletion. If the record stays, so do the
	 * files and the row.
	 */
	public void performDelete(DownloadInfo downloadInfo) {
		try {
			downloadManager.removeDownload(downloadInfo);
		} catch (DbException e) {
			LogUtils.e(e.getMessage(), e);
			return;
		}
		// The thread is started and not joined. The row is removed and the toast shows whether or
		// not file deletion later succeeds.
		new Thread(new DeleteRunnable(downloadInfo)).start();
		list.remove(downloadInfo);
		notifyDataSetChanged();
		MyApp.myApp.showToast("删除成功~");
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
