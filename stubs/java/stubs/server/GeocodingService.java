/*
 * Stand-in for the reverse-geocoding service at http://gc.ditu.aliyun.com/regeocoding
 * (ConsumableBuyorRepairDialogHelper.getAddr), a working replacement: l=<latitude>,<longitude>
 * is answered with the province of the nearest city in a table of the capitals of China's
 * provinces and a few other large cities, as {"queryLocation": [...], "addrList": [{"admName": "<province>,<city>,", ...}]}.
 * A point farther than about 8 degrees from every city (outside China) gets an empty addrList.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class GeocodingService {

	/** province, city, latitude, longitude */
	private static final Object[][] CITIES = {
		{ "北京市", "北京市", 39.904, 116.407 },
		{ "天津市", "天津市", 39.084, 117.201 },
		{ "上海市", "上海市", 31.230, 121.474 },
		{ "重庆市", "重庆市", 29.563, 106.551 },
		{ "河北省", "石家庄市", 38.042, 114.515 },
		{ "山西省", "太原市", 37.871, 112.549 },
		{ "内蒙古自治区", "呼和浩特市", 40.842, 111.749 },
		{ "辽宁省", "沈阳市", 41.805, 123.432 },
		{ "吉林省", "长春市", 43.817, 125.324 },
		{ "黑龙江省", "哈尔滨市", 45.803, 126.535 },
		{ "江苏省", "南京市", 32.060, 118.797 },
		{ "浙江省", "杭州市", 30.274, 120.155 },
		{ "安徽省", "合肥市", 31.821, 117.227 },
		{ "福建省", "福州市", 26.074, 119.296 },
		{ "江西省", "南昌市", 28.682, 115.858 },
		{ "山东省", "济南市", 36.651, 117.120 },
		{ "河南省", "郑州市", 34.747, 113.625 },
		{ "湖北省", "武汉市", 30.593, 114.305 },
		{ "湖南省", "长沙市", 28.228, 112.939 },
		{ "广东省", "广州市", 23.129, 113.264 },
		{ "广西壮族自治区", "南宁市", 22.817, 108.366 },
		{ "海南省", "海口市", 20.044, 110.199 },
		{ "四川省", "成都市", 30.573, 104.066 },
		{ "贵州省", "贵阳市", 26.647, 106.630 },
		{ "云南省", "昆明市", 25.038, 102.718 },
		{ "西藏自治区", "拉萨市", 29.652, 91.172 },
		{ "陕西省", "西安市", 34.341, 108.940 },
		{ "甘肃省", "兰州市", 36.061, 103.834 },
		{ "青海省", "西宁市", 36.617, 101.778 },
		{ "宁夏回族自治区", "银川市", 38.487, 106.231 },
		{ "新疆维吾尔自治区", "乌鲁木齐市", 43.825, 87.617 },
		{ "香港特别行政区", "香港", 22.320, 114.169 },
		{ "澳门特别行政区", "澳门", 22.199, 113.544 },
		{ "台湾省", "台北市", 25.033, 121.565 },
		// large cities away from their capital, so points near them land in the right province
		{ "广东省", "深圳市", 22.543, 114.058 },
		{ "广东省", "珠海市", 22.271, 113.577 },
		{ "广东省", "汕头市", 23.354, 116.682 },
		{ "福建省", "厦门市", 24.480, 118.089 },
		{ "山东省", "青岛市", 36.067, 120.383 },
		{ "辽宁省", "大连市", 38.914, 121.615 },
		{ "江苏省", "苏州市", 31.299, 120.585 },
		{ "浙江省", "宁波市", 29.868, 121.544 },
		{ "河北省", "保定市", 38.874, 115.465 },
	};

	private GeocodingService() {
	}

	/** The city row nearest to a point, or null when none is within about 8 degrees. */
	static Object[] nearest(double lat, double lon) {
		Object[] best = null;
		double bestD = 8 * 8;
		for (Object[] c : CITIES) {
			double dLat = lat - (Double) c[2];
			double dLon = (lon - (Double) c[3]) * Math.cos(Math.toRadians(lat));
			double d = dLat * dLat + dLon * dLon;
			if (d < bestD) {
				bestD = d;
				best = c;
			}
		}
		return best;
	}

	static void handle(HttpExchange ex) throws IOException {
		if (!StubServer.lastSegment(ex).equals("regeocoding")) {
			StubServer.send(ex, 404, "text/plain", "not found");
			return;
		}
		Map<String, String> q = StubServer.params(ex);
		String[] l = String.valueOf(q.get("l")).split(",");
		double lat;
		double lon;
		try {
			lat = Double.parseDouble(l[0].trim());
			lon = Double.parseDouble(l[1].trim());
		} catch (RuntimeException e) {
			StubServer.sendJson(ex, StubServer.obj("queryLocation", new ArrayList<Object>(), "addrList", new ArrayList<Object>()));
			return;
		}
		List<Object> addrList = new ArrayList<Object>();
		Object[] c = nearest(lat, lon);
		if (c != null) {
			addrList.add(StubServer.obj("type", "doorPlate", "status", 1, "name", c[1], "id", "",
					"admCode", "", "admName", c[0] + "," + c[1] + ",", "addr", "",
					"nearestPoint", List.of(c[3], c[2]), "distance", 0));
		}
		StubServer.sendJson(ex, StubServer.obj("queryLocation", List.of(lat, lon), "addrList", addrList));
	}
}
