/*
 * Shows the app's about screen with the installed version name, a hint whether a newer version is
 * known, and entries for checking updates, the terms page and the contact page. On start the hint
 * compares a version code stored in shared preferences with the installed one. A tap on "check
 * version" asks the server through AssistService, then either reports the app is current or offers
 * to open the download URL. The two pages open in HTMLViewerActivity, whose URL is passed under
 * "load_url".
 */
package com.almevex.client.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.almevex.client.R;
import com.almevex.client.TYSharedPreference;
import com.almevex.client.service.Callback;
import com.almevex.client.service.assist.IAssistService;
import com.almevex.client.service.assist.impl.AssistService;
import com.almevex.client.uikit.YYAlert;
import com.almevex.client.util.CommonUtils;
import com.almevex.client.util.TYProgress;

import org.json.JSONObject;

public class AboutActivity  extends TYActivity{
	
	private TextView mTvVersion;
	private TextView mTvAppNameVersion;
	/**
	 * These three fields are filled once in onCreate and only drive the version hint, while
	 * checkVersion compares against the server separately.
	 */
	private int newVersion;
	private int currentVersion;
	private boolean isNewVersion;
	
	private IAssistService service;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_about);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle("关于优途");
		mTvVersion = (TextView) findViewById(R.id.version);
		mTvAppNameVersion = (TextView)findViewById(R.id.app_name_version);
		findViewById(R.id.check_version).setOnClickListener(this);
		findViewById(R.id.service_terms).setOnClickListener(this);
		findViewById(R.id.contact).setOnClickListener(this);
		
		mTvAppNameVersion.setText(String.format("优途用车 %s", CommonUtils.getCurrentVersionName(this)));
		
		 // When no code was stored the default is 0, which never exceeds a real version code, so
		 // the hint then says the app is current.
		 newVersion = TYSharedPreference.getInstance(this).getValueByKey(TYSharedPreference.VERSION_CODE,0);
		currentVersion = CommonUtils.getCurrentVersionCode(this);
		// For example, a stored 12 against an installed 10 shows "有新版本", while a stored 10 against
		// 10 does not.
		isNewVersion = newVersion>currentVersion;
		mTvVersion.setText(isNewVersion ? "有新版本":"当前为最新版本");
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch(item.getItemId()){
		// The up arrow enabled in onCreate arrives as android.R.id.home and acts like the back
		// button.
		case android.R.id.home:
			onBackPressed();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.check_version:
			checkVersion();
			break;
		case R.id.service_terms:
			openHtmlActivity("http://www.carservice.example/user/terms.html");
			break;
		case R.id.contact:
			openHtmlActivity("http://www.carservice.example/user/about.html");
			break;
		}
	}
	
	private void openHtmlActivity(String url){
		Bundle extras = new Bundle();
		extras.putString("load_url", url);
		openActivity(HTMLViewerActivity.class,extras);
	}
	
	private void checkVersion(){
		// The service is created on the first check and then reused on later taps.
		service = service == null ? new AssistService(this) : service;
		TYProgress.showProgress(this, "");
		service.getAppVersion(new Callback() {
			
			@Override
			public void onCommonSuccess(JSONObject obj) {
				TYProgress.closeProgress();
				// Both a 200 "ret_code" and a "result" object are required, and anything else
				// shows the server's "ret_msg" or a retry message.
				if(obj.optInt("ret_code", 0)==200&&obj.optJSONObject("result")!=null){
					JSONObject result = obj.optJSONObject("result");
					// optInt gives 0 when "version_code" is absent, and 0 never exceeds the local
					// code, so a bad reply counts as up to date.
					int version = result.optInt("version_code");
					int locVersion = CommonUtils.getCurrentVersionCode(AboutActivity.this);
					// An equal version counts as current. For example, a server 11 against a local
					// 10 prompts an update, while 10 against 10 does not.
					if(version<=locVersion){
						toastMsg("您使用的是最新版本");
					}else{
						alertUpdateVersion(result.optString("url"));
					}	
				}else{
					toastMsg(obj.optString("ret_msg", "请求失败,请重试!"));
				}
			}
			
			@Override
			public void onCommonFail(int errorCode, String errorMsg) {
				TYProgress.closeProgress();
				toastMsg(errorMsg);
			}
			
		});
	}
	
	/**
	 * The button labelled "升级" opens the download URL in whatever app handles ACTION_VIEW for it,
	 * and the cancel button has no listener, so it only closes the dialog.
	 */
	private void alertUpdateVersion(final String url){
		YYAlert.showAlert(this, "发现新版本,是否立即升级?","提示","升级", "取消",new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				Uri uri = Uri.parse(url);
				intent.setData(uri);
				startActivity(intent);
			}
		}, null);
	}
}
