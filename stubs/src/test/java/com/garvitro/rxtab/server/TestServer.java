// Stand-in for RxTab's web server, written from the app's own calls (util/HttpUtils and its callers); used only by the
// tests and the start command. It listens on 127.0.0.1 at a free port and keeps everything in memory: what each user's
// sync uploads, a medicine and company catalogue, signed-up users and chemists (seeded from rxtab-server.json, which
// also holds the specializations and user ids that signedIn hands to the app as a login would).
// Login, licence and activation paths always refuse: it issues no key and no token.
package com.garvitro.rxtab.server;

import com.garvitro.rxtab.R;
import com.garvitro.rxtab.app.RxTabApp;
import com.garvitro.rxtab.model.SpecializationBean;
import com.garvitro.rxtab.model.User;
import com.garvitro.rxtab.util.general.CommonUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;

public class TestServer extends RunListener {
	static final String URL_PROPERTY = "rxtab.server.url";
	static final String REFUSED = "Refused: this server grants no login, licence or activation";

	private final AtomicInteger ids = new AtomicInteger(1000);
	private long clock = System.currentTimeMillis();
	private final Map<String, JSONObject> users = new HashMap<>();
	private final Map<String, JSONObject> chemists = new HashMap<>();
	private final Map<Integer, JSONObject> medicines = new LinkedHashMap<>();
	private final Map<Integer, String> companies = new LinkedHashMap<>();
	/** Per user name: remote id to the uploaded record (plus "_stamp" and "_device"). */
	private final Map<String, Map<Integer, JSONObject>> records = new HashMap<>();
	private final Map<Integer, byte[]> files = new HashMap<>();
	private String base;

	/** Surefire calls this (pom: listener) before any test, so the app reads the URL when it first loads. */
	@Override
	public void testRunStarted(Description description) {
		start();
	}

	/** Starts the server once per JVM and sets -Drxtab.server.url to it. */
	public static synchronized void start() {
		if (System.getProperty(URL_PROPERTY) != null) {
			return;
		}
		try {
			TestServer s = new TestServer();
			s.seed(data());
			HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			http.createContext("/", s::handle);
			http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "rxtab-server");
				t.setDaemon(true);
				return t;
			}));
			http.start();
			s.base = "http://127.0.0.1:" + http.getAddress().getPort() + "/app/";
			System.setProperty(URL_PROPERTY, s.base);
		} catch (Exception e) {
			throw new IllegalStateException("server stand-in", e);
		}
	}

	/**
	 * The start command's first step: the server, and with -Drxtab.session=USER what an online login with Sync Patients
	 * on would leave (the stand-in's own login always refuses).
	 */
	public static void startIfNeeded() {
		start();
		String user = System.getProperty("rxtab.session", "");
		if (!user.isEmpty()) {
			RxTabApp app = (RxTabApp) org.robolectric.RuntimeEnvironment.getApplication();
			app.getSharedPreferences(RxTabApp.PREF_KEY, 0).edit().putBoolean("pref_patient_sync", true).commit();
			signedIn(app, user);
		}
	}

	/**
	 * What UserLoginActivity keeps after a login, through the same calls, from this server's data: session userName
	 * and token, the specializations (with Sync Patients on), "version", the user row with its remote id, "currentUserId".
	 */
	public static void signedIn(RxTabApp app, String userName) {
		app.getSessionHandler().setUserName(userName);
		app.getSessionHandler().setToken("token-" + userName);
		try {
			JSONObject data = data();
			JSONArray spec = data.getJSONArray("specializations");
			for (int i = 0; i < spec.length() && CommonUtils.getBooleanPreference(app, R.string.pref_patient_sync); i++) {
				SpecializationBean spb = new SpecializationBean();
				spb.setRemoteId(spec.getJSONObject(i).getInt("id"));
				spb.setDescription(spec.getJSONObject(i).getString("specialization"));
				app.getDbService(0).insertUpdateSpecialization(spb);
			}
			app.getSessionHandler().putValue("version",
					app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode);
			User u = new User();
			u.setUserName(userName);
			u.setEmailId(userName);
			u.setName("Dr. " + userName.replaceAll("@.*", ""));
			u.setGender("M");
			JSONArray users = data.getJSONArray("users");
			for (int i = 0; i < users.length(); i++) {
				if (users.getJSONObject(i).getString("email").equals(userName)) {
					u.setRemoteId(users.getJSONObject(i).getInt("id"));
				}
			}
			app.getDbService(0).insertUpdateUser(u);
			app.getSessionHandler().putValue("currentUserId", u.getId());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static JSONObject data() throws Exception {
		return new JSONObject(new Scanner(TestServer.class.getResourceAsStream("/rxtab-server.json"), "UTF-8")
				.useDelimiter("\\A").next());
	}

	private void seed(JSONObject data) throws Exception {
		JSONArray a = data.getJSONArray("companies");
		for (int i = 0; i < a.length(); i++) {
			companies.put(a.getJSONObject(i).getInt("id"), a.getJSONObject(i).getString("name"));
		}
		a = data.getJSONArray("medicines");
		for (int i = 0; i < a.length(); i++) {
			medicines.put(a.getJSONObject(i).getInt("id"), a.getJSONObject(i));
		}
		a = data.getJSONArray("chemists");
		for (int i = 0; i < a.length(); i++) {
			chemists.put(a.getJSONObject(i).getString("userName"), a.getJSONObject(i));
		}
		a = data.getJSONArray("users");
		for (int i = 0; i < a.length(); i++) {
			users.put(a.getJSONObject(i).getString("email"), a.getJSONObject(i));
		}
	}

	private void handle(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath().replaceAll("/+", "/").replaceFirst("^/app/", "");
			Map<String, String> q = form(ex.getRequestURI().getRawQuery());
			byte[] body = read(ex.getRequestBody());
			String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			Map<String, String> p = type.startsWith("multipart/") ? new HashMap<>()
					: form(new String(body, StandardCharsets.ISO_8859_1));
			Object reply;
			synchronized (this) {
				reply = answer(path, q, p, type, body);
			}
			byte[] out = reply == null ? new byte[0] : reply instanceof byte[] ? (byte[]) reply
					: reply.toString().getBytes(StandardCharsets.ISO_8859_1);
			ex.sendResponseHeaders(reply == null ? 404 : 200, out.length);
			ex.getResponseBody().write(out);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ex.close();
		}
	}

	private Object answer(String path, Map<String, String> q, Map<String, String> p, String type, byte[] body)
			throws Exception {
		switch (path) {
		case "activation.php":
			return new JSONObject().put("sucess", false).put("msg", REFUSED);
		case "ws/app/regProcess/activation":
		case "ws/app/regProcess/confirmToken":
		case "ws/app/regProcess/resend":
			return fail(REFUSED);
		case "ws/app/regProcess/newreg/save":
			return signUp(p);
		case "ws/app/regProcess/forgotpassword":
			boolean known = users.containsKey(p.get("userName"));
			return new JSONObject().put("success", known).put("reasonCode", known ? "Password sent" : "Unknown e-mail");
		case "ws/app/regProcess/getChemistByName":
			JSONObject c = chemists.get(p.get("uname"));
			return c == null ? fail("No chemist " + p.get("uname")) : ok().put("responseObject", c);
		case "ws/sync/updateEmail":
			return updateEmail(p);
		}
		if (path.startsWith("files/")) {
			return files.get(Integer.valueOf(path.split("/")[1]));
		}
		String user = q.get("userName");
		if (user == null || user.isEmpty() || q.get("token") == null || q.get("token").isEmpty()) {
			return fail("Not signed in");
		}
		Map<Integer, JSONObject> mine = records.computeIfAbsent(user, k -> new LinkedHashMap<>());
		switch (path) {
		case "ws/sync/saveMasterData":
		case "ws/sync/save":
			return ok().put("responseListObject", save(mine, new JSONObject(p.get("data")).getJSONArray("syncList"),
					p.get("deviceId")));
		case "ws/sync/save/attachmentData":
			return attachment(mine, type, body, q.get("deviceId"));
		case "ws/sync/getMasterData":
			return ok().put("responseObject", master(user, mine, Long.parseLong(p.get("updateTime")), p.get("deviceId")));
		case "ws/sync/broadcast/save":
			return ok();
		case "ws/sync/get/medicines":
			JSONArray found = new JSONArray();
			for (JSONObject m : medicines.values()) {
				if (m.getString("name").toLowerCase().contains(p.get("searchStr").toLowerCase())) {
					found.put(medicine(m).put("companyName", companies.getOrDefault(m.optInt("companyNameId"), "")));
				}
			}
			return ok().put("responseListObject", found);
		case "ws/sync/get/companies":
			JSONArray all = new JSONArray();
			for (Map.Entry<Integer, String> e : companies.entrySet()) {
				all.put(new JSONObject().put("id", e.getKey()).put("name", e.getValue()));
			}
			return all;
		}
		return null;
	}

	private JSONObject signUp(Map<String, String> p) throws Exception {
		String email = p.get("email");
		if (p.containsKey("referral")) {
			return new JSONObject().put("success", true).put("reasonCode", "Invitation sent to " + email);
		}
		if (users.containsKey(email)) {
			return new JSONObject().put("success", false).put("message", "User already registered");
		}
		users.put(email, new JSONObject(p));
		return new JSONObject().put("success", true).put("message", "Registered");
	}

	private JSONObject updateEmail(Map<String, String> p) throws Exception {
		JSONObject u = users.get(p.get("userName"));
		String email = p.get("email");
		if (u == null || p.get("token") == null || p.get("token").isEmpty()) {
			return new JSONObject().put("success", false).put("message", "Unknown user");
		}
		if (!email.equals(p.get("userName")) && users.containsKey(email)) {
			return new JSONObject().put("success", false).put("message", "Email already registered");
		}
		users.remove(p.get("userName"));
		users.put(email, u.put("email", email).put("name", p.get("partyName")).put("verify", "true".equals(p.get("verify"))));
		return new JSONObject().put("success", true).put("message", "Profile updated");
	}

	/** Upserts each uploaded item by its remote id (a new one when 0) and answers with the ids. */
	private JSONArray save(Map<Integer, JSONObject> mine, JSONArray list, String device) throws Exception {
		JSONArray out = new JSONArray();
		for (int i = 0; i < list.length(); i++) {
			JSONObject o = list.getJSONObject(i);
			int id = o.optInt("id") > 0 ? o.optInt("id") : ids.incrementAndGet();
			o.put("id", id).put("_stamp", ++clock).put("_device", String.valueOf(device));
			JSONArray notes = o.optJSONArray("prescNotes");
			for (int j = 0; notes != null && j < notes.length(); j++) {
				notes.getJSONObject(j).put("id", ids.incrementAndGet());
			}
			mine.put(id, o);
			if (o.getString("type").equals("Medicine")) {
				medicines.put(id, o);
			} else if (o.getString("type").equals("Company")) {
				companies.put(id, o.getString("name"));
			}
			out.put(new JSONObject().put("type", o.getString("type")).put("localId", o.opt("localId"))
					.put("success", true).put("remoteId", id));
		}
		return out;
	}

	private JSONObject attachment(Map<Integer, JSONObject> mine, String type, byte[] body, String device)
			throws Exception {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		String boundary = "--" + type.replaceAll(".*boundary=", "");
		JSONObject doc = new JSONObject().put("type", "Documents");
		byte[] file = null;
		for (String part : text.split(boundary)) {
			int split = part.indexOf("\r\n\r\n");
			if (split < 0 || !part.contains("name=\"")) {
				continue;
			}
			String name = part.replaceAll("(?s).*?name=\"([^\"]*)\".*", "$1");
			String value = part.substring(split + 4, part.length() - 2);
			if (name.equals("userfile")) {
				file = value.getBytes(StandardCharsets.ISO_8859_1);
				doc.put("fileName", part.replaceAll("(?s).*?filename=\"([^\"]*)\".*", "$1"));
			} else {
				doc.put(name, value);
			}
		}
		int id = ids.incrementAndGet();
		files.put(id, file);
		mine.put(id, doc.put("id", id).put("_stamp", ++clock).put("_device", String.valueOf(device)));
		return ok().put("responseListObject", new JSONArray().put(new JSONObject().put("type", "Documents")
				.put("localId", doc.opt("localId")).put("success", true).put("remoteId", id)));
	}

	/** What the user holds that changed after updateTime and came from another device, as the download reads it. */
	private JSONObject master(String user, Map<Integer, JSONObject> mine, long since, String device) throws Exception {
		JSONObject out = new JSONObject().put("mcr", false).put("userId", Math.abs(user.hashCode() % 100000))
				.put("validTill", "").put("verified", users.containsKey(user) && users.get(user).optBoolean("verify"))
				.put("updateTime", clock);
		for (JSONObject r : mine.values()) {
			if (r.getLong("_stamp") > since && !r.getString("_device").equals(device)) {
				down(out, r, mine);
			}
		}
		return out;
	}

	private void down(JSONObject out, JSONObject r, Map<Integer, JSONObject> mine) throws Exception {
		int id = r.getInt("id");
		switch (r.getString("type").toLowerCase()) {
		case "patient":
			add(out, "patients", pick(r, "id", "name", "mobile1", "email1", "address1", "gender", "uid", "bgName")
					.put("birthDay", r.optInt("birthDay")).put("birthMonth", r.optInt("birthMonth"))
					.put("birthYear", r.optInt("birthYear")).put("followup", ms(r.optString("followup"), "yyyy-MM-dd")));
			break;
		case "company":
			add(out, "company", new JSONObject().put("id", id).put("value", r.getString("name")));
			break;
		case "medicine":
			add(out, "medicines", medicine(r).put("companyName", companies.getOrDefault(r.optInt("companyNameId"), ""))
					.put("genericId", 0).put("active", r.optBoolean("active", true)));
			break;
		case "service":
			add(out, "serviceData", pick(r, "id", "name").put("primary", r.optBoolean("primary")));
			break;
		case "contact":
			add(out, "contacts", pick(r, "id", "name", "address", "contact"));
			break;
		case "accounts":
			add(out, "accounts", pick(r, "id", "name").put("address", r.optString("address1")).put("accountTypeId", 3));
			break;
		case "rxfiller":
			add(out, "rxFiller", pick(r, "id", "rxtype", "subType", "label", "localLabel", "baseDuration")
					.put("qty", r.optDouble("qty", 0)));
			break;
		case "notetemplate":
			add(out, "rxItemTemplate", pick(r, "id", "noteTypeId", "template"));
			break;
		case "visithoursmaster":
			add(out, "visitHours", pick(r, "id", "title", "fromTime", "toTime", "day").put("duration", r.optInt("duration"))
					.put("active", r.optBoolean("active", true)).put("doctorId", r.opt("doctorId"))
					.put("clinicId", r.opt("clinicId")));
			break;
		case "nonavailability":
			add(out, "nonAvailability", pick(r, "id", "reason").put("doctorId", r.optInt("doctorId"))
					.put("fromDate", ms(r.optString("fromDate"), "yyyy-MM-dd"))
					.put("toDate", ms(r.optString("toDate"), "yyyy-MM-dd")));
			break;
		case "patientappointment":
			add(out, "patientAppointment", pick(r, "id", "fromTime").put("visitHoursId", r.optInt("visitHoursId"))
					.put("appointmentDate", ms(r.optString("appointmentDate"), "yyyy-MM-dd"))
					.put("patientId", r.optInt("patientId")).put("patientShow", r.optBoolean("patientShow"))
					.put("active", r.optBoolean("active", true)));
			break;
		case "prescription":
			add(out, "prescriptions", prescription(r));
			break;
		case "documents":
			add(out, "documents", new JSONObject().put("id", id).put("parentId", r.optInt("patientId"))
					.put("fileStoragePath", base + "files/" + id + "/" + r.optString("fileName"))
					.put("currentDate", ms(r.optString("currentDate"), "yyyyMMdd")));
			break;
		case "rxtemplate":
			JSONObject t = pick(r, "id", "name").put("tag", new JSONArray(java.util.Arrays.asList(r.optString("tagStr")
					.split(",")))).put("medicineTemplate", new JSONArray());
			JSONArray meds = r.optJSONArray("medicineTemplate");
			for (int i = 0; meds != null && i < meds.length(); i++) {
				JSONObject m = meds.getJSONObject(i);
				JSONObject known = medicines.get(m.optInt("medicineId"));
				t.getJSONArray("medicineTemplate").put(pick(m, "medicineId", "frequency", "remark", "duration",
						"durationType", "other").put("templateId", id).put("medicineTypeId", 0)
						.put("medicineType", m.optString("medicineTypeName"))
						.put("medicineName", known == null ? "" : known.optString("name")));
			}
			add(out, "rxTemplate", t);
			break;
		case "treatmentplan":
			JSONObject plan = pick(r, "id", "name", "tag").put("planService", new JSONArray())
					.put("prescribedMedicines", new JSONArray()).put("patientNotes", new JSONArray());
			for (String part : new String[] { "planService", "prescribedMedicines", "patientNotes" }) {
				JSONArray items = r.optJSONArray(part);
				for (int i = 0; items != null && i < items.length(); i++) {
					JSONObject m = items.getJSONObject(i);
					plan.getJSONArray(part).put(pick(m, "serviceId", "serviceName", "codeTypeId", "notes", "dose",
							"durationType", "freq", "remark", "instruction").put("value", m.optInt("value"))
							.put("duration", m.optInt("duration")).put("medicineId", m.optInt("medicineId")));
				}
			}
			add(out, "treatmentPlan", plan);
			break;
		default:
			// the profile and specializations are kept but not handed back: the download has no place for them
		}
	}

	private JSONObject prescription(JSONObject r) throws Exception {
		JSONObject p = pick(r, "id", "patientId").put("visitDate", ms(r.optString("visitDate"), "yyyy-MM-dd"))
				.put("visitTime", r.optString("visitTime", "0")).put("prescMedicines", new JSONArray())
				.put("prescNotes", new JSONArray());
		JSONArray meds = r.optJSONArray("prescMedicines");
		for (int i = 0; meds != null && i < meds.length(); i++) {
			JSONObject m = meds.getJSONObject(i);
			p.getJSONArray("prescMedicines").put(pick(m, "prescId", "medicineId", "dose", "frequency", "remark",
					"durationType", "instruction").put("qty", m.opt("qty")).put("duration", num(m.optString("duration"))));
		}
		JSONArray notes = r.optJSONArray("prescNotes");
		for (int i = 0; notes != null && i < notes.length(); i++) {
			JSONObject n = notes.getJSONObject(i);
			p.getJSONArray("prescNotes").put(pick(n, "id", "typeId", "note", "value1", "value2", "value3", "value4")
					.put("visitDate", ms(n.optString("visitDate"), "yyyy-MM-dd")));
		}
		JSONObject ref = r.optJSONObject("prescRef");
		if (ref != null) {
			p.put("prescRef", pick(ref, "refName", "refFrom", "refTo", "referralDetail").put("fees", ref.optInt("fees"))
					.put("refToId", ref.optInt("refToId")).put("refFromId", ref.optInt("refFromId"))
					.put("positive", ref.optBoolean("positive")).put("accountId", ref.optInt("accountId"))
					.put("due", ref.optInt("due")).put("refDate", ms(ref.optString("refDate"), "yyyy-MM-dd"))
					.put("breakup", ref.optJSONArray("breakup") != null ? ref.getJSONArray("breakup") : new JSONArray()));
		}
		return p;
	}

	private static JSONObject medicine(JSONObject m) throws Exception {
		return pick(m, "id", "name", "companyNameId", "medicineTypeName").put("packSize", m.optInt("packSize"))
				.put("netRate", m.optDouble("netRate", 0));
	}

	/** The given keys, a missing one as "". */
	private static JSONObject pick(JSONObject src, String... keys) throws Exception {
		JSONObject o = new JSONObject();
		for (String k : keys) {
			o.put(k, src.isNull(k) ? "" : src.get(k));
		}
		return o;
	}

	private static void add(JSONObject out, String section, JSONObject item) throws Exception {
		if (out.isNull(section)) {
			out.put(section, new JSONArray());
		}
		out.getJSONArray(section).put(item);
	}

	/** A date as the app uploads it, as epoch ms the way it downloads; null when absent. */
	private static Object ms(String date, String pattern) throws Exception {
		return date.isEmpty() ? JSONObject.NULL : new SimpleDateFormat(pattern).parse(date).getTime();
	}

	private static int num(String s) {
		return s.matches("-?\\d+") ? Integer.parseInt(s) : 0;
	}

	private static JSONObject ok() throws Exception {
		return new JSONObject().put("status", "success");
	}

	private static JSONObject fail(String reason) throws Exception {
		return new JSONObject().put("status", "fail").put("reasonCode", reason);
	}

	private static Map<String, String> form(String s) throws Exception {
		Map<String, String> m = new HashMap<>();
		for (String kv : s == null || s.isEmpty() ? new String[0] : s.split("&")) {
			int eq = kv.indexOf('=');
			m.put(URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), "ISO-8859-1"),
					eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), "ISO-8859-1"));
		}
		return m;
	}

	private static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
