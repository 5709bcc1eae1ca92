/*
 * Handles phone sign-in in two steps: request a verification code for the typed number, then post
 * the number and code together. Both steps share one lazily created user service and show a
 * progress dialog while their request runs. Once the code is sent, the validate button stays
 * disabled until the button's callback reports a remaining time of 0. A successful login stores
 * the returned user id, token, expiry and phone on the application object and closes the screen.
 */
package com.almevex.client.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.almevex.client.R;
import com.almevex.client.TYApplication;
import com.almevex.client.TYSharedPreference;
import com.almevex.client.service.user.IUserService;
import com.almevex.client.service.user.impl.UserServiceImplV1;
import com.almevex.client.util.Logger;
import com.almevex.client.util.TYProgress;
import com.almevex.client.wiget.TYButton;

import org.json.JSONObject;

public class LoginActivity extends TYActivity {

	/**
	 * Value handed to the validate button's setTimeLength once a code request succeeds.
	 */
	private static final int TIME_LENGTH = 60;
	private Button mBtnLogin;
	private TYButton mBtnValidate;
	private EditText mEtPhone;
	private EditText mEtCode;
	/**
	 * Created by whichever of login or validatePhone runs first, then reused by both.
	 */
	private IUserService service;
	private TYSharedPreference mPreference;
	
	/**
	 * Restores the label and re-enables the validate button only when the reported time reaches 0,
	 * undoing the disable done in validatePhone.
	 */
	private TYButton.Callback callback = new TYButton.Callback() {
		
		@Override
		public void onTimeLength(int timeLength) {
			if(timeLength == 0) {
				mBtnValidate.setText(getResources().getString(R.string.validate));
				mBtnValidate.setEnabled(true);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_login);
		actionBar.setTitle("验证手机号");
		actionBar.setDisplayHomeAsUpEnabled(true);
		mBtnValidate = (TYButton) findViewById(R.id.validate);
		mBtnLogin = (Button) findViewById(R.id.login);
		mEtPhone = (EditText) findViewById(R.id.phone);
		mEtCode = (EditText) findViewById(R.id.validate_code);
		mBtnValidate.setCallback(callback);
		mBtnValidate.setOnClickListener(this);
		mBtnLogin.setOnClickListener(this);
		
		mPreference = TYSharedPreference.getInstance(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.validate:
			validatePhone();
			break;
		case R.id.login:
			login();
			break;
		default:
			break;
		}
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

	private void login() {
		if(service == null) {
			service = new UserServiceImplV1(this);
		}
		String phoneNumber = mEtPhone.getText().toString();
		String validateCode = mEtCode.getText().toString();
		// Checks run in order, and the first failure shows its toast: empty phone, a length other
		// than exactly 11 characters (a 10-character entry fails here), then an empty code.
		if(TextUtils.isEmpty(phoneNumber)) {
			toastMsg("手机号不能为空");
		} else if(phoneNumber.length() != 11) {
			toastMsg("手机号格式不正确");
		} else if(TextUtils.isEmpty(validateCode)) {
			toastMsg("验证码不能为空");
		} else {
			// Kept disabled while the request runs, so repeated taps cannot post the same login
			// twice.
			mBtnLogin.setEnabled(false);
			TYProgress.showProgress(this, "");
			// The stored push client id is sent with the login, or an empty string when nothing is
			// stored under that key.
			service.postLogin(phoneNumber, validateCode, mPreference.getValueByKey(TYSharedPreference.GETUI_CLIENT_ID, ""),new com.almevex.client.service.Callback() {
				
				@Override
				public void onCommonSuccess(JSONObject obj) {
					TYProgress.closeProgress();
					mBtnLogin.setEnabled(true);
					// A missing ret_code defaults to 0. Any code other than 200 closes the
					// progress and re-enables the button but leaves the user on this screen.
					int code = obj.optInt("ret_code",0);
					if(200 == code){
						JSONObject result = obj.optJSONObject("result");
						TYApplication application = TYApplication.getApplication();
						// Missing result fields fall back to 0, an empty string and 0L
						// respectively.
						application.setUserId(result.optInt("user_id",0));
						application.setAccessToken(result.optString("access_token",""));
						application.setExpiresIn(result.optLong("expires_in",0l));
						// The phone that logged in, even if the field was edited since.
						application.setUserPhone(phoneNumber);
						onBackPressed();
					}
				}
				
				@Override
				public void onCommonFail(int errorCode, String errorMsg) {
					Logger.e(TAG, String.format("errorCode:%s;errorMsg:%s",errorCode,errorMsg));
					mBtnLogin.setEnabled(true);
					TYProgress.closeProgress();
				}
			});
		}
	}

	private void validatePhone() {
		if (service == null) {
			service = new UserServiceImplV1(this);
		}
		String phoneNumber = mEtPhone.getText().toString();
		if (TextUtils.isEmpty(phoneNumber)) {
			toastMsg("手机号不能为空");
		} else {
			// Stays disabled after a successful request until the countdown callback re-enables
			// it. A failed request re-enables it at once.
			mBtnValidate.setEnabled(false);
			TYProgress.showProgress(this, "");
			service.validatePhone(phoneNumber, new com.almevex.client.service.Callback() {

				@Override
				public void onCommonSuccess(JSONObject obj) {
					Logger.e(TAG, obj.toString());
					TYProgress.closeProgress();
					mBtnValidate.setTimeLength(TIME_LENGTH);
				}

				@Override
				public void onCommonFail(int errorCode, String errorMsg) {
					Logger.e(TAG, String.format("errorCode:%d;errorMsg:%s", errorCode, errorMsg));
					TYProgress.closeProgress();
					toastMsg(errorMsg);
					mBtnValidate.setEnabled(true);
				}
			});
		}
	}
}
