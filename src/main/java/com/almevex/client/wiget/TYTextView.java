/*
 * Counts down in a text view once per second. setTimeLength resets the shared timeLength and posts
 * an immediate tick. Each tick on mHandler decrements the value, displays it and reports it. When
 * the value reaches zero, it calls endTime instead of scheduling another tick.
 */
package com.almevex.client.wiget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 倒数文本，时间结束后主动停止并多出提示
 *
 */
public class TYTextView extends TextView {
	
	protected int timeLength ;
	protected String format ;
	
	public TYTextView(Context context) {
		super(context);
	}
	
	public TYTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public TYTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 设置格式，在对应的时间单位后面增加，比如time 60，返回60分，参数为"分"，
	 * 默认为秒
	 * @param format
	 */
	public void setFormat(String format) {
		this.format = format;
	}

	/**
	 * 设置时间
	 * @param timeLength 以秒为单位的时间长度
	 */
	public void setTimeLength(int timeLength) {
		this.timeLength = timeLength;
		// Clearing pending ticks first stops an earlier countdown before the new one starts.
		mHandler.removeMessages(0);
		mHandler.sendEmptyMessage(0);
	}
	
	protected Callback callback ;
	
	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Decrementing before display makes setTimeLength(10) show "09s" right away, and an
			// empty format falls back to the "s" suffix.
			String val = String.format("%02d%s", --timeLength, TextUtils.isEmpty(format)?"s":format);
			setText(val);
			if (timeLength > 0) {
				mHandler.sendEmptyMessageDelayed(0, 1000);
				if (callback != null) {
					callback.onTimeLength(timeLength);
				}
			} else if (callback != null) {
                // No tick is scheduled on this branch, so endTime runs once per countdown.
                callback.endTime();
            }
		}
	} ;
	
	public static interface Callback {
		
		/**
		 * 还剩下多少时间
		 * @param timeLength
		 */
		public void onTimeLength(int timeLength);
		/**
		 * Called when the count is no longer positive, in place of onTimeLength(0).
		 */
		public void endTime();
	}

}
