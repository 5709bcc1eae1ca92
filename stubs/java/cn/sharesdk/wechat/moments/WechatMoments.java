package cn.sharesdk.wechat.moments;

import android.content.Context;

import cn.sharesdk.wechat.friends.Wechat;

/*
 * Stand-in for ShareSDK's WeChat Moments platform (no registry serves the SDK): shares through the
 * WeChat app.
 */
public class WechatMoments extends Wechat {

	public static final String NAME = "WechatMoments";

	public WechatMoments(Context context) {
		super(context, NAME);
	}
}
