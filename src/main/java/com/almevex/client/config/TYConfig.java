/*
 * Static app-wide settings: the log switch, the server base URL and the page URLs built from it, a
 * User-Agent, client credentials and the notification id.
 */
package com.almevex.client.config;

import android.os.Build;

/*
 * 相关配置管理类
 */
public class TYConfig {

	public static final boolean IS_PRINT_LOG = false;

	public static final String BASE_URL = "http://www.ride-service.example";
	
	public static final String BASE_IMAGE_URL = BASE_URL + "/image/";
	
	//-------------------------------帮助链接----------------------------------//
	//服务条款
	public static final String URL_SERVICE_TERMS = BASE_URL + "/user/terms.html";
	
	//出租条例
	public static final String URL_TRANSPORTATION = BASE_URL + "/user/transportation.html";
	
	//关于顺风车
	public static final String URL_ABOUT = BASE_URL + "/user/about.html";
	
	//User-Agent head
	public static final String User_Agent = "rideapp/1.0 (" + Build.MODEL + "; Android "
	            + Build.VERSION.RELEASE + ")";
	
	public static final String CLIENT_ID = "YOUR_CLIENT_ID";
	public static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";
	
	//通知code
	public static final int NOTIFICATION_CODE = 0x20;
}
