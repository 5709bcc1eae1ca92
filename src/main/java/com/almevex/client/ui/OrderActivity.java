/*
 * Builds a ride order from a pickup point, a destination, a passenger phone, a chosen time offset
 * and a note, then posts it through the order service. The pickup is prefilled from the launching
 * extras, either from START_ADDRESS or from the location parcel. Picks from the address search
 * screen and the contact picker come back through onActivityResult, and isStartAddress decides
 * which field a search result fills. Publishing validates the input and requires a logged-in user.
 * Otherwise it shows an alert leading to LoginActivity. A successful order saves the pickup
 * coordinates and name to preferences, then opens the order list.
 */
package com.almevex.client.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.almevex.client.R;
import com.almevex.client.TYApplication;
import com.almevex.client.TYSharedPreference;
import com.almevex.client.model.AddressEntity;
import com.almevex.client.model.OrderEntity;
import com.almevex.client.service.order.IOrderService;
import com.almevex.client.service.order.impl.OrderService;
import com.almevex.client.uikit.YYAlert;
import com.almevex.client.util.Logger;
import com.almevex.client.util.TYProgress;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class OrderActivity extends TYActivity {
	public static final String START_ADDRESS = "start_address";
	private static final int REQUEST_CODE_POI = 1001;
	private static final int REQUEST_CONTACT = 1002;
	/**
	 * Set by openSearchAddress just before launching the search, so the next REQUEST_CODE_POI
	 * result knows whether to fill the pickup or the destination.
	 */
	private boolean isStartAddress = true;
	private String[] dateItems;
	private TextView mTvStartDate;
	private TextView mTvStartPoi;
	private EditText mEtPhone;
	private EditText mEtDesc;
	private EditText mEtEndAddress;
	private EditText mEtStartAddress;
	private Bundle mBundle;
	private BDLocation currentLocation;
	/**
	 * Index of the chosen entry in dateItems. publish also uses it as a number of hours added to
	 * the current time.
	 */
	private int whichDate = 0;
	/**
	 * Holds "name-address" after a destination pick, but publish replaces it with the destination
	 * field's text before sending.
	 */
	private String endAddress;
	/**
	 * Pickup coordinates come from the launching location or from the chosen pickup entity. They
	 * are sent with the order and saved on success.
	 */
	private double lat;
	private double lng;
	private Button mBtnPublish;
	private IOrderService service;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_order);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setTitle("我要用车");
		mBundle = getIntent().getExtras();
		// Without extras the screen finishes at once, and none of the views below are looked up.
		if (mBundle == null) {
			finish();
		} else {
			currentLocation = mBundle.getParcelable("data");
			dateItems = getResources().getStringArray(R.array.use_car_date);
			mTvStartDate = (TextView) findViewById(R.id.date);
			mTvStartPoi = (TextView) findViewById(R.id.start_poi);
			mEtStartAddress = (EditText) findViewById(R.id.start_address);
			mEtEndAddress = (EditText) findViewById(R.id.end_address);
			mEtPhone = (EditText) findViewById(R.id.phone);
			mEtDesc = (EditText) findViewById(R.id.desc);
			// Hidden, yet a pickup pick still fills it, and its text is sent as the order's
			// address.
			mEtStartAddress.setVisibility(View.GONE);
			if (mBundle.containsKey(START_ADDRESS)) {
				mTvStartPoi.setText(mBundle.getString(START_ADDRESS, ""));
				CharSequence text = mTvStartPoi.getText();
				if (text instanceof Spannable) {
					Spannable spanText = (Spannable) text;
					Selection.setSelection(spanText, text.length());
				}
			}
			findViewById(R.id.start_poi).setOnClickListener(this);
			mBtnPublish = (Button) findViewById(R.id.publish);
			mBtnPublish.setOnClickListener(this);
			findViewById(R.id.contact).setOnClickListener(this);
			// The first entry matches whichDate's initial 0, which adds no hours to the use time.
			mTvStartDate.setText(dateItems[0]);
			// Runs after the START_ADDRESS fill, so a present location overwrites that text. For
			// example, an address "A" with floor "3F" shows as "A 3F".
			if(currentLocation != null){
				lat = currentLocation.getLatitude();
				lng = currentLocation.getLongitude();
				String address = "";
				if(!TextUtils.isEmpty(currentLocation.getAddrStr())){
					address = currentLocation.getAddrStr();
				}
				if(!TextUtils.isEmpty(currentLocation.getFloor())){
					address = String.format("%s %s", address,currentLocation.getFloor());
				}
				mTvStartPoi.setText(address);
			}
			mTvStartDate.requestFocus();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The login phone is copied in only when the field is empty, so a typed or picked number
		// survives a return to this screen.
		if(TextUtils.isEmpty(mEtPhone.getText().toString())){
			mEtPhone.setText(TYApplication.getApplication().getUserPhone());
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch (requestCode) {
		case REQUEST_CODE_POI:
			if(intent == null){
				return;
			}
			AddressEntity entity = (AddressEntity) intent.getExtras().getSerializable("data");
			if(isStartAddress){
				mTvStartPoi.setText(entity.getName());
				mEtStartAddress.setText(entity.getAddress());
				lat = entity.getLat();
				lng = entity.getLng();
				CharSequence text = mEtStartAddress.getText();
				if (text instanceof Spannable) {
					Spannable spanText = (Spannable) text;
					Selection.setSelection(spanText, text.length());
				}
				// For entities whose add type is 0, the entity's phone also replaces the passenger
				// phone.
				if(entity.getAddType() == 0){
					mEtPhone.setText(entity.getPhoneNum());
					CharSequence phoneText = mEtPhone.getText();
					if (phoneText instanceof Spannable) {
						Spannable spanText = (Spannable) phoneText;
						Selection.setSelection(spanText, phoneText.length());
					}
				}
			} else {
				endAddress = String.format("%s-%s", entity.getName(),entity.getAddress());
				// Only the name is shown in the field, and that shown name is what publish sends.
				mEtEndAddress.setText(String.format("%s", entity.getName()));
			}
			break;
		case REQUEST_CONTACT:
			// Only a confirmed pick is read. The contact id taken from the returned URI selects
			// that contact's phone rows, the first row's number is used, and the cursor is closed
			// afterwards.
			if(Activity.RESULT_OK == resultCode) {
				Uri contactData = intent.getData();
				String phoneSelection = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?";
				String[] phoneSelectionArgs = { String.valueOf(ContentUris.parseId(contactData)) };
				// 查询电话号码
				Cursor c = getContentResolver()
						.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
								null,
								phoneSelection,
								phoneSelectionArgs,
								null);
				if (c != null) {
					if (c.moveToFirst()) {
						String phone = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
						mEtPhone.setText(phone);
					}
					c.close();
				}
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, intent);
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
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.date:
			selectDate();
			break;
		case R.id.contact:
			startContact();
			break;
		case R.id.start_poi:
			openSearchAddress(true);
			break;
		case R.id.publish:
			publish();
			break;
		case R.id.end_address:
			openSearchAddress(false);
			break;
		}
	}

	private void openSearchAddress(boolean isStartAddress) {
		this.isStartAddress = isStartAddress;
		Intent mIntent  = new Intent(this, SearchAddressActivity.class);
		// The same extras go on to the search screen, so it receives the location parcel too.
		mIntent.putExtras(mBundle);
		startActivityForResult(mIntent, REQUEST_CODE_POI);
	}
	
	/**
	 * 调用电话本
	 */
	private void startContact(){
		Intent intent = new Intent();      
		intent.setAction(Intent.ACTION_PICK);     
		intent.setData(ContactsContract.Contacts.CONTENT_URI);   
		startActivityForResult(intent, REQUEST_CONTACT);
	}

	private void selectDate() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请选择用车时间");
		builder.setItems(dateItems, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				whichDate = which;
				mTvStartDate.setText(dateItems[whichDate]);
			}
		});
		builder.show();
	}

	private void publish() {
		// The result is in seconds. For example, a current time of 1,000,000 s with whichDate 2
		// gives 1,000,000 + 7,200 = 1,007,200.
		long startTime = System.currentTimeMillis() / 1000 + whichDate * 3600;
		String startPoi = mTvStartPoi.getText().toString();
		String startAddress = mEtStartAddress.getText().toString();
		String phone = mEtPhone.getText().toString();
		String desc = mEtDesc.getText().toString();
		endAddress = mEtEndAddress.getText().toString();
		int userId = TYApplication.getApplication().getUserId();
		// The first failing check stops the publish: no pickup, then no phone, then not logged in.
		if (TextUtils.isEmpty(startPoi)) {
			toastMsg("请选择上车地址");
		} else if (TextUtils.isEmpty(phone)) {
			toastMsg("请输入乘车人电话号码");
		} else if(!TYApplication.getApplication().isLogin()) {
			YYAlert.showAlert(this, getString(R.string.alert_dont_login), "提示", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					openActivity(LoginActivity.class);
				}
			});
		} else {
			OrderEntity order = new OrderEntity();
			order.setLat(lat);
			order.setLng(lng);
			order.setMessage(desc);
			order.setPoi(startPoi);
			order.setAddress(startAddress);
			order.setEndAddress(endAddress);
			order.setUseTime(startTime);
			order.setUserId(userId);
			order.setPhone(phone);
			Logger.d(TAG, order.toString());
			if(service == null) {
				service = new OrderService(this);
			}
			TYProgress.showProgress(this, "");
			// Disabled to block a second order while the request runs. A failure or a refused order
			// re-enables it.
			mBtnPublish.setEnabled(false);
			service.postOrder(order, new com.almevex.client.service.Callback() {
				
				@Override
				public void onCommonSuccess(JSONObject obj) {
					TYProgress.closeProgress();
					Logger.d(TAG, obj.toString());
					// Any code other than 200 shows the server's ret_msg, or a fallback text when
					// it is absent, and lets the user retry.
					if(obj.optInt("ret_code",0) == 200) {
						toastMsg("创建订单成功,2分钟没有司机接单将自动取消");
						TYSharedPreference mPreference = TYSharedPreference.getInstance(OrderActivity.this);
						// Coordinates are stored as strings alongside the pickup name.
						mPreference.putValueByKey(TYSharedPreference.CURRENT_LAT, String.valueOf(lat));
						mPreference.putValueByKey(TYSharedPreference.CURRENT_LNG, String.valueOf(lng));
						mPreference.putValueByKey(TYSharedPreference.CURRENT_POI, startPoi);
						// The order list opens first, then this screen closes, so back navigation
						// skips the order form.
						openActivity(OrderListActivity.class);
						onBackPressed();
					} else {
						toastMsg(obj.optString("ret_msg","创建订单失败"));
						mBtnPublish.setEnabled(true);
					}
				}
				
				@Override
				public void onCommonFail(int errorCode, String errorMsg) {
					toastMsg(errorMsg);
					mBtnPublish.setEnabled(true);
					TYProgress.closeProgress();
					Logger.e(TAG, String.format("errorCode:%d;errorMsg:%s", errorCode,errorMsg));
				}
			});
		}
	}
}
