package cn.sharesdk.wechat.utils;

/*
 * Stand-in for ShareSDK's error when WeChat is not installed (no registry serves the SDK).
 */
public class WechatClientNotExistException extends Exception {

	private static final long serialVersionUID = 1L;
}
