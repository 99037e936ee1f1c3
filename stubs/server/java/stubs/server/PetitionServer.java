/*
 * Stand-in for the petition office's server (江苏省信访局, MassPortVersions), which no test may reach: test scope only.
 * The app calls http://203.0.113.10/... and http://203.0.113.55/...; start() binds a JDK HttpServer to 127.0.0.1
 * on a free port and sets the System properties http.proxyHost/http.proxyPort, so HttpURLConnection sends those
 * requests here as to a proxy (absolute-form URIs) and the addresses in the code are never reached. Routes by
 * path and query (host ignored); answers from seed.json (areas, categories, laws, petitions, app version) and
 * from what the app posted, which it keeps in memory.
 *
 * API for tests and the start (lists are snapshots, safe from any thread):
 *   static PetitionServer start()                  load the seed, listen, set the proxy properties
 *   void stop()                                    stop listening (the proxy properties stay: "server down")
 *   int port()
 *   void setVersion(int v)                         version in update/version.xml (seed: 2)
 *   void setNoteSwitch(boolean on)                 NoteSwitch answer (default true)
 *   List<Map<String,String>> sms()                 InsertToService: phone, content
 *   List<Map<String,String>> complaints()          PostXf.ashx: every form field posted, plus "xfid"
 *   Map<String,byte[]> complaintFiles(String xfid) PostXf.ashx: part name (file_0..) -> bytes; empty if none
 *   List<Map<String,String>> letters()             InsertJzxxXfj (领导信箱): the xfinfo JSON, key -> value
 *   List<Map<String,String>> suggestions()         InsertRmjyXfj (人民建议): the xfinfo JSON, key -> value
 *   List<Map<String,String>> evaluations()         Post_Pj.ashx: id, grade1, content1, grade2, content2
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class PetitionServer {

	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static final String PREFIX = "/MassPortVersions/";

	/** seed.json */
	static class Seed {
		int version, apkSize, docSize;
		String apk;
		JsonArray areas, categories;
		List<Map<String, String>> laws;
		List<Petition> petitions;
	}

	/** a petition; keys as in seed.json (Attachments: AttachmentName, file) */
	static class Petition {
		String id, visitorname, idcard, title, result, isxf, isend;
		List<Map<String, String>> Process = new ArrayList<>(), Attachments = new ArrayList<>(), Pjinfo = new ArrayList<>();
	}

	private final Seed seed;
	private final HttpServer http;
	private final Map<String, Petition> petitions = new LinkedHashMap<>(); // guarded by this
	private final Map<String, byte[]> files = new LinkedHashMap<>();       // path after PREFIX -> bytes
	private long nextId = 201707010001L;                                   // guarded by this
	private volatile int version;
	private volatile boolean noteSwitch = true;
	private final List<Map<String, String>> sms = new CopyOnWriteArrayList<>(), complaints = new CopyOnWriteArrayList<>(),
			letters = new CopyOnWriteArrayList<>(), suggestions = new CopyOnWriteArrayList<>(),
			evaluations = new CopyOnWriteArrayList<>();
	private final Map<String, Map<String, byte[]>> complaintFiles = new ConcurrentHashMap<>();

	public static PetitionServer start() {
		try {
			PetitionServer server = new PetitionServer();
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(server.port()));
			return server;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private PetitionServer() throws IOException {
		try (Reader r = new InputStreamReader(PetitionServer.class.getResourceAsStream("/seed.json"), UTF_8)) {
			seed = GSON.fromJson(r, Seed.class);
		}
		version = seed.version;
		for (Petition p : seed.petitions) {
			petitions.put(p.id, p);
			for (Map<String, String> a : p.Attachments) {
				files.put("Attachment/" + a.get("file"), bytes(a.get("file"), seed.docSize));
			}
		}
		files.put("update/" + seed.apk, bytes(seed.apk, seed.apkSize));
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public void stop() { http.stop(0); }
	public int port() { return http.getAddress().getPort(); }
	public void setVersion(int v) { version = v; }
	public void setNoteSwitch(boolean on) { noteSwitch = on; }
	public List<Map<String, String>> sms() { return List.copyOf(sms); }
	public List<Map<String, String>> complaints() { return List.copyOf(complaints); }
	public Map<String, byte[]> complaintFiles(String xfid) { return complaintFiles.getOrDefault(xfid, Map.of()); }
	public List<Map<String, String>> letters() { return List.copyOf(letters); }
	public List<Map<String, String>> suggestions() { return List.copyOf(suggestions); }
	public List<Map<String, String>> evaluations() { return List.copyOf(evaluations); }

	private void handle(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			Map<String, String> query = form(uri.getRawQuery()), fields = new LinkedHashMap<>();
			Map<String, byte[]> parts = new LinkedHashMap<>();
			if ("POST".equals(ex.getRequestMethod())) {
				byte[] body = ex.getRequestBody().readAllBytes();
				String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
				if (type.startsWith("multipart/form-data")) {
					multipart(body, type.substring(type.indexOf("boundary=") + 9), fields, parts);
				} else {
					fields.putAll(form(new String(body, UTF_8)));
				}
			}
			String path = uri.getPath();
			Object answer = path.startsWith(PREFIX) ? answer(path.substring(PREFIX.length()), query, fields, parts) : null;
			String type = answer instanceof byte[] ? "application/octet-stream"
					: answer instanceof String ? "text/xml; charset=utf-8" : "application/json; charset=utf-8";
			byte[] body = answer == null ? "not found".getBytes(UTF_8) : answer instanceof byte[] b ? b
					: answer instanceof String s ? s.getBytes(UTF_8) : GSON.toJson((JsonElement) answer).getBytes(UTF_8);
			send(ex, answer == null ? 404 : 200, type, body);
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.getResponseHeaders().set("Connection", "close"); // no kept-alive connection outlives stop()
		ex.sendResponseHeaders(status, body.length); // Content-Length
		ex.getResponseBody().write(body);
	}

	/** the answer for a path after PREFIX: JsonElement, String (xml), byte[] (a file) or null (404) */
	private synchronized Object answer(String path, Map<String, String> q, Map<String, String> f, Map<String, byte[]> parts) {
		switch (path) {
		case "update/version.xml":
			return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><update><version>" + version + "</version><name>" + seed.apk
					+ "</name><url>http://203.0.113.10" + PREFIX + "update/" + seed.apk + "</url></update>";
		case "PortHandler.ashx":
			return portHandler(String.valueOf(q.get("action")), q, f);
		case "PostXf.ashx": {
			Petition p = new Petition();
			p.id = String.valueOf(nextId++);
			p.visitorname = f.get("visitorname");
			p.idcard = f.get("idcard");
			p.title = f.getOrDefault("title", "");
			p.result = "";
			p.isxf = "0";
			p.isend = "0";
			petitions.put(p.id, p);
			Map<String, String> c = new LinkedHashMap<>(f);
			c.put("xfid", p.id);
			complaints.add(c);
			complaintFiles.put(p.id, parts);
			JsonArray a = new JsonArray();
			a.add(obj("result", "success", "xfid", p.id));
			return a;
		}
		case "XfCx_Id.ashx": {
			Petition p = petitions.get(q.get("id"));
			return p == null ? obj("result", "none", "type", "xfid") : detail(p);
		}
		case "XfCx_IdCard.ashx": {
			JsonArray list = new JsonArray();
			for (Petition p : petitions.values()) {
				if (Objects.equals(p.visitorname, q.get("visitorname")) && String.valueOf(p.idcard).equalsIgnoreCase(q.get("id"))) {
					list.add(reData(p));
				}
			}
			if (list.isEmpty()) {
				return obj("result", "none", "type", "idcard");
			}
			JsonObject o = obj("result", "success", "type", "idcard");
			o.add("ReData", list);
			return o;
		}
		case "Post_Pj.ashx": {
			Petition p = petitions.get(f.get("id"));
			if (p == null) {
				return obj("result", "error");
			}
			evaluations.add(pick(f, "id", "grade1", "content1", "grade2", "content2"));
			p.Pjinfo = List.of(map("type", "1", "grade", f.get("grade1"), "content", f.get("content1")),
					map("type", "2", "grade", f.get("grade2"), "content", f.get("content2")));
			return obj("result", "success");
		}
		default:
			return files.get(path); // update/<apk>, Attachment/<file>
		}
	}

	private JsonElement portHandler(String action, Map<String, String> q, Map<String, String> f) {
		switch (action) {
		case "Xfdz":
			return seed.areas;
		case "Nrfl":
			return seed.categories;
		case "NoteSwitch":
			return obj("ResultState", String.valueOf(noteSwitch));
		case "InsertToService":
			sms.add(pick(f, "phone", "content"));
			return obj("ResultState", "true");
		case "InsertJzxxXfj":
		case "InsertRmjyXfj": {
			Map<String, String> m = new LinkedHashMap<>();
			JsonParser.parseString(f.get("xfinfo")).getAsJsonObject().entrySet()
					.forEach(e -> m.put(e.getKey(), e.getValue().isJsonNull() ? null : e.getValue().getAsString()));
			(action.equals("InsertJzxxXfj") ? letters : suggestions).add(m);
			return obj("ResultState", "true");
		}
		case "PolicyLaw": {
			int from = (Integer.parseInt(q.get("pagenum")) - 1) * 10;
			JsonArray page = new JsonArray();
			for (Map<String, String> law : seed.laws.subList(Math.min(from, seed.laws.size()), Math.min(from + 10, seed.laws.size()))) {
				page.add(obj("Id", law.get("Id"), "Title", law.get("Title"), "AddTime", law.get("AddTime")));
			}
			return page;
		}
		case "LawDetail":
			for (Map<String, String> law : seed.laws) {
				if (law.get("Id").equals(q.get("lawid"))) {
					return obj("Content", "<h3>" + law.get("Title") + "</h3><p>发布日期：" + law.get("AddTime") + "</p>" + law.get("Content"));
				}
			}
			return null;
		case "GetAttachmentData": {
			JsonArray list = new JsonArray();
			Petition p = petitions.get(q.get("xfid"));
			for (Map<String, String> a : p == null ? List.<Map<String, String>>of() : p.Attachments) {
				list.add(obj("AttachmentName", a.get("AttachmentName"),
						"AttachmentPath", "http://203.0.113.55" + PREFIX + "Attachment/" + a.get("file")));
			}
			return list;
		}
		default:
			return null;
		}
	}

	/** XfCx_Id.ashx found: isprocess, ispj, iscanpj (when not evaluated), ReData, Process, Pjinfo */
	private static JsonObject detail(Petition p) {
		boolean process = !p.Process.isEmpty(), pj = !p.Pjinfo.isEmpty();
		JsonObject o = obj("result", "success", "type", "xfid", "isprocess", yes(process), "ispj", yes(pj));
		if (!pj) {
			o.addProperty("iscanpj", yes("1".equals(p.isend)));
		}
		JsonArray reData = new JsonArray();
		reData.add(reData(p));
		o.add("ReData", reData);
		if (process) {
			o.add("Process", GSON.toJsonTree(p.Process));
		}
		if (pj) {
			o.add("Pjinfo", GSON.toJsonTree(p.Pjinfo));
		}
		return o;
	}

	private static JsonObject reData(Petition p) {
		return obj("id", p.id, "visitorname", p.visitorname, "title", p.title, "result", p.result, "isxf", p.isxf, "isend", p.isend);
	}

	private static String yes(boolean b) { return b ? "yes" : "no"; }

	private static JsonObject obj(String... keyValues) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < keyValues.length; i += 2) {
			o.addProperty(keyValues[i], keyValues[i + 1]);
		}
		return o;
	}

	private static Map<String, String> map(String... keyValues) {
		Map<String, String> m = new LinkedHashMap<>();
		for (int i = 0; i < keyValues.length; i += 2) {
			m.put(keyValues[i], keyValues[i + 1]);
		}
		return m;
	}

	private static Map<String, String> pick(Map<String, String> f, String... keys) {
		Map<String, String> m = new LinkedHashMap<>();
		for (String k : keys) {
			m.put(k, f.get(k));
		}
		return m;
	}

	/** deterministic content for a served file */
	private static byte[] bytes(String name, int size) {
		byte[] b = new byte[size];
		new Random(name.hashCode()).nextBytes(b);
		return b;
	}

	private static Map<String, String> form(String raw) {
		Map<String, String> m = new LinkedHashMap<>();
		if (raw != null && !raw.isEmpty()) {
			for (String pair : raw.split("&")) {
				String[] kv = pair.split("=", 2);
				m.put(URLDecoder.decode(kv[0], UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
			}
		}
		return m;
	}

	/** multipart/form-data: parts with a filename go to files, the others (UTF-8 text) to fields */
	private static void multipart(byte[] body, String boundary, Map<String, String> fields, Map<String, byte[]> files) {
		byte[] delimiter = ("--" + boundary).getBytes(ISO_8859_1);
		int pos = indexOf(body, delimiter, 0);
		while (pos >= 0 && pos + delimiter.length + 2 <= body.length && body[pos + delimiter.length] != '-') {
			int start = pos + delimiter.length + 2; // after CRLF
			int next = indexOf(body, delimiter, start);
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(ISO_8859_1), start);
			if (next < 0 || headEnd < 0) {
				break;
			}
			String head = new String(body, start, headEnd - start, UTF_8);
			byte[] data = Arrays.copyOfRange(body, headEnd + 4, next - 2);
			String name = attribute(head, "name"), filename = attribute(head, "filename");
			if (filename != null) {
				files.put(name, data);
			} else {
				fields.put(name, new String(data, UTF_8));
			}
			pos = next;
		}
	}

	private static String attribute(String head, String key) {
		Matcher m = Pattern.compile("(?:^|[;\\s])" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer:
		for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) {
				if (a[i + j] != b[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
