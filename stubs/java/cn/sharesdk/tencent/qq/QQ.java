package cn.sharesdk.tencent.qq;

import android.content.Context;

import cn.sharesdk.framework.Platform;

/*
 * Stand-in for ShareSDK's QQ platform (no registry serves the SDK): shares through the QQ app.
 */
public class QQ extends Platform {

	public static final String NAME = "QQ";

	public QQ(Context context) {
		super(context);
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	protected String clientPackage() {
		return "com.tencent.mobileqq";
	}

	@Override
	protected Throwable clientMissing() {
		return new IllegalStateException("QQ client not installed");
	}
}
