/*
 * Keeps the session (user id, phone, access token, expiry) in the process-wide Application object.
 * The session is loaded from TYSharedPreference in onCreate, and each setter writes back through,
 * so memory and storage stay in step. onCreate also initializes the map SDK and ImageLoader. Push
 * starts only when startPushService is called. getApplication returns null until onCreate has run.
 */
package com.almevex.client;

import android.app.Application;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.SDKInitializer;
import com.igexin.sdk.PushManager;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class TYApplication extends Application {
	
	private static TYApplication application;
	
	private TYSharedPreference mPreference;

	private int userId;
	private String userPhone;
	private String accessToken;
	private long expiresIn;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// This is assigned first, so anything called later in onCreate can already use
		// getApplication.
		application = this;
		mPreference = TYSharedPreference.getInstance(this);
				
		//百度地图封装
		SDKInitializer.initialize(getApplicationContext());
		
		//数据
		userId = mPreference.getValueByKey(TYSharedPreference.USER_ID, 0);
		userPhone = mPreference.getValueByKey(TYSharedPreference.USER_PHONE, "");
		accessToken = mPreference.getValueByKey(TYSharedPreference.ACCESS_TOKEN, "");
		// The 0L literal selects the long overload; a plain 0 would call getInt on a long entry.
		expiresIn = mPreference.getValueByKey(TYSharedPreference.EXPIRES_IN, 0L);
		
		//ImageLoader初始化
		initImageLoader();
	}
	
	//推送服务
	public void startPushService() {
		PushManager.getInstance().initialize(this.getApplicationContext());		
	}
	
	public static TYApplication getApplication() {
		return application;
	}
	
	private void initImageLoader() {
		// Decoding runs at lower thread priority, memory keeps one size per image, disk files use
		// MD5 names, and the newest queued task loads first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
	        .threadPriority(Thread.NORM_PRIORITY - 2)
	        .denyCacheImageMultipleSizesInMemory()
	        .discCacheFileNameGenerator(new Md5FileNameGenerator())
	        .tasksProcessingOrder(QueueProcessingType.LIFO)
	        .writeDebugLogs()
	        .build();
		ImageLoader.getInstance().init(config);
	}
	
	/**
	 * 百度定位监听器
	 */
	private BDLocationListener bdLocationListener = new BDLocationListener() {
		@Override
		public void onReceiveLocation(BDLocation location) {
			
		}
	};

	public int getUserId() {
		return userId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
		// Each setter commits synchronously, so the value survives a process restart immediately.
		mPreference.putValueByKey(TYSharedPreference.USER_ID, userId);
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
		mPreference.putValueByKey(TYSharedPreference.ACCESS_TOKEN, accessToken);	
	}

	public String getUserPhone() {
		return userPhone;
	}

	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
		mPreference.putValueByKey(TYSharedPreference.USER_PHONE, userPhone);
	}

	public long getExpiresIn() {
		return expiresIn;
	}

	public void setExpiresIn(long expiresIn) {
		this.expiresIn = expiresIn;
		mPreference.putValueByKey(TYSharedPreference.EXPIRES_IN, expiresIn);
	}
	
	/**
	 * Login depends solely on a non-empty token; expiresIn is not consulted.
	 */
	public boolean isLogin() {
		return !TextUtils.isEmpty(accessToken);
	}
}
