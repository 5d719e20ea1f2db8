/*
 * Shows each in-progress download as a list row with title, state, sizes, progress bar, speed and
 * cover image, and lets the user pause, resume, retry or delete it. getView binds a
 * DownloadItemViewHolder to the row's DownloadInfo. It then hooks a DownloadRequestCallBack into
 * that download's HTTP handler and stores a weak reference to the holder in the callback's user
 * tag. Each start, progress, success, failure or cancel event then calls refresh on that holder if
 * it is still reachable. The list passed in is shared with the caller: a SUCCESS refresh and the
 * delete dialog both remove entries from it and call notifyDataSetChanged.
 */
package com.teltalia.xxwkt.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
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
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

public class DownloadingAdapter extends BaseAdapter {

	private final Context mContext;
	/**
	 * Backs getCount and getView. The constructor stores the caller's reference, so removals made
	 * here also change the caller's list.
	 */
	private List<DownloadInfo> list;
	/**
	 * Obtained from DownloadService in the constructor. It stops, resumes and removes downloads,
	 * and getItem reads from it.
	 */
	private DownloadManager downloadManager;
	private final LayoutInflater mInflater;
	private ImageLoader loader = ImageLoader.getInstance();

	private DisplayImageOptions options = Options.getListOptions();
	
	/**
	 * ImageUtil callback that redraws every row once an image has loaded.
	 */
	ImageUtil.ImageCallback callback = new ImageUtil.ImageCallback() {
		public void loadImage(Bitmap bitmap, String imagePath) {
			notifyDataSetChanged();
		}
	};

	public DownloadingAdapter(Context context, List<DownloadInfo> list) {
		this.mContext = context;
		this.downloadManager = DownloadService.getDownloadManager(mContext);
		this.list = list;
		this.mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return downloadManager.getDownloadInfo(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DownloadItemViewHolder viewHolder = null;
		DownloadInfo downloadInfo = list.get(position);
		// A new row gets a holder built for this download. The holder draws itself with refresh
		// straight after its views are injected.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_downloading, null);
			viewHolder = new DownloadItemViewHolder(downloadInfo);
			// xUtils fills the @ViewInject fields from the inflated row. This must run before
			// refresh, which writes to those views and would otherwise find them null.
			ViewUtils.inject(viewHolder, convertView);

			convertView.setTag(viewHolder);
			viewHolder.refresh();
		} else {
			// A recycled row keeps its holder, and update rebinds it to this position's download
			// and redraws it.
			viewHolder = (DownloadItemViewHolder) convertView.getTag();
			viewHolder.update(downloadInfo);
		}
		// Writes the same total size that refresh writes, so it appears on both the new-row and
		// recycled-row paths.
		viewHolder.total.setText("/"
				+ Formatter.formatFileSize(mContext,
						downloadInfo.getFileLength()));
		loader.displayImage(downloadInfo.getMpic(),
				viewHolder.imageview, options, new MyImageLoadingListener());
		// A download without a handler gets no callback, so its row only redraws when getView runs
		// again.
		HttpHandler<File> handler = downloadInfo.getHandler();
		if (handler != null) {
			RequestCallBack<File> calllBack = handler.getRequestCallBack();
			// Only a ManagerCallBack wraps a base callback. Any other callback keeps its own
			// behaviour but still receives the holder tag below.
			if (calllBack instanceof DownloadManager.ManagerCallBack) {
				DownloadManager.ManagerCallBack managerCallBack = (DownloadManager.ManagerCallBack) calllBack;
				managerCallBack.setBaseCallBack(new DownloadRequestCallBack());
			}
			// The weak reference lets a discarded row be garbage-collected while its download
			// keeps running; refreshListItem then finds null and skips it.
			calllBack.setUserTag(new WeakReference<DownloadItemViewHolder>(
					viewHolder));
		}

		return convertView;
	}

	/**
	 * Holds one row's views, the DownloadInfo the row shows, and the byte count from the previous
	 * refresh, which is used for speed.
	 */
	public class DownloadItemViewHolder {
		@ViewInject(R.id.downloading_delete)
		TextView delete;
		@ViewInject(R.id.downloading_total)
		TextView total;
		@ViewInject(R.id.downloading_current)
		TextView current;
		@ViewInject(R.id.downloading_title)
		TextView title;
		@ViewInject(R.id.downloading_state)
		TextView tv_state;
		@ViewInject(R.id.downloading_speed)
		TextView speed;
		@ViewInject(R.id.progress)
		ProgressBar progressBar;
		@ViewInject(R.id.downloading_stop)
		ImageView stop;
		@ViewInject(R.id.downloading_imageview)
		ImageView imageview;

		private DownloadInfo downloadInfo;
		/**
		 * Progress at the last refresh. Speed is the difference from it: 300000 then 800000 bytes
		 * shows the formatted size of 500000 followed by /S.
		 */
		private long previous;

		public DownloadItemViewHolder(DownloadInfo downloadInfo) {
			this.downloadInfo = downloadInfo;
		}

		/**
		 * Acts on the current state. An active download (waiting, started, loading) is stopped,
		 * and a cancelled or failed one is resumed with a new callback; any other state does
		 * nothing.
		 */
		@OnClick(R.id.downloading_stop)
		public void stop(View v) {
			HttpHandler.State state = downloadInfo.getState();
			switch (state) {
			case WAITING:
			case STARTED:
			case LOADING:
				stop.setImageResource(R.drawable.start);
				try {
					downloadManager.stopDownload(downloadInfo);
				} catch (DbException e) {
					LogUtils.e(e.getMessage(), e);
				}
				break;
			case CANCELLED:
				stop.setImageResource(R.drawable.stop);
				try {
					downloadManager.resumeDownload(downloadInfo,
							new DownloadRequestCallBack());
				} catch (DbException e) {
					LogUtils.e(e.getMessage(), e);
				}
				// Redraws so getView can attach this row's holder to the new callback. Until then
				// that callback's userTag is unset, and its events redraw nothing.
				notifyDataSetChanged();
				break;
			case FAILURE:
				stop.setImageResource(R.drawable.retry);
				try {
					downloadManager.resumeDownload(downloadInfo,
							new DownloadRequestCallBack());
				} catch (DbException e) {
					LogUtils.e(e.getMessage(), e);
				}
				notifyDataSetChanged();
				break;
			default:
				break;
			}
		}

		/**
		 * Asks for confirmation first. Only the positive button removes the download; the negative
		 * button just closes the dialog.
		 */
		@OnClick(R.id.downloading_delete)
		public void remove(View v) {
			MyDialog.Builder builder = new MyDialog.Builder(DownloadingAdapter.this.mContext);
            builder.setTitle("提示");
            builder.setMessage("您确定删除么?");
            builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
							try {
								// Removing from the manager comes first in the try. If it throws,
								// the row stays in the list and no DeleteRunnable is started.
								downloadManager.removeDownload(downloadInfo);
								list.remove(downloadInfo);
								notifyDataSetChanged();
								new Thread(new DeleteRunnable(downloadInfo)).start();
							} catch (DbException e) {
								LogUtils.e(e.getMessage(), e);
							}
						}
					});
            builder.setNegativeButton("取消",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                int which) {
                            dialog.dismiss();
                        }
                    });
            builder.create().show();

		}
		/**
		 * Rebinds a recycled holder to another download and redraws it at once. Speed then counts
		 * from that download's own progress.
		 */
		public void update(DownloadInfo downloadInfo) {
			// previous is reset only when the holder moves to a different download. The first
			// refresh after rebinding then shows zero speed instead of the gap between two
			// downloads' byte counts.
			if (this.downloadInfo != downloadInfo) {
				previous = downloadInfo.getProgress();
			}
			this.downloadInfo = downloadInfo;
			refresh();
		}

		/**
		 * Redraws every view from downloadInfo. It runs when a row is created, when a row is
		 * rebound, and on each download event.
		 */
		public void refresh() {
			title.setText(downloadInfo.getFileName());
			// 把文件的状态显示在text里面
			tv_state.setText(downloadInfo.getState().toString());
			// The bar shows a percentage, so it runs from 0 to 100.
			progressBar.setMax(100);
			total.setText("/"
					+ Formatter.formatFileSize(mContext,
							downloadInfo.getFileLength()));

			// When the length is zero or less, speed and current keep their old text and the bar
			// empties; this also avoids dividing by zero below.
			if (downloadInfo.getFileLength() > 0) {
				// 也是格式化一下文件的大小
				speed.setText(Formatter.formatFileSize(mContext,
						downloadInfo.getProgress() - previous) + "/S");
				// Multiplying before dividing keeps the percent in integer math: 250000 of 1000000
				// bytes gives 25000000 / 1000000 = 25.
				progressBar.setProgress((int) (downloadInfo.getProgress() * 100 / downloadInfo
						.getFileLength()));
				// Saved after the speed is shown, so the next refresh measures from this point.
				previous = downloadInfo.getProgress();
				current.setText(Formatter.formatFileSize(mContext,
						downloadInfo.getProgress()));
			} else {
				progressBar.setProgress(0);
			}
			// Known states replace the raw state name set above with a localized label; SUCCESS
			// hides the label instead.
			HttpHandler.State state = downloadInfo.getState();
			switch (state) {
			case WAITING:
				tv_state.setText(mContext.getString(R.string.waiting));
				break;
			case STARTED:
				tv_state.setText(mContext.getString(R.string.starting));
				break;
			case LOADING:
				stop.setImageResource(R.drawable.stop);
				tv_state.setText(mContext.getString(R.string.loading));
				break;
			case CANCELLED:
				tv_state.setText(mContext.getString(R.string.paused));
				stop.setImageResource(R.drawable.start);
				break;
			// A finished download leaves this list. If the app's shared object is a
			// DownloadedAdapter, the download is handed to it.
			case SUCCESS:
				tv_state.setVisibility(View.INVISIBLE);
				list.remove(downloadInfo);
				notifyDataSetChanged();
				MyApp.myApp.showToast(downloadInfo.getFileName()+"下载成功!");
				if (MyApp.myApp.object instanceof DownloadedAdapter) {
					DownloadedAdapter adapter = (DownloadedAdapter) MyApp.myApp.object;
					adapter.addInfo(downloadInfo);
				}
				break;
			case FAILURE:
				stop.setImageResource(R.drawable.retry);
				tv_state.setText(mContext.getString(R.string.retry));
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Forwards every download event to the holder stored in userTag. The event arguments are
	 * ignored because refresh reads everything from DownloadInfo.
	 */
	private class DownloadRequestCallBack extends RequestCallBack<File> {

		@SuppressWarnings("unchecked")
		private void refreshListItem() {
			// userTag stays null until getView attaches a holder, so events that arrive earlier
			// are dropped.
			if (userTag == null)
				return;
			WeakReference<DownloadItemViewHolder> tag = (WeakReference<DownloadItemViewHolder>) userTag;
			DownloadItemViewHolder holder = tag.get();
			// Null once the weakly held holder has been collected.
			if (holder != null) {
				holder.refresh();
			}
		}

		@Override
		public void onStart() {
			refreshListItem();
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			refreshListItem();
		}

		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			refreshListItem();

		}

		@Override
		public void onFailure(HttpException error, String msg) {
			refreshListItem();
		}

		@Override
		public void onCancelled() {
			refreshListItem();
		}
	}
}
