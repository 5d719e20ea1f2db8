package com.teltalia.xxwkt.utils;

import android.graphics.Bitmap;

public class ImageUtil {

	// 图片加载完成的回调
	public interface ImageCallback {
		void loadImage(Bitmap bitmap, String imagePath);
	}
}
