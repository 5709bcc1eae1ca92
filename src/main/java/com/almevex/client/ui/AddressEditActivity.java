/*
 * Lets the user save a frequently used address. Tapping the place row opens SearchAddressActivity
 * for a result, and the AddressEntity it returns fills the place name, the detailed address and
 * the lat/lng fields. submit then checks four fields in order and posts a new AddressEntity
 * through an AddressService created on first use. While the post runs, the save button is disabled
 * and a progress dialog shows. A ret_code of 200 leaves the screen; any other result re-enables
 * the button and toasts the server's ret_msg or the error text.
 */
package com.almevex.client.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.almevex.client.R;
import com.almevex.client.model.AddressEntity;
import com.almevex.client.service.Callback;
import com.almevex.client.service.address.IAddressService;
import com.almevex.client.service.address.impl.AddressService;
import com.almevex.client.util.Logger;
import com.almevex.client.util.TYProgress;

import org.json.JSONObject;

public class AddressEditActivity extends TYActivity {

	// 地址别名
	private EditText mEtAlias;
	// 起点title
	private TextView mTvPoi;
	// 起点具体地址
	private EditText mEtAddress;
	// 电话号码
	private EditText mEtPhone;
	// 保存button
	private Button mBtnSave;

	/**
	 * Coordinates of the chosen place, written only by onActivityResult; they stay 0.0 until a
	 * place is picked.
	 */
	private double lat;
	private double lng;

	/**
	 * Created lazily by submit and reused for later saves from this screen.
	 */
	private IAddressService service;

	// 地图Poi选择监听
	private static final int REQUEST_CODE_POI = 1001;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_edit_address);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle("添加常用地址");
		mEtAlias = (EditText) findViewById(R.id.alias);
		mTvPoi = (TextView) findViewById(R.id.start_poi);
		mEtAddress = (EditText) findViewById(R.id.start_address);
		mEtPhone = (EditText) findViewById(R.id.phone);
		mBtnSave = (Button) findViewById(R.id.submit);

		// Both clicks go to this activity's onClick, which dispatches by view id.
		mTvPoi.setOnClickListener(this);
		mBtnSave.setOnClickListener(this);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// An item with id Menu.NONE (0) only rebuilds the options menu; both handled cases are
		// still passed on to the superclass.
		case Menu.NONE:
			supportInvalidateOptionsMenu();
			break;
		case android.R.id.home:
			onBackPressed();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit:
			submit();
			break;
		case R.id.start_poi:
			Intent mIntent = new Intent(this, SearchAddressActivity.class);
			startActivityForResult(mIntent, REQUEST_CODE_POI);
			break;
		}
	}

	// 用于接收地图返回的数据，起点poi
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

		// Only the place-search request is handled here; a null intent leaves all fields as they
		// were.
		if (requestCode == REQUEST_CODE_POI) {
			if (intent == null) {
				return;
			}
			// The search screen returns the picked place as a serializable AddressEntity under the
			// key data.
			AddressEntity entity = (AddressEntity) intent.getExtras().getSerializable("data");

			mTvPoi.setText(entity.getName());
			mEtAddress.setText(entity.getAddress());
			lat = entity.getLat();
			lng = entity.getLng();

			// Puts the cursor after the filled-in address so the user can keep typing details at
			// its end.
			CharSequence text = mEtAddress.getText();
			if (text instanceof Spannable) {
				Spannable spanText = (Spannable) text;
				Selection.setSelection(spanText, text.length());
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	private void submit() {
		String alias = mEtAlias.getText().toString();
		String poi = mTvPoi.getText().toString();
		String add = mEtAddress.getText().toString();
		String phone = mEtPhone.getText().toString();

		// Checks run in the order alias, place, address, phone; only the first empty field is
		// toasted and nothing is sent. Text made only of spaces counts as filled.
		if (TextUtils.isEmpty(alias)) {
			toastMsg("给您的常用地址取一个名字吧");
		} else if (TextUtils.isEmpty(poi)) {
			toastMsg("请选择您的位置");
		} else if (TextUtils.isEmpty(add)) {
			toastMsg("请输入您的详细地址");
		} else if (TextUtils.isEmpty(phone)) {
			toastMsg("请输入您的手机号码");
		} else {
			AddressEntity address = new AddressEntity();
			address.setAddress(add);
			address.setAlias(alias);
			address.setLat(lat);
			address.setLng(lng);
			address.setName(poi);
			address.setPhoneNum(phone);
			service = service == null ? new AddressService(this) : service;
			// Disabled before the request so repeated taps cannot post the same address twice;
			// both failure paths below enable it again.
			mBtnSave.setEnabled(false);
			TYProgress.showProgress(this, "");
			service.postAddress(address, new Callback() {
				@Override
				public void onCommonSuccess(JSONObject obj) {
					Logger.d(TAG, obj.toString());
					TYProgress.closeProgress();
					// A missing ret_code reads as 0 and so takes the failure branch.
					int retCode = obj.optInt("ret_code", 0);
					if (200 == retCode) {
						onBackPressed();
					} else {
						mBtnSave.setEnabled(true);
						toastMsg(obj.optString("ret_msg", "请求失败,请重试!"));
					}
				}

				@Override
				public void onCommonFail(int errorCode, String errorMsg) {
					toastMsg(errorMsg);
					TYProgress.closeProgress();
					mBtnSave.setEnabled(true);
					Logger.e(TAG, String.format("errorCode:%d;errorMsg:%s", errorCode, errorMsg));
				}
			});
		}
	}
}
