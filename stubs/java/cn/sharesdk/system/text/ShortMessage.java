package cn.sharesdk.system.text;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.sharesdk.framework.Platform;

/*
 * Stand-in for ShareSDK's SMS platform (no registry serves the SDK): opens the system's message
 * composer with the text and URL.
 */
public class ShortMessage extends Platform {

	public static final String NAME = "ShortMessage";

	public ShortMessage(Context context) {
		super(context, NAME, null);
	}

	@Override
	protected Intent shareIntent(ShareParams sp) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		intent.putExtra("sms_body", sp.getText() + " " + sp.getUrl());
		return intent;
	}
}
