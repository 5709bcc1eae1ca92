/*
 * Runs the main map screen of the ride-booking client: it shows the user's position, loads nearby
 * drivers as car markers, and hosts the side menu, app sharing, logout and the update check.
 * Location fixes from TYLocationManager go to MyLocationListenner, which stores currentLocation,
 * fills in a missing address by reverse geocoding, moves the camera on a first fix, saves the city
 * and then calls reqNearDriver. If no fix has been handled when the delayed handler message fires,
 * setMapLocation builds currentLocation from the saved point instead. The isFirstLoc flag and
 * currentLocation are shared by all of these paths. Order details open from a broadcast or a new
 * intent through openOrderDetails.
 */
package com.almevex.client.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.MenuCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.ZoomControls;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.alibaba.fastjson.JSON;
import com.baidu.TYLocationListener;
import com.baidu.TYLocationManager;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.almevex.client.R;
import com.almevex.client.TYApplication;
import com.almevex.client.TYSharedPreference;
import com.almevex.client.model.OrderEntity;
import com.almevex.client.service.assist.IAssistService;
import com.almevex.client.service.assist.impl.AssistService;
import com.almevex.client.service.driver.IDriverService;
import com.almevex.client.service.driver.impl.DriverService;
import com.almevex.client.service.order.IOrderService;
import com.almevex.client.service.order.impl.OrderService;
import com.almevex.client.uikit.YYAlert;
import com.almevex.client.util.CommonUtils;
import com.almevex.client.util.Logger;
import com.almevex.client.util.TYProgress;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * mPreference, actionBar, openActivity and toastMsg are used here but not declared, so they come
 * from TYActivity; the activity itself is the click listener for the exit, booking and locate
 * views.
 */
@SuppressLint("NewApi")
public class MainActivity extends TYActivity {

	private static final String TAG = MainActivity.class.getSimpleName();
	
	private DrawerLayout mDrawerLayout;
	private ListView mDraListView;
	private ActionBarDrawerToggle mDrawerToggle;
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private UiSettings mUiSettings;
	private LinearLayout mBtnExit,mLLYongche;
	private LayoutInflater mInflater;
	private MenuAdapter adapter;
	
	private IDriverService driverService;

	/**
	 * Broadcast action this screen listens for while it exists; an intent carrying it with a
	 * non-empty order_id extra opens that order.
	 */
	public static final String ACTION_ORDER_RECEIVE = "com.almevex.order.receive"; 
	/**
	 * Opens the order with showProgress false, so a failed lookup shows no spinner and no toast;
	 * only a successful lookup changes the screen.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			if(bundle != null){
				String orderId = bundle.getString("order_id","");
				if(!TextUtils.isEmpty(orderId)){
					openOrderDetails(orderId, false);
				}
			}
			
		}
	};
	private IntentFilter mFilter;

	private IAssistService assistService;
	
	/**
	 * Any message runs setMapLocation; the only one sent is the 3 s delayed message from onCreate.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			setMapLocation();
		};
	};
	
	/**
	 * Acts only while isFirstLoc is still true, that is, before any fix has been handled. Both
	 * saved coordinates must be non-empty and parse as doubles; the saved POI becomes the address
	 * shown in the my-location popup and passed on to booking.
	 */
	private void setMapLocation(){
		
		if(isFirstLoc){
			
			String lat = mPreference.getValueByKey(TYSharedPreference.CURRENT_LAT, "");
			String lng = mPreference.getValueByKey(TYSharedPreference.CURRENT_LNG, "");
			String poi = mPreference.getValueByKey(TYSharedPreference.CURRENT_POI, "");
			
			if(!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lng)){
				// Stopping updates keeps a later fix from replacing the saved point; onResume
				// starts them again.
				locationManager.stopLocation();
				LatLng ll = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
				currentLocation = new BDLocation();
				currentLocation.setLatitude(ll.latitude);
				currentLocation.setLongitude(ll.longitude);
				currentLocation.setAddrStr(poi);
				
				// Sets only the target, so the current zoom level is kept.
				MapStatus ms = new MapStatus.Builder()  
	            .target(ll)  
	            .build();
	 
			MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(ms);  
	 
			MyLocationData data = new MyLocationData.Builder()
			.latitude(ll.latitude)
			.longitude(ll.longitude).build();
			 
			mBaiduMap.setMyLocationData(data);
			 
			mBaiduMap.animateMapStatus(u, 1000); 
			// currentLocation was assigned just above, which reqNearDriver needs because it reads
			// its coordinates.
			reqNearDriver();
			}
		}
	}
	
	private TYLocationManager locationManager = null;
	private MyLocationListenner locListenner = new MyLocationListenner();
	
	/**
	 * One bitmap shared by every driver marker, created with the activity.
	 */
	BitmapDescriptor carIcon = BitmapDescriptorFactory
			.fromResource(R.drawable.icon_map_car);

	
	/**
	 * Positions follow the order of the data_main_list strings: 0 orders, 1 saved addresses, 2
	 * ride guide page, 3 feedback, 4 about. Items 0, 1 and 3 go to LoginActivity while isLogin is
	 * false, and the drawer closes after any tap, even on an unmatched position.
	 */
	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
		
			switch (position) {
			case 0://我的订单
				openActivity(isLogin?OrderListActivity.class : LoginActivity.class);
				break;
			case 1://常用地址
				openActivity(isLogin?AddressActivity.class:LoginActivity.class);
				break;
			case 2://乘车指南
				Bundle bundle = new Bundle();
				// HTMLViewerActivity receives the page address under the load_url key.
				bundle.putString("load_url", "http://www.taxi-app.example/user/transportation.html");
				openActivity(HTMLViewerActivity.class,bundle);
				break;
			case 3://意见反馈
				openActivity(isLogin?FeedbackActivity.class : LoginActivity.class);
				break;
			case 4://关于我们
				openActivity(AboutActivity.class);
				break;
			default:
				break;
			}
			
			mDrawerLayout.closeDrawers();
			
		}
	};
	/**
	 * Replaced with a new OrderService on every openOrderDetails call.
	 */
	private IOrderService orderService = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		mInflater = LayoutInflater.from(this);
		mDrawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
		mDraListView = (ListView)findViewById(R.id.list);
		mMapView = (MapView)findViewById(R.id.bmapView);
		
		mBtnExit = (LinearLayout)findViewById(R.id.exit);
		mBtnExit.setOnClickListener(this);
		mLLYongche = (LinearLayout)findViewById(R.id.yongche);
		mLLYongche.setOnClickListener(this);
		findViewById(R.id.btn_yongche).setOnClickListener(this);
		findViewById(R.id.location).setOnClickListener(this);
		
		// Invalidating the options menu on open and close makes the action bar rebuild its items
		// through onCreateOptionsMenu.
		mDrawerToggle = new ActionBarDrawerToggle(this,mDrawerLayout, R.drawable.ic_drawer,	R.string.app_name,R.string.app_name) {  

		public void onDrawerClosed(View view) {  
			super.onDrawerClosed(view);  
			MainActivity.this.supportInvalidateOptionsMenu();  
		}  

		public void onDrawerOpened(View drawerView) {  
			super.onDrawerOpened(drawerView);  
			MainActivity.this.supportInvalidateOptionsMenu();  
		}  
	}; 
		
		mDrawerLayout.setDrawerListener(mDrawerToggle);
		// Makes the action bar home icon the drawer button, which onOptionsItemSelected hands to
		// mDrawerToggle.
		actionBar.setDisplayHomeAsUpEnabled(true);  
		actionBar.setDisplayShowHomeEnabled(true);
		
		adapter = new MenuAdapter();
		mDraListView.setAdapter(adapter);
		mDraListView.setOnItemClickListener(listener);
		mBaiduMap = mMapView.getMap();
		mUiSettings = mBaiduMap.getUiSettings();
		// mPreference must be set before any fix is delivered, because the listener and
		// setMapLocation both write or read it.
		mPreference = TYSharedPreference.getInstance(this);
		// Needed for setMyLocationData to draw the position marker and for the my-location click
		// listener to fire.
		mBaiduMap.setMyLocationEnabled(true);
		mBaiduMap.setOnMyLocationClickListener(myLocationClickListener);
		mBaiduMap.setOnMarkerClickListener(markerClickListener);
		mBaiduMap.setOnMapClickListener(mapClickListener);
		
		// The geocoder must exist before the cached fix is delivered below, since the listener may
		// start a reverse geocode at once.
		mCoder = GeoCoder.newInstance();
		mCoder.setOnGetGeoCodeResultListener(coderResultListener);
		
		locationManager = TYLocationManager.getInstance(this);
		locationManager.addLocationListenner(locListenner);
		locationManager.startLocation();
		
		// Delivers a cached fix right away so the map can center without waiting; when one arrives
		// isFirstLoc turns false and the 3 s fallback does nothing.
		BDLocation location = locationManager.getLastKnownLocation();
		if(location != null){
			locListenner.onReceiveLocation(location);
		}
		// If no fix has come within 3 s, setMapLocation falls back to the saved pickup point.
		mHandler.sendEmptyMessageDelayed(0, 3000);
		
		// Keeps the map flat, without rotation or tilt gestures and with no compass.
		mUiSettings.setRotateGesturesEnabled(false);
		mUiSettings.setOverlookingGesturesEnabled(false);
		mUiSettings.setCompassEnabled(false);
		
		// The zoom buttons are a child view of the MapView, so its children are scanned and any
		// ZoomControls is hidden.
		int count = mMapView.getChildCount();
		
		for (int i = 0; i < count; i++) {
			View view = mMapView.getChildAt(i);
			if(view instanceof ZoomControls){
				view.setVisibility(View.GONE);  //隐藏缩放控件
			}
		}
		
		// Must run before any share, because it creates the sp parameters that shared(int) fills.
		initWechatShareEnv();
		
		mFilter = new IntentFilter(ACTION_ORDER_RECEIVE);

		// Registered for the whole life of the activity and removed in onDestroy, so order
		// broadcasts are handled even while the screen is paused.
		registerReceiver(mReceiver, mFilter);
		
		TYApplication app = TYApplication.getApplication();
		// Starts the push service and then asks the server for the latest app version.
		app.startPushService();
		checkVersion();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds a single share item created from a title alone, always shown on the action bar with
		// the share icon.
		MenuItem menuItem = menu.add("shared");
		
		menuItem.setIcon(R.drawable.ic_menu_shared);
		MenuCompat.setShowAsAction(menuItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;  
        }  
        // menu.add(title) gives the item id Menu.NONE, which is how the share item is recognised
        // here. The drawer toggle is checked first so the home button opens the drawer.
        if(item.getItemId() == Menu.NONE){
        	shared();
        }
		return super.onOptionsItemSelected(item);
	}
	
	private void shared(){
		
		// Dialog buttons map 0 to QQ, 1 to WeChat, 2 to WeChat Moments and 3 to SMS; these indexes
		// differ from the SHARE_TO constants, so the switch translates them.
		YYAlert.showShared(this, new YYAlert.OnAlertSelectId() {
			
			@Override
			public void onClick(int whichButton) {
				
				switch (whichButton) {
				case 0:
					shared(SHARE_TO_QQ);
					break;
				case 1:
					shared(SHARE_TO_WECHAT);
					break;
				case 2:
					shared(SHARE_TO_WECHAT_MOMENTS);
					break;
				case 3:
					shared(SHARE_TO_SHORTMESSAGE);
					break;
				default:
					break;
				}
			}
		});
	}
	
	/**
	 * Picks the ShareSDK platform for the constant, then fills the reused sp with title, text, the
	 * logo bitmap and a link and shares it; the outcome comes back through
	 * weChatPlatformActionListener as a toast.
	 */
	private void shared(int type){
		
		String content = getResources().getString(R.string.shared_app_to_firends);
		String title = "十元出租手机订车APP下载";
		switch (type) {
		case SHARE_TO_WECHAT:
			sharePlatform = ShareSDK.getPlatform(MainActivity.this, Wechat.NAME);
			break;
		case SHARE_TO_WECHAT_MOMENTS:
			sharePlatform = ShareSDK.getPlatform(MainActivity.this, WechatMoments.NAME);
			break;
		case SHARE_TO_QQ:
			sharePlatform = ShareSDK.getPlatform(MainActivity.this, QQ.NAME);
			break;
		case SHARE_TO_SHORTMESSAGE:
			sharePlatform = ShareSDK.getPlatform(MainActivity.this, ShortMessage.NAME);
			break;
		default:
			break;
		}
		
		if(sharePlatform!=null){
			sp.setTitle(title);
			sp.setText(content);
			sp.setImageData(BitmapFactory.decodeResource(getResources(), R.drawable.icon_logo));
			sp.setUrl("http://www.taxi-app.example/web/share/index");
			sharePlatform.setPlatformActionListener(weChatPlatformActionListener);
			sharePlatform.SSOSetting(true);
			sharePlatform.share(sp);
		}
	}
	
	/**
	 * Runs when the activity is already open and gets a new intent; with an order_id extra the
	 * order is fetched with a spinner, and failures are shown, unlike the broadcast path.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		Bundle bundle = intent.getExtras();
		if(bundle != null){
			String orderId = bundle.getString("order_id","");
			
			if(!TextUtils.isEmpty(orderId)){
				openOrderDetails(orderId,true);
			}
		}
	}
	
	/**
	 * A ret_code of 200 means success: the result object is parsed with fastjson into an
	 * OrderEntity and passed as the serializable data extra. Any other code shows ret_msg, or a
	 * default retry message, but only when showProgress is true.
	 */
	private void openOrderDetails(String orderId,final boolean showProgress){
		
		if(showProgress){
			TYProgress.showProgress(this, "");
		}

		orderService = new OrderService(this);
		
		orderService.getOrderDetail(orderId, new com.almevex.client.service.Callback() {
			
			@Override
			public void onCommonSuccess(JSONObject obj) {
				if(showProgress){
					TYProgress.closeProgress();
				}
				
				int retCode = obj.optInt("ret_code",0);
				
				if(200 == retCode){
					OrderEntity entry = JSON.parseObject(obj.optJSONObject("result").toString(),
							OrderEntity.class);
					
					Bundle extras = new Bundle();
					extras.putSerializable("data", entry);
					openActivity(OrderDetaiActivity.class,extras);
					
				}else{
					if(showProgress){
						toastMsg(obj.optString("ret_msg", "请求失败,请重试!"));
					}
				}
			}
			
			@Override
			public void onCommonFail(int errorCode, String errorMsg) {
				if(showProgress){
					TYProgress.closeProgress();
					toastMsg(errorMsg);
				}
			}
		});
	}
	
	/**
	 * Platform chosen by the last shared(int) call; sp and the listener are built once in
	 * initWechatShareEnv and reused for every share.
	 */
	private Platform sharePlatform;
	private Platform.ShareParams sp;
	private WeChatPlatformActionListener weChatPlatformActionListener;
	/**
	 * Share targets 1 to 4, used by shared(int) only.
	 */
	private static final int SHARE_TO_WECHAT = 1;
	private static final int SHARE_TO_WECHAT_MOMENTS = 2;
	private static final int SHARE_TO_QQ = 3;
	private static final int SHARE_TO_SHORTMESSAGE = 4;
	
	private void initWechatShareEnv() {
		// Initializes ShareSDK once per activity and creates the share parameters reused by every
		// later share.
		ShareSDK.initSDK(this);
		sp = new Platform.ShareParams();
		
		sp.setShareType(4);

		weChatPlatformActionListener = new WeChatPlatformActionListener();
	}
	
	/**
	 * True until a fix has been handled; the locate button and any move of 10 m or more set it
	 * again so the map recenters.
	 */
	private boolean isFirstLoc = true;
	/**
	 * Null until the first accepted fix or the saved fallback; booking passes it on as it is.
	 */
	private BDLocation currentLocation = null;
	/**
	 * Refreshed from the application in onResume and cleared on logout.
	 */
	private boolean isLogin;
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.exit:
			exit();
			break;
		case R.id.location:
			// Resetting isFirstLoc lets the next fix recenter the map even if it is within 10 m of
			// the last one; a cached fix is used at once, otherwise a new fix is requested.
			isFirstLoc = true;
			BDLocation location = locationManager.getLastKnownLocation();
			if(location != null){
				locListenner.onReceiveLocation(location);
			}else{
				locationManager.requestLocation();
			}
			break;
		case R.id.yongche:
		case R.id.btn_yongche:
			// OrderActivity receives the current location, which may still be null, as the
			// parcelable data extra.
			Bundle bundle = new Bundle();
			bundle.putParcelable("data", currentLocation);
			openActivity(OrderActivity.class,bundle);
			break;
		}
	}
	
	/**
	 * Asks for confirmation first; only the positive button clears the token, user id, phone and
	 * expiry on the application and hides the exit button. With isLogin false, menu items 0, 1 and
	 * 3 then lead to login.
	 */
	private void exit() {
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				isLogin = false;
				TYApplication app = TYApplication.getApplication();
				app.setAccessToken("");
				app.setUserId(0);
				app.setUserPhone("");
				app.setExpiresIn(0L);
				mBtnExit.setVisibility(View.GONE);
			}
		};
		
		YYAlert.showAlert(this, "确定要退出登录?", "提示", "退出登录", "取消", listener);
	
	}
	
	/**
	 * Writes the geocoded address into whatever currentLocation is when the reply arrives, which
	 * is what the my-location popup later reads.
	 */
	OnGetGeoCoderResultListener coderResultListener = new OnGetGeoCoderResultListener() {
		
		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			currentLocation.setAddrStr(result.getAddress());
		}
		
		@Override
		public void onGetGeoCodeResult(GeoCodeResult result) {
			
		}
	};
	
	/**
	 * Creates DriverService on first use and queries drivers near currentLocation; it is called
	 * after each accepted fix and after the saved fallback, both of which set currentLocation
	 * first.
	 */
	private void reqNearDriver(){
		
		if (driverService == null) {

			driverService = new DriverService(this);
		}
		
		driverService.getDriverList(currentLocation.getLatitude(), 
				currentLocation.getLongitude(), new com.almevex.client.service.Callback() {
			
			@Override
			public void onCommonSuccess(JSONObject obj) {
				
				int retCode = obj.optInt("ret_code",0);
				
				// Only ret_code 200 changes the map; other codes and request failures are just
				// logged.
				if(200 == retCode){
					JSONArray array =  obj.optJSONArray("result");
					// A missing or empty result array adds no markers and clears those of the
					// previous request.
					int size = array==null?0:array.length();
					if(size>0){
						ArrayList<OverlayOptions>	 points = new ArrayList<OverlayOptions>();
						for (int i = 0; i < size; i++) {
							// Each driver becomes a marker whose extras carry driver_id, name,
							// car_no taken from plate_number, image taken from image1, and score
							// from star, which defaults to 3; the marker click listener reads
							// these same keys.
							JSONObject item = array.optJSONObject(i);
							LatLng latLng = new LatLng(item.optDouble("latitude"), 
									item.optDouble("longitude"));
							
							Bundle extras = new Bundle();
							extras.putString("driver_id",item.optString("driver_id",""));
							extras.putString("name", item.optString("name",""));
							extras.putString("car_no",item.optString("plate_number",""));
							extras.putString("image", item.optString("image1",""));
							extras.putInt("score",item.optInt("star", 3));
							
							OverlayOptions overlay = new MarkerOptions()
							.position(latLng).icon(carIcon).zIndex(0)
							.extraInfo(extras);
							points.add(overlay);
						}
						
						// Markers are only added after the whole list is built, so the old set is
						// replaced in a single step.
						initOverlay(points);
					}else{
						mBaiduMap.clear();
					}
				}else{
					Logger.e(TAG, obj.optString("ret_msg", "请求失败,请重试"));
				}
			}
			
			@Override
			public void onCommonFail(int errorCode, String errorMsg) {
				Logger.e(TAG, String.format("errorCode:%d;errorMsg:%s",errorCode,errorMsg));
			}
		});
	}
	
	private void initOverlay(ArrayList<OverlayOptions> points) {
		// clear removes every overlay on the map, so the new response replaces the previous
		// markers instead of adding to them.
		mBaiduMap.clear();
		for(OverlayOptions overlay : points){
			mBaiduMap.addOverlay(overlay);
		}
	}

	private InfoWindow mInfoWindow;
	/**
	 * Builds a popup from pop_driver showing the first character of the name with 师傅, the masked
	 * plate and the star rating. Tapping it opens DriverInfoActivity with the marker's extras, and
	 * returning true stops the map from handling the tap itself.
	 */
	private BaiduMap.OnMarkerClickListener markerClickListener = new BaiduMap.OnMarkerClickListener() {

		public boolean onMarkerClick(final Marker marker) {
			View v = LayoutInflater.from(getApplicationContext()).inflate(
					R.layout.pop_driver, null);
			final Bundle extras = marker.getExtraInfo();
			if (extras != null) {
				String name = extras.getString("name");
				TextView tv = (TextView) v.findViewById(R.id.name);
				// Shows only the first character of the driver's name, if any, followed by 师傅.
				tv.setText(String.format("%s师傅", name.substring(0, Math.min(1, name.length()))));
				
				String carNo = extras.getString("car_no");
				// Keeps the first character and the last three, e.g. ABCD123 becomes A***123. A shorter
				// plate keeps what it has.
				String cNo = String.format("%s***%s", carNo.subSequence(0, Math.min(1, carNo.length())),carNo.subSequence(Math.max(0, carNo.length()-3), carNo.length()));
				tv = (TextView) v.findViewById(R.id.car_no);
				tv.setText(cNo);
				
				((RatingBar) v.findViewById(R.id.score)).setRating(extras.getInt("score",3));
			}

			LatLng ll = marker.getPosition();
			// The marker point is turned into screen pixels, moved 35 px up and turned back into a
			// LatLng, so the popup sits above the car icon at any zoom level.
			Point p = mBaiduMap.getProjection().toScreenLocation(ll);
			p.y -= 35;
			final LatLng llInfo = mBaiduMap.getProjection().fromScreenLocation(p);

			v.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					openActivity(DriverInfoActivity.class,extras);
				} 
			});

			mInfoWindow = new InfoWindow(v, llInfo, 0);
			mBaiduMap.showInfoWindow(mInfoWindow);
			return true;
		}
	};
	
	/**
	 * A tap on empty map hides the open popup; taps on map POIs are left to the map's own
	 * handling.
	 */
	private BaiduMap.OnMapClickListener mapClickListener = new BaiduMap.OnMapClickListener() {
		
		@Override
		public void onMapClick(LatLng latLng) {
			mBaiduMap.hideInfoWindow();
		}
		
		@Override
		public boolean onMapPoiClick(MapPoi mapPoi) {
			return false;
		}
	};
	
	private GeoCoder mCoder;
	
	private BaiduMap.OnMyLocationClickListener myLocationClickListener = new BaiduMap.OnMyLocationClickListener() {
		
		@Override
		public boolean onMyLocationClick() {
			View v = LayoutInflater.from(getApplicationContext()).inflate(
					R.layout.pop_my_location, null);

			LatLng ll = new LatLng(mBaiduMap.getLocationData().latitude,mBaiduMap.getLocationData().longitude);
			TextView tvAddress = (TextView)v.findViewById(R.id.address);
			if(currentLocation != null){
				
				String address = "";
				if(!TextUtils.isEmpty(currentLocation.getAddrStr())){
					address = currentLocation.getAddrStr();
				}
				if(!TextUtils.isEmpty(currentLocation.getFloor())){
					address = String.format("%s %s",address,currentLocation.getFloor());
				}
				tvAddress.setText(String.format("我在 %s 附近",address));
			}
			
			final LatLng llInfo;

			Point p = mBaiduMap.getProjection().toScreenLocation(ll);
			p.y -= 30;
			llInfo = mBaiduMap.getProjection().fromScreenLocation(p);
			mInfoWindow = new InfoWindow(v, llInfo, 0);
			mBaiduMap.showInfoWindow(mInfoWindow);
			return false;
		}
	};
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Syncs the drawer icon with the drawer's restored open or closed state after the view is
		// set up.
		mDrawerToggle.syncState();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Restarts the map and location updates on each return to the screen; reading the login state
	 * here shows the exit button as soon as a login done on another screen returns here.
	 */
	@Override
	protected void onResume() {
		mMapView.onResume();
		locationManager.startLocation();
		super.onResume();
		
		isLogin = TYApplication.getApplication().isLogin();
		
		mBtnExit.setVisibility(isLogin?View.VISIBLE:View.GONE);
	}
	
	@Override
	protected void onPause() {
		// Updates stop while paused; setMapLocation also stops them when it falls back to the
		// saved point.
		mMapView.onPause();
		locationManager.stopLocation();
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		// The listener is removed before updates stop, and mMapView is set to null so any fix that
		// still arrives is dropped by the listener's null check.
		locationManager.removeLocationListener(locListenner);
		locationManager.stopLocation();
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		mMapView = null;
		mCoder.destroy();
		// carIcon is the one bitmap shared by every driver marker, so it is recycled only after the
		// map view is destroyed.
		carIcon.recycle();
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}
	
	/**
	 * Extends TYLocationListener; its base onReceiveLocation is always called first, even for
	 * fixes that are then ignored here.
	 */
	public class MyLocationListenner extends TYLocationListener {
		
		public void onReceiveLocation(BDLocation location) {
			
			super.onReceiveLocation(location);
			
			if (location == null || mMapView == null){
	            return;

			}
			
			// With a previous location, a fix under 10 m away is ignored once the first fix is
			// done. For example, a point 6 m off is dropped, while one 15 m off sets isFirstLoc,
			// so the camera moves and drivers are reloaded.
			if(currentLocation != null){
				LatLng prevLoc = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
				LatLng currentLoc = new LatLng(location.getLatitude(), location.getLongitude());
				if (DistanceUtil.getDistance(prevLoc, currentLoc) < 10 && !isFirstLoc) {
					return;
				} else {
					isFirstLoc = true;
				}
			}
			
			currentLocation = location;
			
			// Fixes that come without an address start a reverse geocode, which fills the address
			// in later through coderResultListener.
			if(TextUtils.isEmpty(currentLocation.getAddrStr())){
				LatLng latLng = new LatLng(currentLocation.getLatitude(),currentLocation.getLongitude());
				mCoder.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
			}
			
			// Accuracy radius and direction are passed on so the map can draw the accuracy circle
			// and heading.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					.direction(location.getDirection())
					.latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			
			mBaiduMap.setMyLocationData(locData);
			
			// Only a first or reset fix moves the camera; other accepted fixes update the position
			// marker alone.
			if (isFirstLoc) {
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);
			}
			Logger.e(TAG, "getDistrict:"+currentLocation.getDistrict());
			// The city and its code are saved on every accepted fix, for use by other screens.
			mPreference.putValueByKey(TYSharedPreference.CURRENT_CITY, location.getCity());
			mPreference.putValueByKey(TYSharedPreference.CURRENT_CITY_CODE, location.getCityCode());
			// Cleared after the fix is handled, which also makes the 3 s saved-point fallback do
			// nothing.
			isFirstLoc = false;
			
			reqNearDriver();
		}
		
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
	
	/**
	 * Supplies the drawer rows: each position shows the string at that index of data_main_list
	 * with the icon at the same index.
	 */
	private class MenuAdapter extends BaseAdapter{
		
		private String[] menus;
		/**
		 * Indexed by row position in getView, so it needs at least as many entries as the menu
		 * strings.
		 */
		private int[] icons = new int[]{
				R.drawable.icon_order,
				R.drawable.icon_menu_address,
				R.drawable.icon_handbook,
				R.drawable.icon_feedback,
				R.drawable.icon_handbook
		};
		
		public MenuAdapter(){
			menus = getResources().getStringArray(R.array.data_main_list);
		}
		
		@Override
		public int getCount() {
			return menus.length;
		}

		@Override
		public Object getItem(int position) {
			return menus[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			
			// A new row is inflated only when no recycled view is given; recycled rows reuse the
			// ViewHolder stored in their tag.
			if(convertView == null){
				
				convertView = mInflater.inflate(R.layout.menu_item, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
				
			}else{
				
				holder = (ViewHolder)convertView.getTag();
			}
			
			holder.imgIcon.setImageDrawable(getResources().getDrawable(icons[position]));
			holder.tvText.setText(menus[position]);
			
			return convertView;
		}
		
	}
	
    /**
     * Caches a row's icon and text views so getView does not search for them again on each reuse.
     */
    private class ViewHolder{
    	
    	ImageView imgIcon;
    	TextView tvText;
    
		public ViewHolder(View view) {
			imgIcon = (ImageView)view.findViewById(R.id.icon);
			tvText = (TextView)view.findViewById(R.id.text);
		}
    }
    
    /**
     * Wraps each ShareSDK callback in a Message, with arg1 set to 1 for complete, 2 for error and
     * 3 for cancel, arg2 to the action, and obj to the platform or the error.
     * UIHandler.sendMessage then hands it to handleMessage, which shows the toast.
     */
    private class WeChatPlatformActionListener implements PlatformActionListener,
	Handler.Callback {

		public void onCancel(Platform plat, int action) {
			Message msg = new Message();
			msg.arg1 = 3;
			msg.arg2 = action;
			msg.obj = plat;
			UIHandler.sendMessage(msg, this);
		}

		public void onComplete(Platform plat, int action,
				HashMap<String, Object> res) {
			Message msg = new Message();
			msg.arg1 = 1;
			msg.arg2 = action;
			msg.obj = plat;

			UIHandler.sendMessage(msg, this);
		}

		public void onError(Platform plat, int action, Throwable t) {
			Message msg = new Message();
			msg.arg1 = 2;
			msg.arg2 = action;
			msg.obj = t;
			UIHandler.sendMessage(msg, this);
		}

		/**
		 * Maps an action code to its name; unmatched codes give UNKNOWN.
		 */
		private String actionToString(int action) {
			switch (action) {
			case 1:
				return "ACTION_AUTHORIZING";
			case 2:
				return "ACTION_GETTING_FRIEND_LIST";
			case 6:
				return "ACTION_FOLLOWING_USER";
			case 5:
				return "ACTION_SENDING_DIRECT_MESSAGE";
			case Platform.ACTION_SHARE:
				return "ACTION_SHARE";
			case 7:
				return "ACTION_TIMELINE";
			case 8:
				return "ACTION_USER_INFOR";

			}
			return "UNKNOWN";
		}

		public boolean handleMessage(Message msg) {
			actionToString(msg.arg2);
			String msgStr = "";
			switch (msg.arg1) {
			case 1: {
				msgStr = getString(R.string.share_completed);
				toastMsg(msgStr);
				break;
			}
			// Errors are sorted by the simple class name of the error: a missing WeChat client or
			// missing timeline support both show the client-unavailable text. A String error is
			// read as JSON, and its error field is shown, with repeat content! turned into a
			// "cannot share again so soon" message.
			case 2: {
				msgStr = getString(R.string.share_failed);
				if ("WechatClientNotExistException".equals(msg.obj.getClass()
						.getSimpleName())) {
					msgStr = getString(R.string.wechat_client_inavailable);
				} else if ("WechatTimelineNotSupportedException"
						.equals(msg.obj.getClass().getSimpleName())) {
					msgStr = getString(R.string.wechat_client_inavailable);
				} else if (msg.obj instanceof String) {
					String msgstr = (String) msg.obj;
					JSONObject json = null;
					try {
						json = new JSONObject(msgstr);
						msgstr = json.getString("error");
						if (msgstr == null || "".equals(msgstr)) {
							msgstr = getString(R.string.share_failed);
						} else if ("repeat content!".equals(msgstr)) {
							msgstr = "短时间不能重复分享";
						}
					} catch (JSONException e) {
						e.printStackTrace();
						msgstr = getString(R.string.share_failed);
					}

					msgStr = msgstr;
				}

				toastMsg(msgStr);

				break;
			}
			case 3: {
				msgStr = getString(R.string.share_canceled);
				toastMsg(msgStr);
				break;
			}
			}

			return false;
		}

	}
    
	
	/**
	 * Creates AssistService on first use; on ret_code 200 with a result it stores the server
	 * version code and offers an update whenever it differs from the installed one, in either
	 * direction. Failures are only logged.
	 */
	private void checkVersion() {
		if (assistService == null) {
			assistService = new AssistService(this);
		}

		assistService.getAppVersion(new com.almevex.client.service.Callback() {

			@Override
			public void onCommonSuccess(JSONObject obj) {
				TYProgress.closeProgress();
				int retCode = obj.optInt("ret_code", 0);
				if (200 == retCode) {

					JSONObject entry = obj.optJSONObject("result");
					if (entry != null) {

						int version = entry.optInt("version_code");
						int locVersion = CommonUtils.getCurrentVersionCode(MainActivity.this);
						// Kept for AboutActivity's "有新版本" line.
						mPreference.putValueByKey(TYSharedPreference.VERSION_CODE, version);

						if (version != locVersion) {
							// 存在当前版本不是发布版本
							String patchUrl = entry.optString("url");
							alertUpdateVersion(patchUrl);
						}
					}
				}
			}

			@Override
			public void onCommonFail(int errorCode, String errorMsg) {
				Logger.e(TAG,String.format("errorCode:%d;errorMsg:%s", errorCode, errorMsg));
			}
		});
	}

	/**
	 * Confirming opens the given url with an ACTION_VIEW intent; cancel has no listener and just
	 * closes the dialog.
	 */
	private void alertUpdateVersion(final String url) {

		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				Uri uri = Uri.parse(url);
				intent.setData(uri);
				startActivity(intent);
			}
		};

		YYAlert.showAlert(this, "发现新版本,是否立即升级?", "提示", "升级", "取消", listener,null);
	}
}
