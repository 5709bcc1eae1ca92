/*
 * Runs TYHttpTask end to end against the backend. run sends one request with an optional content
 * parameter, waits for the callback, and reduces it to "code message" on success or "fail code
 * msg" on failure.
 */
package com.almevex.client.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.almevex.client.AppTestBase;

import org.json.JSONObject;
import org.junit.Test;

import java.util.HashMap;

public class TYHttpTaskTest extends AppTestBase {

	private static final String HOST = "http://www.carservice.example";

	private String run(Method method, String path, String content) {
		String[] out = new String[1];
		TYHttpTask task = new TYHttpTask(app, new Callback() {
			public void onCommonFail(int code, String msg) {
				out[0] = "fail " + code + " " + msg;
			}

			public void onCommonSuccess(JSONObject obj) {
				out[0] = obj.optInt("ret_code") + " " + obj.optString("ret_msg");
			}
		});
		HashMap<String, String> params = new HashMap<>();
		if (content != null) {
			params.put("content", content);
		}
		task.setRequestParams(HOST + path, params);
		task.setMethod(method);
		task.execute();
		await("the reply", () -> out[0] != null);
		return out[0];
	}

	@Test
	public void everyMethodReachesTheServerWithItsParams() {
		for (Method m : Method.values()) {
			// Every Method must deliver its params: the content value contains & and =, so it only
			// arrives whole if encoding escapes them. Leaving content out gives the 400 reply.
			assertEquals(m.name(), "200 感谢您给予我们的意见，我们会尽快处理。", run(m, "/user/tickling/tickling", "好 & 快=1"));
			assertEquals(m.name(), "400 缺少参数content", run(m, "/user/tickling/tickling", null));
		}
	}

	@Test
	public void emptyOrUnparsableRepliesFailAndBomIsDropped() throws Exception {
		// An empty reply fails with code 0, and an image body that is not JSON fails with code 1.
		// removeBOM strips a leading U+FEFF so the remaining JSON parses.
		assertEquals("fail 0 请求失败，请重试!", run(Method.GET, "/nothing", null));
		assertTrue(run(Method.GET, "/image/driver_1.png", null).startsWith("fail 1 "));
		assertEquals(200, new JSONObject(TYHttpTask.removeBOM("\uFEFF{\"ret_code\":200}")).getInt("ret_code"));
	}
}
