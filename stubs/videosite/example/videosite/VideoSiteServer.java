/*
 * Answers the app's HTTP endpoints from a catalogue read once in the constructor, and start must
 * run before stop. handle picks a responder by the lowercased path suffix and closes the exchange
 * in every case. It answers 404 for unknown paths and 500 for errors other than IOException. Likes
 * and comments are shared across the cached thread pool, and the only methods that touch them are
 * action and list, both synchronized.
 */
package example.videosite;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * 视频站服务器的替身（stand-in）：真正的视频站服务器无法取得。
 * 从同目录的 catalogue.json（分类、视频、热门搜索、应用、当前版本）回答 App 的接口，
 * 赞和评论保存在内存中；视频流、图片和 apk 按目录中的大小生成字节。
 * 只在 127.0.0.1 上监听，App 通过标准的代理设置（http.proxyHost/http.proxyPort）访问它。
 */
public class VideoSiteServer implements HttpHandler {
	private static final int PAGE_SIZE = 10;// 评论每页条数
	private final JSONObject catalogue;
	private final Map<Integer, JSONObject> videos = new HashMap<Integer, JSONObject>();
	private final Map<Integer, JSONObject> videoClass = new HashMap<Integer, JSONObject>();
	private final Map<Integer, Integer> likes = new HashMap<Integer, Integer>();
	private final List<JSONObject> comments = new ArrayList<JSONObject>();// 按时间先后
	private HttpServer server;

	public VideoSiteServer() throws IOException, JSONException {
		InputStream in = VideoSiteServer.class.getResourceAsStream("catalogue.json");
		catalogue = new JSONObject(new String(readAll(in), "UTF-8"));
		JSONArray classes = catalogue.getJSONArray("categories");
		for (int i = 0; i < classes.length(); i++) {
			JSONArray list = classes.getJSONObject(i).getJSONArray("videos");
			for (int j = 0; j < list.length(); j++) {
				videos.put(list.getJSONObject(j).getInt("id"), list.getJSONObject(j));
				videoClass.put(list.getJSONObject(j).getInt("id"), classes.getJSONObject(i));
			}
		}
	}

	/** 在 127.0.0.1 的空闲端口上启动，返回端口 */
	public int start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public void handle(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			String path = uri.getPath();
			Map<String, String> q = query(uri.getRawQuery());
			String p = path.toLowerCase();
			if (p.endsWith("getmobilerecomminfo.ashx")) {
				text(ex, recommend(q));
			} else if (p.endsWith("seachvideo.ashx")) {
				text(ex, q.get("jsoncallback") + "(" + search(q) + ")");
			} else if (p.endsWith("getvideourl.aspx")) {
				JSONObject v = videos.get(Integer.parseInt(q.get("flvid")));
				text(ex, "title=" + URLEncoder.encode(v.getString("name"), "UTF-8")
						+ "&grabphotourl=" + v.getString("image") + "&host="
						+ catalogue.getString("host") + "&stream_name=" + v.getString("stream"));
			} else if (p.endsWith("getnextvideo")) {
				text(ex, nextVideos(Integer.parseInt(q.get("vId"))));
			} else if (p.endsWith("actions.ashx")) {
				text(ex, action(q));
			} else if (p.endsWith("getlist.ashx")) {
				text(ex, list(q));
			} else if (p.endsWith("appupdate.ashx")) {
				JSONObject version = catalogue.getJSONObject("version");
				text(ex, result(new JSONObject().put("version", version.getInt("version"))
						.put("apkurl", version.getString("apkurl"))));
			} else if (p.startsWith("/pomoho_video/") && p.endsWith(".mp4")) {
				stream(ex, path.substring(14, path.length() - 4));
			} else if (p.endsWith(".apk")) {
				bytes(ex, apk("http://" + uri.getHost() + path));
			} else if (p.endsWith(".jpg") || p.endsWith(".png")) {
				bytes(ex, image(path));
			} else {
				ex.sendResponseHeaders(404, -1);
			}
		} catch (Exception e) {
			if (!(e instanceof IOException)) {
				e.printStackTrace();
				ex.sendResponseHeaders(500, -1);
			}
		} finally {
			ex.close();
		}
	}

	// getMobileRecommInfo.ashx：焦点图、分类、热门搜索、应用、某分类的视频、各频道
	private String recommend(Map<String, String> q) throws JSONException {
		JSONArray classes = catalogue.getJSONArray("categories");
		JSONArray items = new JSONArray();
		if ("getVideoList".equals(q.get("datatype"))) {
			for (int i = 0; i < classes.length(); i++) {
				JSONObject c = classes.getJSONObject(i);
				items.put(new JSONObject().put("classname", c.getString("classname"))
						.put("classid", c.getInt("classid"))
						.put("item", videoItems(c.getJSONArray("videos"))));
			}
			return result(new JSONObject().put("channel", items));
		}
		int tagid = Integer.parseInt(q.get("tagid"));
		if (tagid == 1609) {
			JSONArray focus = catalogue.getJSONArray("focus");
			for (int i = 0; i < focus.length(); i++) {
				items.put(videoItem(videos.get(focus.getInt(i))));
			}
		} else if (tagid == 1614) {
			for (int i = 0; i < classes.length(); i++) {
				JSONObject c = classes.getJSONObject(i);
				items.put(new JSONObject().put("videoimgurl", c.getString("image"))
						.put("classname", c.getString("classname"))
						.put("videourl", "").put("classid", c.getInt("classid")));
			}
		} else if (tagid == 1612) {
			JSONArray hot = catalogue.getJSONArray("hot");
			for (int i = 0; i < hot.length(); i++) {
				items.put(new JSONObject().put("videoname", hot.getString(i)));
			}
		} else if (tagid == 1613) {
			JSONArray apps = catalogue.getJSONArray("apps");
			for (int i = 0; i < apps.length(); i++) {
				JSONObject a = apps.getJSONObject(i);
				items.put(new JSONObject().put("iconurl", a.getString("iconurl"))
						.put("appname", a.getString("appname"))
						.put("downloadurl", a.getString("downloadurl"))
						.put("applicationid", a.getInt("applicationid")));
			}
		} else {
			for (int i = 0; i < classes.length(); i++) {
				if (classes.getJSONObject(i).getInt("classid") == tagid) {
					items = videoItems(classes.getJSONObject(i).getJSONArray("videos"));
				}
			}
		}
		return result(new JSONObject().put("item", items));
	}

	// SeachVideo.ashx：标题含关键字的视频，最多 pagesize 个，标题经过URL编码
	private String search(Map<String, String> q) throws Exception {
		String keyword = q.get("keyword");
		int pagesize = Integer.parseInt(q.get("pagesize"));
		JSONArray list = new JSONArray();
		int total = 0;
		for (JSONObject v : allVideos()) {
			if (v.getString("name").contains(keyword)) {
				if (total++ < pagesize) {
					list.put(new JSONObject().put("videoID", v.getInt("id"))
							.put("graburl", v.getString("image"))
							.put("title", URLEncoder.encode(v.getString("name"), "UTF-8")));
				}
			}
		}
		return new JSONObject().put("totalNum", total).put("videoList", list).toString();
	}

	// GetNextVideo：同一分类的其他视频，逗号分隔的对象
	private String nextVideos(int id) throws Exception {
		JSONArray list = videoClass.get(id).getJSONArray("videos");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.length(); i++) {
			JSONObject v = list.getJSONObject(i);
			if (v.getInt("id") != id) {
				JSONObject item = videoItem(v).put("videoname",
						URLEncoder.encode(v.getString("name"), "UTF-8"));
				sb.append(sb.length() > 0 ? "," : "").append(item);
			}
		}
		return sb.toString();
	}

	// actions.ashx：actiontype 1 点赞，5 评论
	private synchronized String action(Map<String, String> q) throws JSONException {
		int objid = Integer.parseInt(q.get("objid"));
		if ("1".equals(q.get("actiontype"))) {
			likes.put(objid, zanCount(objid) + 1);
		} else if ("5".equals(q.get("actiontype"))) {
			String content = q.get("content");
			if (content == null || content.trim().length() == 0) {
				return result(new JSONObject().put("errmsg", "评论内容不能为空"));
			}
			JSONObject user = new JSONObject().put("userID", Integer.parseInt(q.get("uid")))
					.put("nickName", q.get("nickname")).put("userImgURL", q.get("userimgurl"));
			comments.add(new JSONObject().put("objid", objid)
					.put("reviewID", comments.size() + 1)
					.put("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
					.put("content", content).put("user", user));
		}
		return result(new JSONObject().put("errmsg", "成功"));
	}

	// getlist.ashx：type action 赞数和评论数；type rlist 评论，新的在前，第2页起是 minid 之前的
	private synchronized String list(Map<String, String> q) throws JSONException {
		int objid = Integer.parseInt(q.get("objid"));
		List<JSONObject> mine = new ArrayList<JSONObject>();
		for (int i = comments.size() - 1; i >= 0; i--) {
			if (comments.get(i).getInt("objid") == objid) {
				mine.add(comments.get(i));
			}
		}
		if ("action".equals(q.get("type"))) {
			JSONObject counts = new JSONObject().put("zanCount", zanCount(objid))
					.put("reviewCount", mine.size());
			return result(new JSONObject().put("item", new JSONArray().put(counts)));
		}
		int page = Integer.parseInt(q.get("page"));
		int minid = Integer.parseInt(q.get("minid"));
		JSONArray items = new JSONArray();
		for (JSONObject c : mine) {
			if (items.length() < PAGE_SIZE && (page <= 1 || c.getInt("reviewID") < minid)) {
				items.put(c);
			}
		}
		return result(new JSONObject().put("item", items)
				.put("action", new JSONObject().put("reviewCount", mine.size())));
	}

	private int zanCount(int objid) {
		Integer n = likes.get(objid);
		return n == null ? 0 : n;
	}

	// 视频流：按 Range 返回一段
	private void stream(HttpExchange ex, String stream) throws Exception {
		for (JSONObject v : videos.values()) {
			if (v.getString("stream").equals(stream)) {
				byte[] data = streamBytes(stream, v.getInt("size"));
				String range = ex.getRequestHeaders().getFirst("Range");
				if (range == null) {
					bytes(ex, data);
					return;
				}
				String[] r = range.substring(6).split("-", -1);
				int begin = Integer.parseInt(r[0]);
				int end = r[1].length() == 0 ? data.length - 1 : Math.min(
						Integer.parseInt(r[1]), data.length - 1);
				ex.getResponseHeaders().set("Content-Range",
						"bytes " + begin + "-" + end + "/" + data.length);
				ex.sendResponseHeaders(206, end - begin + 1);
				OutputStream out = ex.getResponseBody();
				out.write(data, begin, end - begin + 1);
				out.close();
				return;
			}
		}
		ex.sendResponseHeaders(404, -1);
	}

	/** 视频流的字节：由流名决定，每次相同 */
	public static byte[] streamBytes(String stream, int size) {
		byte[] data = new byte[size];
		new Random(stream.hashCode()).nextBytes(data);
		return data;
	}

	private byte[] apk(String url) throws JSONException {
		JSONArray apps = catalogue.getJSONArray("apps");
		JSONObject found = catalogue.getJSONObject("version");
		for (int i = 0; i < apps.length(); i++) {
			if (apps.getJSONObject(i).getString("downloadurl").equals(url)) {
				found = apps.getJSONObject(i);
			}
		}
		return streamBytes(url, found.getInt("size"));
	}

	// 小的PNG图片，颜色由路径决定
	private byte[] image(String path) throws IOException {
		BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
		Color color = new Color(path.hashCode() & 0xffffff);
		for (int x = 0; x < 8; x++) {
			for (int y = 0; y < 8; y++) {
				img.setRGB(x, y, color.getRGB());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	private List<JSONObject> allVideos() throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray classes = catalogue.getJSONArray("categories");
		for (int i = 0; i < classes.length(); i++) {
			JSONArray vs = classes.getJSONObject(i).getJSONArray("videos");
			for (int j = 0; j < vs.length(); j++) {
				list.add(vs.getJSONObject(j));
			}
		}
		return list;
	}

	private JSONArray videoItems(JSONArray list) throws JSONException {
		JSONArray items = new JSONArray();
		for (int i = 0; i < list.length(); i++) {
			items.put(videoItem(list.getJSONObject(i)));
		}
		return items;
	}

	private JSONObject videoItem(JSONObject v) throws JSONException {
		return new JSONObject().put("videoid", v.getInt("id"))
				.put("videoname", v.getString("name"))
				.put("videoimgurl", v.getString("image"))
				.put("videourl", "http://" + catalogue.getString("host")
						+ "/pomoho_video/" + v.getString("stream") + ".mp4");
	}

	private static String result(JSONObject o) throws JSONException {
		return new JSONObject().put("result", o).toString();
	}

	private static Map<String, String> query(String raw) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int i = pair.indexOf('=');
				if (i > 0) {
					// 只解码%XX，保留加号本身
					q.put(pair.substring(0, i), URLDecoder.decode(
							pair.substring(i + 1).replace("+", "%2B"), "UTF-8"));
				}
			}
		}
		return q;
	}

	private static void text(HttpExchange ex, String s) throws IOException {
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		bytes(ex, s.getBytes("UTF-8"));
	}

	private static void bytes(HttpExchange ex, byte[] data) throws IOException {
		ex.sendResponseHeaders(200, data.length == 0 ? -1 : data.length);
		OutputStream out = ex.getResponseBody();
		out.write(data);
		out.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		in.close();
		return out.toByteArray();
	}
}
