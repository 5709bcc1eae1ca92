/*
 * Collects free-text feedback and sends it with the value 1 through an AssistService, which is
 * created on the first submit. A progress dialog shows while the request runs. Any success
 * response toasts the server's ret_msg, or a default thank-you, and leaves the screen. A failure
 * toasts the error, logs the code and message, and stays on the screen.
 */
package com.almevex.client.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.almevex.client.R;
import com.almevex.client.service.Callback;
import com.almevex.client.service.assist.IAssistService;
import com.almevex.client.service.assist.impl.AssistService;
import com.almevex.client.util.Logger;
import com.almevex.client.util.TYProgress;

import org.json.JSONObject;

public class FeedbackActivity extends TYActivity {

	// 反馈内容
	private EditText mEtContent;

	// 提交button
	private Button mBtnSubmit;

	private IAssistService service;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_feedback);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle("意见反馈");
		mEtContent = (EditText) findViewById(R.id.content);
		mBtnSubmit = (Button) findViewById(R.id.submit);

		mBtnSubmit.setOnClickListener(this);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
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
		}
	}

	private void submit() {
		String content = mEtContent.getText().toString();
		// Empty text is refused before any service is created; text of only spaces counts as
		// filled.
		if (TextUtils.isEmpty(content)) {
			toastMsg("内容不能为空");
			return;
		}
		service = service == null ? new AssistService(this) : service;
		TYProgress.showProgress(this, "");
		service.postTickling(content, 1, new Callback() {
			@Override
			public void onCommonSuccess(JSONObject obj) {
				TYProgress.closeProgress();
				toastMsg(obj.optString("ret_msg", "感谢您给予我们的意见，我们会尽快处理。"));
				onBackPressed();
			}

			@Override
			public void onCommonFail(int errorCode, String errorMsg) {
				// The dialog closes before the toast, and the typed text stays in place so the
				// user can submit again.
				TYProgress.closeProgress();
				toastMsg(errorMsg);
				Logger.e(TAG, String.format("errorCode:%s;errorMsg:%s", errorCode, errorMsg));
			}
		});

	}

}
