/*
 * Counts down on a button one second at a time. setTimeLength resets the shared timeLength and
 * posts an immediate tick. Each tick on mHandler decrements the value, shows it with a unit suffix
 * and schedules the next tick until zero.
 */
package com.almevex.client.wiget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 倒数按钮，时间结束后主动停止并多出提示
 *
 */
public class TYButton extends Button {
	
	protected int timeLength ;
	protected String format ;
	
	public TYButton(Context context) {
		super(context);
	}
	
	public TYButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public TYButton(Context context, AttributeSet attrs, int defStyle) {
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
		// Clearing pending ticks first keeps a restart from running two countdowns at once.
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
			// The pre-decrement means setTimeLength(60) shows "59s" at once, and %02d pads single
			// digits, so 5 shows as "05s".
			String val = String.format("%02d%s", --timeLength, TextUtils.isEmpty(format)?"s":format);
			setText(val);
			if (timeLength > 0) {
				mHandler.sendEmptyMessageDelayed(0, 1000);
				if (callback != null) {
					callback.onTimeLength(timeLength);
				}
			} else {
				if (callback != null) {
					// Zero is reported once and no further tick is posted, which ends the
					// countdown.
					callback.onTimeLength(0);
				}
			}
		}
	} ;
	
	public static interface Callback {
		
		/**
		 * 还剩下多少时间
		 * @param timeLength
		 */
		public void onTimeLength(int timeLength);
	}

}
