/*
 * Plain stand-in for the web sites the in-app browser opens (BrowserActivity): the support site
 * http://support.example (home_abc.aspx, buy_abc.aspx, buy_abc2.aspx, service.aspx), the shop
 * http://shop.example (buy_abc.aspx, buy_abc2.aspx) and the service-station site
 * http://stations.example (service.aspx?province=, listing the stations ShopService holds there).
 * Each is a short HTML page; the support page links a user manual, /files/manual.pdf, a one-page
 * PDF for the browser's download and PDF view.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class WebPages {

	private WebPages() {
	}

	static void handle(HttpExchange ex) throws IOException {
		String name = StubServer.lastSegment(ex);
		Map<String, String> q = StubServer.query(ex);
		String body;
		switch (name) {
			case "manual.pdf":
				StubServer.send(ex, 200, "application/pdf", manualPdf());
				return;
			case "home_abc.aspx":
				body = "<h1>ABC 打印机支持</h1><p>设备: " + esc(q.get("id")) + "</p>"
						+ "<ul><li><a href=\"/files/manual.pdf\">用户手册 (PDF)</a></li>"
						+ "<li><a href=\"/buy_abc.aspx?id=" + esc(q.get("id")) + "\">购买耗材</a></li>"
						+ "<li><a href=\"/service.aspx?province=\">服务网点</a></li></ul>";
				break;
			case "buy_abc.aspx":
			case "buy_abc2.aspx":
				body = "<h1>ABC 原装耗材</h1><p>设备: " + esc(q.get("id")) + "</p>"
						+ "<ul><li>硒鼓 " + (name.equals("buy_abc.aspx") ? "LT-201" : "LD-202") + "</li><li>墨粉 LT-201H</li></ul>";
				break;
			case "service.aspx":
				String province = q.get("province") == null ? "" : q.get("province");
				StringBuilder sb = new StringBuilder("<h1>" + esc(province) + " 服务网点</h1><ul>");
				List<Map<String, Object>> stations = province.isEmpty() ? new ArrayList<Map<String, Object>>()
						: ShopService.stationsIn(province);
				for (Map<String, Object> s : stations) {
					sb.append("<li>").append(esc(String.valueOf(s.get("service_station_name")))).append(", ")
							.append(esc(String.valueOf(s.get("service_station_address")))).append(", ")
							.append(esc(String.valueOf(s.get("service_station_phone")))).append("</li>");
				}
				if (stations.isEmpty()) {
					sb.append("<li>暂无服务网点</li>");
				}
				body = sb.append("</ul>").toString();
				break;
			default:
				StubServer.send(ex, 404, "text/html; charset=utf-8", "<html><body>Not found</body></html>");
				return;
		}
		StubServer.send(ex, 200, "text/html; charset=utf-8",
				"<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + name + "</title></head><body>"
						+ body + "</body></html>");
	}

	private static String esc(String s) {
		if (s == null) {
			return "";
		}
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** A one-page A4 PDF with a title line, with a correct cross-reference table. */
	static byte[] manualPdf() {
		String content = "BT /F1 24 Tf 72 760 Td (ABC Printer User Manual) Tj ET";
		String[] objects = {
			"<< /Type /Catalog /Pages 2 0 R >>",
			"<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
			"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R"
					+ " /Resources << /Font << /F1 5 0 R >> >> >>",
			"<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream",
			"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
		};
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		StringBuilder xref = new StringBuilder();
		write(out, "%PDF-1.4\n");
		xref.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
		for (int i = 0; i < objects.length; i++) {
			xref.append(String.format("%010d 00000 n \n", out.size()));
			write(out, (i + 1) + " 0 obj\n" + objects[i] + "\nendobj\n");
		}
		int xrefAt = out.size();
		write(out, xref.toString());
		write(out, "trailer\n<< /Size " + (objects.length + 1) + " /Root 1 0 R >>\nstartxref\n" + xrefAt + "\n%%EOF\n");
		return out.toByteArray();
	}

	private static void write(ByteArrayOutputStream out, String s) {
		byte[] b = s.getBytes(StandardCharsets.ISO_8859_1);
		out.write(b, 0, b.length);
	}
}
