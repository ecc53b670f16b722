/*
 * Stand-in for the merchant and service-station service at http://api.shop.example (O2OMgr,
 * GetSessionRequest, GetMerchantListRequest, GetServerListRequest), a working replacement:
 * saveCustomer opens a session (cookie SESSIONID); getMerchantList and getServiceStationList answer
 * a page (form fields start, limit) of the merchants and stations it holds, or code 401 without a
 * live session. It holds a small table of consumable merchants and service stations in several
 * cities.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class ShopService {

	/** province, city, district, address, latitude, longitude */
	private static final Object[][] PLACES = {
		{ "北京市", "北京市", "海淀区", "中关村大街1号", 39.9834, 116.3162 },
		{ "北京市", "北京市", "朝阳区", "建国路88号", 39.9087, 116.4605 },
		{ "上海市", "上海市", "浦东新区", "世纪大道100号", 31.2354, 121.5055 },
		{ "广东省", "广州市", "天河区", "天河路208号", 23.1322, 113.3245 },
		{ "广东省", "深圳市", "南山区", "科技园路1号", 22.5405, 113.9345 },
		{ "四川省", "成都市", "武侯区", "人民南路四段1号", 30.6280, 104.0687 },
		{ "湖北省", "武汉市", "洪山区", "珞喻路1037号", 30.5120, 114.4137 },
		{ "浙江省", "杭州市", "西湖区", "文三路90号", 30.2804, 120.1303 },
	};

	private static final List<Map<String, Object>> merchants = new ArrayList<Map<String, Object>>();
	private static final List<Map<String, Object>> stations = new ArrayList<Map<String, Object>>();
	private static final Set<String> sessions = new HashSet<String>();

	static {
		for (int i = 0; i < PLACES.length; i++) {
			Object[] p = PLACES[i];
			merchants.add(StubServer.obj("merchant_id", 1001 + i, "merchant_code", 5001 + i,
					"merchant_name", p[1] + "耗材专营店" + (i + 1), "merchant_email", "shop" + (i + 1) + "@shop.example",
					"merchant_image", "", "merchant_phone", "400-800-" + (1001 + i),
					"merchant_province", p[0], "merchant_city", p[1], "merchant_district", p[2],
					"merchant_address", p[3], "merchant_longitude", p[5], "merchant_latitude", p[4],
					"merchant_contact_name", "店长" + (i + 1), "merchant_contact_phone", "1380000" + (1001 + i),
					"merchant_desc", "原装硒鼓、墨粉与打印纸"));
			stations.add(StubServer.obj("service_station_id", 2001 + i, "user_id", 3001 + i,
					"service_station_name", p[1] + "打印机服务站" + (i + 1), "service_station_province", p[0],
					"service_station_city", p[1], "service_station_address", "" + p[2] + p[3],
					"service_station_product_line", "激光打印机", "service_station_phone", "400-900-" + (2001 + i),
					"service_station_hours", "09:00-18:00", "service_station_remark", "",
					// a few hundred metres from the merchant of the same place
					"service_station_longitude", (Double) p[5] + 0.003, "service_station_latitude", (Double) p[4] - 0.002,
					"service_station_status", 1, "service_station_time_create", "2016-01-01 00:00:00"));
		}
	}

	private ShopService() {
	}

	/** The stations held in a province, for the stations page. */
	static synchronized List<Map<String, Object>> stationsIn(String province) {
		List<Map<String, Object>> r = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> s : stations) {
			if (s.get("service_station_province").equals(province)) {
				r.add(s);
			}
		}
		return r;
	}

	static void handle(HttpExchange ex) throws IOException {
		String name = StubServer.lastSegment(ex);
		Map<String, String> form = StubServer.params(ex);
		Map<String, Object> reply;
		synchronized (ShopService.class) {
			if (name.equals("saveCustomer")) {
				String customer = form.get("customer_id");
				if (customer == null || customer.isEmpty()) {
					reply = result(400, false, "customer_id is required", 0);
				} else {
					String session = UUID.randomUUID().toString();
					sessions.add(session);
					ex.getResponseHeaders().add("Set-Cookie", "SESSIONID=" + session + "; Path=/");
					reply = result(200, true, "", 0);
					reply.put("addon", StubServer.obj("merchant_id", "", "customer",
							StubServer.obj("customer_id", customer)));
				}
			} else if (name.equals("getMerchantList") || name.equals("getServiceStationList")) {
				List<Map<String, Object>> all = name.equals("getMerchantList") ? merchants : stations;
				if (!sessions.contains(session(ex))) {
					reply = result(401, false, "Session expired", 0);
				} else {
					int start = number(form.get("start"), 0);
					int limit = number(form.get("limit"), 20);
					List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
					for (int i = Math.max(0, start); i < all.size() && items.size() < limit; i++) {
						items.add(all.get(i));
					}
					reply = result(200, true, "", all.size());
					reply.put("items", items);
				}
			} else {
				reply = null;
			}
		}
		if (reply == null) {
			StubServer.send(ex, 404, "text/plain", "not found");
		} else {
			StubServer.sendJson(ex, reply);
		}
	}

	private static String session(HttpExchange ex) {
		List<String> cookies = ex.getRequestHeaders().get("Cookie");
		if (cookies != null) {
			for (String line : cookies) {
				for (String c : line.split(";")) {
					c = c.trim();
					if (c.startsWith("SESSIONID=")) {
						return c.substring("SESSIONID=".length());
					}
				}
			}
		}
		return "";
	}

	private static int number(String s, int dflt) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	private static Map<String, Object> result(int code, boolean success, String detail, int totalCount) {
		return StubServer.obj("code", code, "success", success, "detail", detail, "totalCount", totalCount);
	}
}
