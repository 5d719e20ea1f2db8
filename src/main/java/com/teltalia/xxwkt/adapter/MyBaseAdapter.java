package com.teltalia.xxwkt.adapter;

import android.widget.BaseAdapter;

import com.teltalia.xxwkt.utils.MyImageLoadingListener;
import com.teltalia.xxwkt.utils.Options;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 列表适配器的基类，提供图片加载用的loader、options和listener。
 * No context field here: subclasses keep their own, and inner adapters use the enclosing one.
 */
public abstract class MyBaseAdapter extends BaseAdapter {
	protected ImageLoader loader = ImageLoader.getInstance();
	protected DisplayImageOptions options = Options.getListOptions();
	protected ImageLoadingListener listener = new MyImageLoadingListener();
}
