/*
 * Stands in for the ride-booking backend at http://www.carservice.example/user/... and for the image
 * hosts http://www.carservice.example/image/<name> and http://www.app-host.example/image/<name>, which
 * cannot be reached. It is a small in-memory server on 127.0.0.1 that the app reaches through the JVM
 * HTTP proxy settings (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>): requests arrive in proxy
 * form and are routed by path whatever the host. State is seeded from backend.json.
 */
package com.almevex.stubs.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Executors;

public final class BackendServer {

	private static final long TOKEN_LIFETIME_SECONDS = 30L * 24 * 3600;
	private static final double DRIVER_RADIUS_METRES = 5000;
	private static final String JSON_TYPE = "application/json; charset=utf-8";

	private static BackendServer instance;

	private final HttpServer server;
	private final byte[] placeholderPng;
	private final SecureRandom random = new SecureRandom();

	// Seeded state: drivers by id, each driver's appraisals, the current app version.
	private final Map<Long, JSONObject> drivers = new LinkedHashMap<>();
	private final Map<Long, List<JSONObject>> appraisals = new HashMap<>();
	private long nextAppraisalId = 1;
	private int versionCode = 1;
	private String versionUrl = "http://www.carservice.example/download/client.apk";

	// Runtime state.
	private final Map<String, String> pendingCodes = new HashMap<>();
	private final Map<String, String> lastCodes = new HashMap<>();
	private final Map<String, Integer> userIdsByPhone = new HashMap<>();
	private final Map<Integer, String> devices = new HashMap<>();
	/** access token -> {user id, expiry in epoch seconds} */
	private final Map<String, long[]> sessions = new HashMap<>();
	private final TreeMap<Long, JSONObject> orders = new TreeMap<>();
	private final TreeMap<Long, JSONObject> addresses = new TreeMap<>();
	private final List<JSONObject> feedback = new ArrayList<>();
	private int nextUserId = 1;
	private long nextOrderId = 1001;
	private long nextAddressId = 1;

	/** A refused request: replied as {"ret_code": code, "ret_msg": message, "result": null}. */
	static final class ApiError extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int code;
		final int httpStatus;

		ApiError(int code, String message) {
			this(code, message, 200);
		}

		ApiError(int code, String message, int httpStatus) {
			super(message);
			this.code = code;
			this.httpStatus = httpStatus;
		}
	}

	private BackendServer(int port, String dataFile) throws IOException {
		loadSeed(dataFile == null ? readResource("/backend.json") : Files.readAllBytes(Paths.get(dataFile)));
		placeholderPng = readResource("/image-placeholder.png");
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setExecutor(Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "backend-stub");
			t.setDaemon(true);
			return t;
		}));
		server.createContext("/", this::handle);
		server.start();
	}

	/** Starts the server once per class loader; later calls return the running instance as it is. */
	public static synchronized BackendServer start(int port, String dataFile) {
		if (instance == null) {
			try {
				instance = new BackendServer(port, dataFile);
			} catch (IOException e) {
				throw new IllegalStateException("backend stub could not start on port " + port, e);
			}
		}
		return instance;
	}

	public static void main(String[] args) {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18089;
		BackendServer backend = start(port, args.length > 1 ? args[1] : null);
		// The HTTP dispatcher thread is not a daemon, so the JVM keeps running after main returns.
		System.out.println("Backend stub listening on 127.0.0.1:" + backend.port());
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** The last code "texted" to this phone, or null. */
	public synchronized String lastCode(String phone) {
		return lastCodes.get(phone);
	}

	public synchronized void setAppVersion(int code, String url) {
		versionCode = code;
		versionUrl = url;
	}

	/** Driver side: the driver nearest the pickup point takes a waiting order (status 0 -> 10). */
	public synchronized JSONObject acceptOrder(long orderId) {
		JSONObject order = orderInState(orderId, 0);
		double lat = order.getDoubleValue("lat");
		double lng = order.getDoubleValue("lng");
		JSONObject nearest = drivers.values().stream().min(Comparator.comparingDouble(d -> metresTo(d, lat, lng)))
				.orElseThrow(() -> new IllegalStateException("no drivers"));
		order.put("driver_id", nearest.getLongValue("driver_id"));
		order.put("status", 10);
		System.out.println("PUSH to user " + order.getIntValue("user_id") + ": accept_order," + orderId);
		return orderJson(order);
	}

	/** Driver side: the ride is over (status 10 -> 20). */
	public synchronized JSONObject completeOrder(long orderId) {
		orderInState(orderId, 10).put("status", 20);
		return orderJson(orders.get(orderId));
	}

	private JSONObject orderInState(long orderId, int status) {
		JSONObject order = orders.get(orderId);
		if (order == null) {
			throw new IllegalArgumentException("unknown order " + orderId);
		}
		if (order.getIntValue("status") != status) {
			throw new IllegalStateException("order " + orderId + " has status " + order.getIntValue("status"));
		}
		return order;
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath() == null ? "" : ex.getRequestURI().getPath();
			if (path.startsWith("/image/") && path.length() > 7) {
				send(ex, 200, "image/png", placeholderPng);
				return;
			}
			JSONObject reply;
			int httpStatus = 200;
			try {
				if (path.equals("/image") || path.startsWith("/image/")) {
					throw new ApiError(404, "图片不存在", 404);
				}
				reply = route(path, readParams(ex), ex.getRequestHeaders().getFirst("Authorization"));
			} catch (ApiError e) {
				reply = reply(e.code, e.getMessage(), null);
				httpStatus = e.httpStatus;
			} catch (RuntimeException e) {
				e.printStackTrace();
				reply = reply(500, "服务器内部错误", null);
				httpStatus = 500;
			}
			send(ex, httpStatus, JSON_TYPE,
					JSON.toJSONString(reply, SerializerFeature.WriteMapNullValue).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** Query parameters, then form-body parameters (the body wins on a clash). */
	private static Map<String, String> readParams(HttpExchange ex) throws IOException {
		Map<String, String> params = new HashMap<>();
		parseForm(ex.getRequestURI().getRawQuery(), params);
		byte[] body;
		try (InputStream in = ex.getRequestBody()) {
			body = in.readAllBytes();
		}
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (body.length > 0 && (type == null || type.startsWith("application/x-www-form-urlencoded"))) {
			parseForm(new String(body, StandardCharsets.UTF_8), params);
		}
		return params;
	}

	private static void parseForm(String raw, Map<String, String> into) {
		if (raw == null || raw.isEmpty()) {
			return;
		}
		try {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (!pair.isEmpty()) {
					into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
							eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		} catch (IllegalArgumentException e) {
			throw new ApiError(400, "参数编码错误");
		}
	}

	private synchronized JSONObject route(String path, Map<String, String> p, String auth) {
		switch (path) {
		case "/user/validatecode/code":
			return sendCode(p);
		case "/user/user/login":
			return login(p);
		case "/user/user/device": {
			int uid = requireUser(auth);
			checkSameUser(p, uid);
			devices.put(uid, str(p, "device_number", true));
			return ok(new JSONObject());
		}
		case "/user/order/create":
			return createOrder(p, requireUser(auth));
		case "/user/order/detail":
			return ok(orderJson(ownOrder(p, requireUser(auth))));
		case "/user/order/cancel": {
			JSONObject order = ownOrder(p, requireUser(auth));
			if (order.getIntValue("status") != 0) {
				throw new ApiError(409, "订单当前状态不能取消");
			}
			order.put("status", 30);
			return reply(200, "订单已取消", new JSONObject());
		}
		case "/user/order/list": {
			int uid = requireUser(auth);
			checkSameUser(p, uid);
			List<JSONObject> mine = new ArrayList<>();
			for (JSONObject o : orders.descendingMap().values()) {
				if (o.getIntValue("user_id") == uid) {
					mine.add(orderJson(o));
				}
			}
			return ok(page(mine, p));
		}
		case "/user/discuss/discuss":
			return discuss(p, requireUser(auth));
		case "/user/discuss/list": {
			List<JSONObject> list = new ArrayList<>(appraisals.get(driver(p).getLongValue("driver_id")));
			list.sort(Comparator.comparingLong((JSONObject a) -> a.getLongValue("date"))
					.thenComparingLong(a -> a.getLongValue("id")).reversed());
			return ok(page(list, p));
		}
		case "/user/driver/list":
			return nearbyDrivers(p);
		case "/user/driver/detail":
			return ok(copy(driver(p), "driver_id", "name", "plate_number", "image1", "star", "latitude",
					"longitude", "phone_number"));
		case "/user/address/add":
			return addAddress(p, requireUser(auth));
		case "/user/address/list": {
			int uid = requireUser(auth);
			checkSameUser(p, uid);
			JSONArray list = new JSONArray();
			for (JSONObject a : addresses.values()) {
				if (a.getIntValue("user_id") == uid) {
					list.add(copy(a, "id", "alias", "name", "address", "phone_num", "lat", "lng"));
				}
			}
			return ok(list);
		}
		case "/user/address/delete": {
			int uid = requireUser(auth);
			long id = longParam(p, "common_address_id");
			JSONObject a = addresses.get(id);
			if (a == null) {
				throw new ApiError(404, "地址不存在");
			}
			if (a.getIntValue("user_id") != uid) {
				throw new ApiError(403, "无权删除该地址");
			}
			addresses.remove(id);
			return reply(200, "地址已删除", new JSONObject());
		}
		case "/user/tickling/tickling": {
			JSONObject item = new JSONObject(true);
			item.put("id", feedback.size() + 1);
			item.put("user_id", optionalUser(auth));
			item.put("content", str(p, "content", true));
			item.put("source", str(p, "source", false));
			item.put("time", now());
			feedback.add(item);
			System.out.println("Feedback from user " + item.get("user_id") + ": " + item.get("content"));
			return reply(200, "感谢您给予我们的意见，我们会尽快处理。", new JSONObject());
		}
		case "/user/config/app": {
			JSONObject v = new JSONObject(true);
			v.put("version_code", versionCode);
			v.put("url", versionUrl);
			return ok(v);
		}
		default:
			throw new ApiError(404, "接口不存在", 404);
		}
	}

	private JSONObject sendCode(Map<String, String> p) {
		String phone = str(p, "phone_number", true).trim();
		String code = String.format("%06d", random.nextInt(1000000));
		pendingCodes.put(phone, code);
		lastCodes.put(phone, code);
		System.out.println("SMS to " + phone + ": " + code);
		Path outbox = Paths.get(System.getProperty("backend.outbox", "target/sms-outbox.txt")).toAbsolutePath();
		try {
			Files.createDirectories(outbox.getParent());
			Files.write(outbox, (phone + " " + code + "\n").getBytes(StandardCharsets.UTF_8),
					StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		} catch (IOException e) {
			System.err.println("SMS outbox not written: " + e);
		}
		return reply(200, "验证码已发送", new JSONObject());
	}

	private JSONObject login(Map<String, String> p) {
		String phone = str(p, "phone_number", true).trim();
		if (!str(p, "validate_code", true).trim().equals(pendingCodes.get(phone))) {
			throw new ApiError(400, "验证码错误");
		}
		pendingCodes.remove(phone);
		Integer uid = userIdsByPhone.get(phone);
		if (uid == null) {
			uid = nextUserId++;
			userIdsByPhone.put(phone, uid);
		}
		if (!str(p, "device_number", false).isEmpty()) {
			devices.put(uid, p.get("device_number"));
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		long expires = now() + TOKEN_LIFETIME_SECONDS;
		sessions.put(token, new long[] { uid, expires });
		JSONObject result = new JSONObject(true);
		result.put("user_id", uid);
		result.put("access_token", token);
		result.put("expires_in", expires);
		return reply(200, "登录成功", result);
	}

	private JSONObject createOrder(Map<String, String> p, int uid) {
		checkSameUser(p, uid);
		JSONObject order = new JSONObject(true);
		order.put("order_id", nextOrderId);
		order.put("user_id", uid);
		order.put("status", 0);
		order.put("use_time", str(p, "use_time", false).isEmpty() ? now() : longParam(p, "use_time"));
		order.put("poi", str(p, "poi", true));
		order.put("address", str(p, "address", false));
		order.put("end_address", str(p, "end_address", false));
		order.put("lat", doubleParam(p, "lat", 0.0));
		order.put("lng", doubleParam(p, "lng", 0.0));
		order.put("phone", str(p, "phone", true));
		order.put("message", str(p, "message", false));
		order.put("create_time", now());
		order.put("driver_id", null);
		order.put("discuss", null);
		orders.put(nextOrderId, order);
		JSONObject result = new JSONObject(true);
		result.put("order_id", nextOrderId++);
		return reply(200, "订单已创建", result);
	}

	private JSONObject discuss(Map<String, String> p, int uid) {
		checkSameUser(p, uid);
		JSONObject order = ownOrder(p, uid);
		int status = order.getIntValue("status");
		if ((status != 10 && status != 20) || order.get("driver_id") == null) {
			throw new ApiError(409, "订单当前状态不能评价");
		}
		long star = longParam(p, "star");
		if (star < 1 || star > 5) {
			throw new ApiError(400, "评分必须在1到5之间");
		}
		String content = str(p, "content", false);
		JSONObject d = new JSONObject(true);
		d.put("content", content);
		d.put("star", (int) star);
		d.put("on_car", str(p, "on_car", false).isEmpty() ? 0 : (int) longParam(p, "on_car"));
		order.put("discuss", d);
		order.put("status", 40);
		JSONObject a = new JSONObject(true);
		a.put("id", nextAppraisalId++);
		a.put("date", now());
		a.put("content", content);
		a.put("score", (int) star);
		appraisals.get(order.getLongValue("driver_id")).add(a);
		return reply(200, "评价成功", new JSONObject());
	}

	private JSONObject nearbyDrivers(Map<String, String> p) {
		double lat = doubleParam(p, "lat", null);
		double lng = doubleParam(p, "lng", null);
		if (lat < -90 || lat > 90 || lng < -180 || lng > 180) {
			throw new ApiError(400, "坐标超出范围");
		}
		JSONArray result = new JSONArray();
		drivers.values().stream().filter(d -> metresTo(d, lat, lng) <= DRIVER_RADIUS_METRES)
				.sorted(Comparator.comparingDouble(d -> metresTo(d, lat, lng)))
				.forEach(d -> result.add(copy(d, "driver_id", "name", "plate_number", "image1", "star", "latitude",
						"longitude")));
		return ok(result);
	}

	private JSONObject addAddress(Map<String, String> p, int uid) {
		JSONObject a = new JSONObject(true);
		a.put("id", nextAddressId);
		a.put("user_id", uid);
		a.put("alias", str(p, "alias", true));
		a.put("name", str(p, "name", true));
		a.put("address", str(p, "address", true));
		a.put("phone_num", str(p, "phone_num", true));
		a.put("lat", doubleParam(p, "lat", 0.0));
		a.put("lng", doubleParam(p, "lng", 0.0));
		addresses.put(nextAddressId, a);
		JSONObject result = new JSONObject(true);
		result.put("id", nextAddressId++);
		return reply(200, "地址已保存", result);
	}

	private JSONObject orderJson(JSONObject o) {
		JSONObject j = copy(o, "order_id", "user_id", "status", "use_time", "poi", "address", "end_address",
				"lat", "lng", "phone", "message", "create_time");
		JSONObject info = null;
		if (o.get("driver_id") != null) {
			JSONObject d = drivers.get(o.getLongValue("driver_id"));
			info = copy(d, "driver_id", "name");
			info.put("car_no", d.get("plate_number"));
			info.put("score", d.get("star"));
			info.put("header_image", d.get("image1"));
			info.put("lat", d.get("latitude"));
			info.put("lng", d.get("longitude"));
			info.put("phone_number", d.get("phone_number"));
		}
		j.put("driver_info", info);
		j.put("discuss", o.get("discuss"));
		return j;
	}

	/** A new ordered object holding the given keys of src. */
	private static JSONObject copy(JSONObject src, String... keys) {
		JSONObject j = new JSONObject(true);
		for (String key : keys) {
			j.put(key, src.get(key));
		}
		return j;
	}

	private static JSONObject ok(Object result) {
		return reply(200, "成功", result);
	}

	private static JSONObject reply(int code, String msg, Object result) {
		JSONObject r = new JSONObject(true);
		r.put("ret_code", code);
		r.put("ret_msg", msg);
		r.put("result", result);
		return r;
	}

	/** The user id of a valid "Authorization: Bearer <token>" header, else a 401. */
	private int requireUser(String auth) {
		if (auth == null || auth.trim().isEmpty()) {
			throw new ApiError(401, "请先登录");
		}
		String value = auth.trim();
		long[] session = value.regionMatches(true, 0, "Bearer ", 0, 7) ? sessions.get(value.substring(7).trim()) : null;
		if (session == null) {
			throw new ApiError(401, "登录凭证无效，请重新登录");
		}
		if (session[1] < now()) {
			throw new ApiError(401, "登录已过期，请重新登录");
		}
		return (int) session[0];
	}

	/** The token's user, or 0 when there is no valid token. */
	private int optionalUser(String auth) {
		try {
			return requireUser(auth);
		} catch (ApiError e) {
			return 0;
		}
	}

	/** A user_id parameter, when sent, must be the token's user. */
	private static void checkSameUser(Map<String, String> p, int uid) {
		if (!str(p, "user_id", false).isEmpty() && longParam(p, "user_id") != uid) {
			throw new ApiError(403, "无权操作其他用户的数据");
		}
	}

	private JSONObject ownOrder(Map<String, String> p, int uid) {
		JSONObject order = orders.get(longParam(p, "order_id"));
		if (order == null) {
			throw new ApiError(404, "订单不存在");
		}
		if (order.getIntValue("user_id") != uid) {
			throw new ApiError(403, "无权访问该订单");
		}
		return order;
	}

	private JSONObject driver(Map<String, String> p) {
		JSONObject d = drivers.get(longParam(p, "driver_id"));
		if (d == null) {
			throw new ApiError(404, "司机不存在");
		}
		return d;
	}

	/** A parameter's value; a missing or blank required one is a 400, an optional one reads as "". */
	private static String str(Map<String, String> p, String key, boolean required) {
		String v = p.get(key);
		if (v == null || v.trim().isEmpty()) {
			if (required) {
				throw new ApiError(400, "缺少参数" + key);
			}
			return "";
		}
		return v;
	}

	private static long longParam(Map<String, String> p, String key) {
		try {
			return Long.parseLong(str(p, key, true).trim());
		} catch (NumberFormatException e) {
			throw new ApiError(400, "参数" + key + "格式错误");
		}
	}

	/** A number parameter; def null makes it required. */
	private static double doubleParam(Map<String, String> p, String key, Double def) {
		if (def != null && str(p, key, false).isEmpty()) {
			return def;
		}
		try {
			double v = Double.parseDouble(str(p, key, true).trim());
			if (!Double.isFinite(v)) {
				throw new NumberFormatException();
			}
			return v;
		} catch (NumberFormatException e) {
			throw new ApiError(400, "参数" + key + "格式错误");
		}
	}

	/** One page of items; page_index is 1-based (default 1), page_size defaults to 10 (1..1000). */
	private static JSONArray page(List<JSONObject> items, Map<String, String> p) {
		long index = str(p, "page_index", false).isEmpty() ? 1 : longParam(p, "page_index");
		long size = str(p, "page_size", false).isEmpty() ? 10 : longParam(p, "page_size");
		if (index < 1 || size < 1 || size > 1000) {
			throw new ApiError(400, "分页参数超出范围");
		}
		JSONArray out = new JSONArray();
		for (long i = (index - 1) * size; i < items.size() && i < index * size; i++) {
			out.add(items.get((int) i));
		}
		return out;
	}

	private static double metresTo(JSONObject driver, double lat, double lng) {
		return DistanceUtil.getDistance(new LatLng(lat, lng),
				new LatLng(driver.getDoubleValue("latitude"), driver.getDoubleValue("longitude")));
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private static byte[] readResource(String name) throws IOException {
		try (InputStream in = BackendServer.class.getResourceAsStream(name)) {
			if (in == null) {
				throw new IOException(name + " is not on the class path");
			}
			return in.readAllBytes();
		}
	}

	private void loadSeed(byte[] raw) {
		JSONObject seed = JSON.parseObject(new String(raw, StandardCharsets.UTF_8), Feature.OrderedField);
		JSONObject version = seed.getJSONObject("app_version");
		if (version != null) {
			versionCode = version.getIntValue("version_code");
			versionUrl = version.getString("url");
		}
		JSONArray list = seed.getJSONArray("drivers");
		for (int i = 0; list != null && i < list.size(); i++) {
			JSONObject d = list.getJSONObject(i);
			long id = d.getLongValue("driver_id");
			List<JSONObject> own = new ArrayList<>();
			JSONArray seeded = d.getJSONArray("appraisals");
			for (int k = 0; seeded != null && k < seeded.size(); k++) {
				JSONObject a = copy(seeded.getJSONObject(k), "id", "date", "content", "score");
				own.add(a);
				nextAppraisalId = Math.max(nextAppraisalId, a.getLongValue("id") + 1);
			}
			d.remove("appraisals");
			drivers.put(id, d);
			appraisals.put(id, own);
		}
	}
}
