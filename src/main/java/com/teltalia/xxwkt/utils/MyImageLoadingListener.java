package com.teltalia.xxwkt.utils;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 图片加载监听, 调用者只把它交给 ImageLoader
 */
public class MyImageLoadingListener extends SimpleImageLoadingListener {
}
