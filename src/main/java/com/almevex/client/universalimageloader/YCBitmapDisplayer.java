/*
 * Implements Universal Image Loader's BitmapDisplayer by setting the loaded bitmap directly on the
 * target, with no animation and whatever source loadedFrom reports.
 */
package com.almevex.client.universalimageloader;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/*
 * 将加载完成的图片显示到对应的view
 */
public class YCBitmapDisplayer implements BitmapDisplayer {

	@Override
	public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
		imageAware.setImageBitmap(bitmap);
	}
}
