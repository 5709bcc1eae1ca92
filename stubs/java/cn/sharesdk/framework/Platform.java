package cn.sharesdk.framework;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import java.util.HashMap;

/*
 * Stand-in for ShareSDK's Platform (a social share service; no registry serves it). share() hands
 * the title, text, image and URL to the platform's client app and reports to the listener: done
 * when the client is installed, an error from clientMissing() when it is not. A cancel is the
 * user's act in the client app, which the stand-in never sees.
 */
public abstract class Platform {

	public static final int ACTION_SHARE = 9;

	protected final Context context;
	private final String name;
	// the client app's package, or null for a system app that is always there
	private final String clientPackage;
	private PlatformActionListener listener;

	protected Platform(Context context, String name, String clientPackage) {
		this.context = context;
		this.name = name;
		this.clientPackage = clientPackage;
	}

	protected Throwable clientMissing() {
		return new IllegalStateException(name + " client not installed");
	}

	protected Intent shareIntent(ShareParams sp) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.setPackage(clientPackage);
		intent.putExtra(Intent.EXTRA_TITLE, sp.getTitle());
		intent.putExtra("image_data", sp.getImageData());
		intent.putExtra(Intent.EXTRA_TEXT, sp.getText() + " " + sp.getUrl());
		return intent;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public PlatformActionListener getPlatformActionListener() {
		return listener;
	}

	/**
	 * Ignored in this stub; in ShareSDK, passing true turns off authorization through the
	 * installed client app.
	 */
	public void SSOSetting(boolean disabled) {
	}

	public boolean isClientValid() {
		try {
			return clientPackage == null || context.getPackageManager().getPackageInfo(clientPackage, 0) != null;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Calls the listener at once on the caller's thread, and reports done as soon as the client
	 * activity starts, unlike ShareSDK, which shares in the background and calls the listener from
	 * a worker thread.
	 */
	public void share(ShareParams sp) {
		if (!isClientValid()) {
			if (listener != null) {
				listener.onError(this, ACTION_SHARE, clientMissing());
			}
			return;
		}
		Intent intent = shareIntent(sp);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		if (listener != null) {
			listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
		}
	}

	public static class ShareParams {
		private String title;
		private String text;
		private Bitmap imageData;
		private String url;

		// every share goes out as text and URL, whatever the type
		public void setShareType(int shareType) {
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

		public Bitmap getImageData() {
			return imageData;
		}

		public void setImageData(Bitmap imageData) {
			this.imageData = imageData;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}
	}
}
