package cn.sharesdk.wechat.friends;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;

/*
 * Stand-in for ShareSDK's WeChat friends platform (no registry serves the SDK): shares through the
 * WeChat app.
 */
public class Wechat extends Platform {

	public static final String NAME = "Wechat";

	public Wechat(Context context) {
		this(context, NAME);
	}

	protected Wechat(Context context, String name) {
		super(context, name, "com.tencent.mm");
	}

	@Override
	protected Throwable clientMissing() {
		return new WechatClientNotExistException();
	}
}
