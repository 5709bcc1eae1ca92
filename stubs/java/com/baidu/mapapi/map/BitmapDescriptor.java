/* Stand-in for the Baidu map SDK's BitmapDescriptor (not served by any registry): a drawable resource id, decoded lazily with SDKInitializer's context. */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.baidu.mapapi.SDKInitializer;

public final class BitmapDescriptor {

	private final int resId;
	private Bitmap bitmap;
	private boolean recycled;

	BitmapDescriptor(int resId) {
		this.resId = resId;
	}

	/** The decoded bitmap, or null when there is no context, the resource cannot be decoded, or after recycle(). */
	public Bitmap getBitmap() {
		if (recycled) {
			return null;
		}
		if (bitmap == null) {
			Context context = SDKInitializer.getContext();
			if (context != null) {
				try {
					bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
				} catch (RuntimeException e) {
					bitmap = null;
				}
			}
		}
		return bitmap;
	}

	public void recycle() {
		recycled = true;
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}
}
