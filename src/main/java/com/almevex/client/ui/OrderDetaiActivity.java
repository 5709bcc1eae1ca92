/*
 * Shows one order passed in as a serialized extra under "data": the driver's shortened name, plate
 * tail, score and photo, a map, and either the saved rating or a form to rate the ride. onCreate
 * binds the views, tilts and zooms the map, builds the photo options and then calls initForm,
 * which fills the driver fields and picks one of the two rating panels from the order status. For
 * an order not yet rated, a delayed task centres the map on the driver and places a car marker.
 * Rating takes two steps: a boarded or not-boarded button records onCar and reveals the score and
 * text fields, then submit sends them through the order service and leaves the screen when
 * ret_code is 200.
 */
package com.almevex.client.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.almevex.client.R;
import com.almevex.client.model.DiscussEntity;
import com.almevex.client.model.DriverEntity;
import com.almevex.client.model.OrderEntity;
import com.almevex.client.service.order.IOrderService;
import com.almevex.client.service.order.impl.OrderService;
import com.almevex.client.universalimageloader.YCBitmapDisplayer;
import com.almevex.client.util.CommonUtils;
import com.almevex.client.util.TYProgress;

import org.json.JSONObject;

public class OrderDetaiActivity extends TYActivity {

	private Button mBtnState1;
	private Button mBtnState2;
	private Button mBtnSubmit;

	private ImageView mImgHeader;
	private ImageView mBtnCall;
	private TextView mTvDriverName;
	private TextView mTvCarNo;
	private RatingBar mRbDriverScore;

	// 未打分view
	private LinearLayout mLlAppraise;
	private LinearLayout mLlState;
	private LinearLayout mLlAppraiseContent;
	private RatingBar mRbScore;
	private EditText mEtContent;

	// 已打分view
	private LinearLayout mLlViewAppraise;
	private RatingBar mRbViewScore;
	private TextView mTvContent;

	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private UiSettings mUiSettings;
	DisplayImageOptions options;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Built once when the activity is constructed and reused for each marker. onDestroy recycles
	 * it, so no marker may be added after that.
	 */
	private BitmapDescriptor carIcon = BitmapDescriptorFactory.fromResource(R.drawable.icon_map_car);

	private OrderEntity order;
	/**
	 * Set by setView: state_1 stores 1 and state_2 stores 0. It is sent as the rating's onCar, and
	 * a saved value of 1 is shown as 已上车.
	 */
	private int onCar = 0;
	/**
	 * Created on the first submit and reused by later ones.
	 */
	private IOrderService service;
	/**
	 * Holds only the delayed overlay task, so onDestroy can drop it.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_order_detail);
		mMapView = (MapView) findViewById(R.id.bmapView);

		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle("订单详情");

		// Without extras the screen closes and returns before any view is bound. mMapView is
		// already set, so onResume, onPause and onDestroy can still forward to it.
		Bundle mBundle = getIntent().getExtras();

		if (mBundle != null) {
			order = (OrderEntity) mBundle.getSerializable("data");
		} else {
			onBackPressed();
			return;
		}

		mTvDriverName = (TextView) findViewById(R.id.driver_name);
		mTvCarNo = (TextView) findViewById(R.id.car_no);
		mRbDriverScore = (RatingBar) findViewById(R.id.score);
		mImgHeader = (ImageView) findViewById(R.id.driver_header);

		mLlAppraise = (LinearLayout) findViewById(R.id.ll_appraise);
		mLlState = (LinearLayout) findViewById(R.id.ll_state);
		mLlAppraiseContent = (LinearLayout) findViewById(R.id.ll_appraise_content);
		mBtnState1 = (Button) findViewById(R.id.state_1);
		mBtnState2 = (Button) findViewById(R.id.state_2);

		mRbScore = (RatingBar) findViewById(R.id.order_score);
		mEtContent = (EditText) findViewById(R.id.content);
		mBtnSubmit = (Button) findViewById(R.id.submit);

		mLlViewAppraise = (LinearLayout) findViewById(R.id.ll_view_appraise);
		mRbViewScore = (RatingBar) findViewById(R.id.view_score);
		mTvContent = (TextView) findViewById(R.id._content);

		mBtnState1.setOnClickListener(this);
		mBtnState2.setOnClickListener(this);
		mBtnSubmit.setOnClickListener(this);

		mBtnCall = (ImageView) findViewById(R.id.call);
		mBtnCall.setOnClickListener(this);

		mBaiduMap = mMapView.getMap();
		mUiSettings = mBaiduMap.getUiSettings();
		// Tilts the camera by -30 and zooms to 16, animated over 1000 ms. No centre is set here;
		// initMapOverlay moves it to the driver later.
		MapStatus mapStatus = new MapStatus.Builder().overlook(-30).zoom(16.0f).build();
		MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mapStatus);
		mBaiduMap.animateMapStatus(mapStatusUpdate, 1000);
		// All gestures are enabled first and rotate and tilt are then turned off. Reversing the
		// order would let setAllGesturesEnabled switch them back on.
		mUiSettings.setAllGesturesEnabled(true);
		mUiSettings.setRotateGesturesEnabled(false);
		mUiSettings.setOverlookingGesturesEnabled(false);
		mUiSettings.setCompassEnabled(false);
		mBaiduMap.setMyLocationEnabled(true);

		// An empty URI or a failed load shows the default driver icon. RGB_565 stores 2 bytes per
		// pixel instead of the 4 used by ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.icon_order_driver)
				.showImageOnFail(R.drawable.icon_order_driver).resetViewBeforeLoading(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.displayer(new YCBitmapDisplayer()).build();
		
		// the driver can only be called once assigned, and within one day of the use time
		boolean visible = order.getDriverInfo() != null && (System.currentTimeMillis()-order.getUseTime()*1000L)<=24*60*60*1000L;
		// useTime is in seconds. For useTime 1,000,000 the button stays visible while now is at
		// most 1,086,400,000 ms. A use time in the future gives a negative difference, so the
		// button is shown then too.
		mBtnCall.setVisibility(visible?View.VISIBLE:View.GONE);
		
		// Hides the map's built-in zoom buttons by scanning the MapView's direct children for a
		// ZoomControls instance.
		int count = mMapView.getChildCount();
		for (int i = 0; i < count; i++) {
			View view = mMapView.getChildAt(i);
			if (view instanceof ZoomControls) {
				view.setVisibility(View.GONE);
			}
		}

		initForm();
	}

	/**
	 * Only the name's first character plus "师傅" is shown, and for plate "ABC1234" only "234". An
	 * empty name or a shorter plate keeps what it has.
	 */
	private void initForm() {
		DriverEntity driverInfo = order.getDriverInfo();
		// With no driver assigned, the name, plate and score views keep their layout defaults.
		if (null != driverInfo) {
			mTvDriverName.setText(String.format("%s师傅", driverInfo.getName().subSequence(0, Math.min(1, driverInfo.getName().length()))));
			String carNo = driverInfo.getCarNo();
			mTvCarNo.setText(String.format("车牌尾号%s",
					carNo.subSequence(Math.max(0, carNo.length() - 3), carNo.length())));
			mRbDriverScore.setRating(driverInfo.getScore());
		}

		// The photo URL is a fixed base path followed by the header image name. When there is no
		// name, the view keeps its layout image.
		if (null != driverInfo && !TextUtils.isEmpty(driverInfo.getHeaderImage())
				&& !"".equals(driverInfo.getHeaderImage())) {

			imageLoader.displayImage(
					String.format("%s%s", "http://www.carservice.example/image/", driverInfo.getHeaderImage()), mImgHeader,
					options, new SimpleImageLoadingListener() {

					});
		}

		// Status 40 is listed as rated in the order list. Such orders show the saved rating; any
		// other status shows the rating form and the driver marker.
		boolean isDiscuss = order.getStatus() == 40;
		mLlAppraise.setVisibility(isDiscuss ? View.GONE : View.VISIBLE);
		mLlViewAppraise.setVisibility(isDiscuss ? View.VISIBLE : View.GONE);
		DiscussEntity discuss = order.getDiscuss();
		if (isDiscuss) {
			if (null != discuss) {
				// For example, onCar 1 and content "好" are shown as "已上车,好".
				String content = String.format("%s,%s", (discuss.getOnCar() == 1 ? "已上车" : "未上车"),
						discuss.getContent());
				mTvContent.setText(content);
				mRbViewScore.setRating(discuss.getStar());
			}
		} else {
			// The 2000 ms delay outlasts the 1000 ms tilt/zoom animation started in onCreate. It is
			// dropped in onDestroy if it has not run by then.
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					initMapOverlay();
				}
			}, 2000);

		}
	}

	/**
	 * Moves the camera to the driver's position, clears every overlay and then adds one car
	 * marker, so a repeated call still leaves a single marker. Without a driver the map stays at
	 * its initial status.
	 */
	private void initMapOverlay() {
		DriverEntity driverInfo = order.getDriverInfo();
		if (null != driverInfo) {
			LatLng latLng = new LatLng(driverInfo.getLat(), driverInfo.getLng());
			OverlayOptions overlay = new MarkerOptions().position(latLng).icon(carIcon).zIndex(0);
			MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(latLng);
			mBaiduMap.animateMapStatus(mapStatusUpdate);
			mBaiduMap.clear();
			mBaiduMap.addOverlay(overlay);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Drops the pending overlay task so it cannot touch the map after mMapView.onDestroy.
		handler.removeCallbacksAndMessages(null);
		mMapView.onDestroy();
		carIcon.recycle();
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				break;

			default:
				break;
		}
		// The home case also falls through to super after going back.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.submit:
				submit();
				break;
			case R.id.call:
				// The call button is visible only when driver info is non-null, so a click here
				// has a driver to dial.
				CommonUtils.call(this, order.getDriverInfo().getPhoneNumber());
				break;
			case R.id.state_1:
				setView(1);
				break;
			case R.id.state_2:
				setView(0);
				break;
			default:
				break;
		}
	}

	/**
	 * The switch is one-way: the state buttons are hidden and nothing in this class shows them
	 * again.
	 */
	private void setView(int code) {
		onCar = code;
		mLlAppraiseContent.setVisibility(View.VISIBLE);
		mLlState.setVisibility(View.GONE);

	}

	/**
	 * The star rating is cast to int, so 3.5 is sent as 3. The rating is attached to the order
	 * before the request and stays attached if the request fails. The button is disabled while a
	 * request is pending and re-enabled in both callbacks.
	 */
	private void submit() {
		String content = mEtContent.getText().toString();
		int score = (int) mRbScore.getRating();
		DiscussEntity discuss = new DiscussEntity();
		discuss.setContent(content);
		discuss.setStar(score);
		discuss.setOnCar(onCar);
		order.setDiscuss(discuss);
		service =service==null? new OrderService(this):service;
		TYProgress.showProgress(this, "");
		mBtnSubmit.setEnabled(false);
		service.postDiscussOrder(order, new com.almevex.client.service.Callback() {
			@Override
			public void onCommonSuccess(JSONObject obj) {
				TYProgress.closeProgress();
				mBtnSubmit.setEnabled(true);
				// A reply without ret_code reads as 0 and is handled as a failure, showing ret_msg
				// or the default text.
				int code = obj.optInt("ret_code",0);
				if (code == 200) {
					onBackPressed();
				} else {
					toastMsg(obj.optString("ret_msg", "请求失败，请重试!"));
				}
			}

			@Override
			public void onCommonFail(int errorCode, String errorMsg) {
				TYProgress.closeProgress();
				mBtnSubmit.setEnabled(true);
				toastMsg(errorMsg);
			}
		});
	}



}
