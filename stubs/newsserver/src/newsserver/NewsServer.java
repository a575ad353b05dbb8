/*
 * A small working replacement of the news server that the app talks to. The tests and the start
 * run it in-process on this machine's ports 80 (HTTP) and 443 (HTTPS); stubs/newsserver/hosts
 * points the app's host names at 127.0.0.1, and every path answers on any host. It works from its
 * own small data (stubs/newsserver/data, or the folder named by the system property
 * newsserver.data): the config, the ads, the messages, the accounts, and the issues, whose
 * encrypted zips it builds at start. State is kept in memory. It never makes a subscription code
 * by itself: only grantCode, a test's own call, does.
 */
package newsserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class NewsServer {

	private static final String CONFIG_SITE = "http://apps.news-portal.example";
	private static final String PUBLISHER_SITE = "http://apps.publisher.example";
	private static final String ISSUE_SITE = "http://apps.dailynews.example";
	private static final String ACCOUNT_SITE = "http://apps.newsdesk.example";
	private static final String ACCOUNT_SITE_TLS = "https://apps.newsdesk.example";
	private static final String MESSAGE_SITE = "http://api.newsapp.example";
	private static final String ZIP_SALT = "YOUR_ZIP_PASSWORD_SALT";
	private static final String COVER = "cover.png";
	private static final Pattern ZIP = Pattern.compile("/issues/([\\w-]+)\\.zip");
	private static final Pattern COVER_PATH = Pattern.compile("/issues/([\\w-]+)/" + COVER);
	private static final Pattern AD_IMAGE = Pattern.compile("/ads/([\\w-]+\\.png)");

	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static final SecureRandom RANDOM = new SecureRandom();
	private static final Map<String, Account> ACCOUNTS = new LinkedHashMap<>();
	private static final Map<String, String> CODES = new HashMap<>();
	/** The account requests that carry a password or give up a device: taken over https only. */
	private static final Set<String> TLS_ONLY = Set.of("/api/login", "/api/registeration", "/api/change_password",
			"/api/deauthorize_device");
	private static File dataDir;
	private static Data data;
	private static boolean started;

	private NewsServer() {
	}

	/** Loads the data, builds the issue zips and binds ports 80 and 443; later calls do nothing. */
	public static synchronized void start() {
		if (started) {
			return;
		}
		load();
		HttpServer plain = null;
		try {
			SSLContext ssl = sslContext();
			InetAddress loopback = InetAddress.getLoopbackAddress();
			plain = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
			HttpsServer secure = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
			secure.setHttpsConfigurator(new HttpsConfigurator(ssl));
			serve(plain);
			serve(secure);
			started = true;
		} catch (IOException | GeneralSecurityException e) {
			if (plain != null) {
				plain.stop(0);
			}
			throw new IllegalStateException("The news server could not start", e);
		}
	}

	/** Makes a fresh subscription code for a known account, as the SMS would carry it. */
	public static synchronized String grantCode(String email) {
		load();
		if (!ACCOUNTS.containsKey(key(email))) {
			throw new IllegalArgumentException("No account for " + email);
		}
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		CODES.put(key(email), code);
		return code;
	}

	/** The account of that e-mail, or null. */
	public static synchronized Account account(String email) {
		load();
		return ACCOUNTS.get(key(email));
	}

	private static SSLContext sslContext() throws IOException, GeneralSecurityException {
		String path = System.getProperty("newsserver.keystore");
		if (path == null) {
			throw new IOException("The system property newsserver.keystore is not set");
		}
		char[] password = System.getProperty("newsserver.storepass", "").toCharArray();
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(path)) {
			store.load(in, password);
		}
		// The JDK's own TLS by name: a test sandbox may have put another provider first.
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm(), "SunJSSE");
		keys.init(store, password);
		SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
		ssl.init(keys.getKeyManagers(), null, null);
		return ssl;
	}

	private static void serve(HttpServer server) {
		server.createContext("/", NewsServer::handle);
		server.setExecutor(Executors.newCachedThreadPool(task -> {
			Thread thread = new Thread(task, "newsserver");
			thread.setDaemon(true);
			return thread;
		}));
		server.start();
	}

	private static synchronized void load() {
		if (data != null) {
			return;
		}
		dataDir = new File(System.getProperty("newsserver.data", "stubs/newsserver/data"));
		try (Reader in = new InputStreamReader(new FileInputStream(new File(dataDir, "news.json")), UTF_8)) {
			Data loaded = GSON.fromJson(in, Data.class);
			File work = Files.createTempDirectory("newsserver").toFile();
			work.deleteOnExit();
			LocalDate today = LocalDate.now();
			for (Issue issue : loaded.issues) {
				issue.date = today.minusDays(issue.daysAgo);
				issue.zip = buildZip(issue, work);
			}
			for (Account account : loaded.accounts) {
				ACCOUNTS.put(key(account.email), account);
			}
			data = loaded;
		} catch (IOException | ZipException e) {
			throw new IllegalStateException("The news server could not read " + dataDir, e);
		}
	}

	/** newshub_pages.xml and the issue's files at the zip's root, with zip standard encryption. */
	private static byte[] buildZip(Issue issue, File work) throws IOException, ZipException {
		File pages = new File(new File(dataDir, "issues"), issue.issueName);
		File folder = new File(work, issue.issueName);
		folder.mkdir();
		folder.deleteOnExit();
		File cover = new File(pages, COVER);
		ArrayList<File> files = new ArrayList<>();
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<issue>\n");
		xml.append("  <identifier>").append(issue.identifier()).append("</identifier>\n");
		if (cover.isFile()) {
			xml.append("  <coverimage>").append(COVER).append("</coverimage>\n");
		}
		xml.append("  <issue_name>").append(escape(issue.issueName)).append("</issue_name>\n");
		for (Article article : issue.articles) {
			xml.append("  <article>\n    <title>").append(escape(article.title)).append("</title>\n    <page>")
					.append(escape(article.page)).append("</page>\n  </article>\n");
			files.add(new File(pages, article.page));
		}
		xml.append("</issue>\n");
		File xmlFile = new File(folder, "newshub_pages.xml");
		xmlFile.deleteOnExit();
		Files.write(xmlFile.toPath(), xml.toString().getBytes(UTF_8));
		files.add(0, xmlFile);
		if (cover.isFile()) {
			files.add(cover);
		}
		ZipParameters parameters = new ZipParameters();
		parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
		parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
		parameters.setEncryptFiles(true);
		parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
		parameters.setPassword(md5(ZIP_SALT + issue.issueName));
		File zip = new File(folder, issue.issueName + ".zip");
		zip.deleteOnExit();
		new ZipFile(zip).addFiles(files, parameters);
		return Files.readAllBytes(zip.toPath());
	}

	private static void handle(HttpExchange exchange) throws IOException {
		Reply reply;
		try {
			Map<String, String> fields = fields(exchange.getRequestBody().readAllBytes());
			synchronized (NewsServer.class) {
				String path = exchange.getRequestURI().getPath();
				reply = TLS_ONLY.contains(path) && !(exchange instanceof HttpsExchange)
						? Reply.text(403, "This request needs https") : route(path, fields);
			}
		} catch (RuntimeException e) {
			reply = Reply.json(500, map("result", 0, "message", String.valueOf(e)));
		}
		exchange.getResponseHeaders().set("Content-Type", reply.type);
		exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(reply.body);
		}
	}

	private static Reply route(String path, Map<String, String> in) throws IOException {
		switch (path) {
		case "/central":
			return Reply.json(200, config());
		case "/adv/json":
			List<Object> ads = new ArrayList<>();
			for (Ad ad : data.ads) {
				ads.add(map("id", ad.id, "type", ad.type, "large_image", PUBLISHER_SITE + "/ads/" + ad.largeImage));
			}
			return Reply.json(200, ads);
		case "/api/message":
			Message newest = null;
			for (Message message : data.messages) {
				if (newest == null || message.id > newest.id) {
					newest = message;
				}
			}
			return newest == null ? Reply.text(404, "No message") : Reply.json(200, newest);
		case "/api/login":
			return Reply.json(200, login(in));
		case "/api/registeration":
			return Reply.json(200, register(in));
		case "/api/change_password":
			return Reply.json(200, changePassword(in));
		case "/api/forgot_password":
			return Reply.json(200, known(in) ? map("result", 1, "message", "Password reset instructions were sent to "
					+ in.get("e-mail") + ".") : map("result", 0, "message", "No account for this e-mail."));
		case "/api/subscription":
			if (!known(in)) {
				return Reply.json(200, map("result", 2, "message", "No account for this e-mail."));
			}
			ACCOUNTS.get(key(in.get("e-mail"))).phone = in.get("phone_no");
			return Reply.json(200, map("result", 1, "message", "Subscription request received."));
		case "/api/insert_code":
			return Reply.json(200, insertCode(in));
		case "/api/unsubscription":
			if (!known(in)) {
				return Reply.json(200, map("result", 2, "message", "No account for this e-mail."));
			}
			ACCOUNTS.get(key(in.get("e-mail"))).subscribed = false;
			return Reply.json(200, map("result", 1, "message", "Unsubscribed."));
		case "/api/deauthorize_device":
			return Reply.json(200, known(in) ? map("result", 1, "message", "Device deauthorized.")
					: map("result", 2, "message", "No account for this e-mail."));
		default:
			return routeByPattern(path, in);
		}
	}

	private static Reply routeByPattern(String path, Map<String, String> in) throws IOException {
		if (path.startsWith("/api/get_issue_greater_than/")) {
			Integer version = number(path.substring("/api/get_issue_greater_than/".length()));
			if (version == null) {
				return Reply.text(400, "Bad version");
			}
			List<Object> issues = new ArrayList<>();
			for (Issue issue : data.issues) {
				if (issue.idx > version) {
					issues.add(issue.toJson());
				}
			}
			return Reply.json(200, issues);
		}
		if (path.startsWith("/api/check_issue/")) {
			Integer idx = number(path.substring("/api/check_issue/".length()));
			for (Issue issue : data.issues) {
				if (idx != null && issue.idx == idx) {
					return Reply.json(200, map("result", issue.free ? 1 : 0));
				}
			}
			return Reply.text(404, "No such issue");
		}
		Matcher zip = ZIP.matcher(path);
		if (zip.matches()) {
			Issue issue = issueNamed(zip.group(1));
			if (issue == null) {
				return Reply.text(404, "No such issue");
			}
			Account reader = ACCOUNTS.get(key(in.get("e-mail")));
			if (!issue.free && (reader == null || !reader.subscribed)) {
				return Reply.text(403, "A subscription is needed for this issue");
			}
			return new Reply(200, "application/zip", issue.zip);
		}
		Matcher cover = COVER_PATH.matcher(path);
		if (cover.matches()) {
			return image(new File(new File(new File(dataDir, "issues"), cover.group(1)), COVER));
		}
		Matcher ad = AD_IMAGE.matcher(path);
		if (ad.matches()) {
			return image(new File(new File(dataDir, "ads"), ad.group(1)));
		}
		return Reply.text(404, "Not found");
	}

	private static Map<String, Object> config() {
		Map<String, Object> config = map("config_link", CONFIG_SITE + "/central",
				"news_link_android", PUBLISHER_SITE + "/api/get_issue_greater_than/",
				"ads_link", PUBLISHER_SITE + "/adv/json",
				"message_link", MESSAGE_SITE + "/api/message",
				"config_interval", 86400, "message_ping_interval", 60, "message_interval", 60,
				"login_link", ACCOUNT_SITE_TLS + "/api/login",
				"registeration_link", ACCOUNT_SITE_TLS + "/api/registeration",
				"forgot_password_link", ACCOUNT_SITE + "/api/forgot_password",
				"change_password_link", ACCOUNT_SITE_TLS + "/api/change_password",
				"subscription_link", ACCOUNT_SITE + "/api/subscription",
				"insert_code", MESSAGE_SITE + "/api/insert_code",
				"unsubscription_link", MESSAGE_SITE + "/api/unsubscription");
		for (Ad ad : data.ads) {
			if ("issue_listing".equals(ad.type)) {
				config.put("advertisement", PUBLISHER_SITE + "/ads/" + ad.largeImage);
			}
		}
		return config;
	}

	private static Map<String, Object> login(Map<String, String> in) {
		Account account = ACCOUNTS.get(key(in.get("e-mail")));
		String facebookId = in.get("facebook_id");
		boolean ok = account != null && (facebookId != null ? facebookId.equals(account.facebookId)
				: account.password != null && account.password.equals(in.get("password")));
		if (!ok) {
			return map("result", 0, "message", account == null ? "No account for this e-mail."
					: facebookId != null ? "This Facebook account is not linked to this e-mail." : "Wrong password.",
					"subscription_status", 0);
		}
		return map("result", 1, "message", "Login successful.", "e-mail", account.email,
				"subscription_status", account.subscribed ? 1 : 0);
	}

	private static Map<String, Object> register(Map<String, String> in) {
		String email = in.get("e-mail");
		String password = in.get("password");
		if (blank(email) || blank(password)) {
			return map("result", 0, "message", "An e-mail and a password are needed.");
		}
		if (ACCOUNTS.containsKey(key(email))) {
			return map("result", 0, "message", "This e-mail is already registered.");
		}
		Account account = new Account();
		account.email = email.trim();
		account.password = password;
		ACCOUNTS.put(key(email), account);
		return map("result", 1, "message", "Registration successful.", "e-mail", account.email);
	}

	private static Map<String, Object> changePassword(Map<String, String> in) {
		Account account = ACCOUNTS.get(key(in.get("e-mail")));
		if (account == null) {
			return map("result", 0, "message", "No account for this e-mail.");
		}
		if (account.password == null || !account.password.equals(in.get("old_password"))) {
			return map("result", 0, "message", "The old password is wrong.");
		}
		if (blank(in.get("new_password"))) {
			return map("result", 0, "message", "The new password is empty.");
		}
		account.password = in.get("new_password");
		return map("result", 1, "message", "Password changed.");
	}

	private static Map<String, Object> insertCode(Map<String, String> in) {
		String email = in.get("e-mail");
		String code = in.get("code");
		if (blank(email) || blank(code)) {
			return map("result", 3, "message", "An e-mail and a code are needed.");
		}
		Account account = ACCOUNTS.get(key(email));
		if (account == null || !code.trim().equals(CODES.get(key(email)))) {
			return map("result", 2, "message", "Invalid code.");
		}
		CODES.remove(key(email));
		account.subscribed = true;
		return map("result", 1, "message", "Subscription successful.");
	}

	private static boolean known(Map<String, String> in) {
		return ACCOUNTS.containsKey(key(in.get("e-mail")));
	}

	private static Issue issueNamed(String name) {
		for (Issue issue : data.issues) {
			if (issue.issueName.equals(name)) {
				return issue;
			}
		}
		return null;
	}

	private static Reply image(File file) throws IOException {
		return file.isFile() ? new Reply(200, "image/png", Files.readAllBytes(file.toPath()))
				: Reply.text(404, "No such image");
	}

	/** The fields of a JSON object body, or else of a form body. */
	private static Map<String, String> fields(byte[] body) {
		Map<String, String> fields = new HashMap<>();
		String text = new String(body, UTF_8).trim();
		try {
			JsonElement json = new JsonParser().parse(text);
			if (json.isJsonObject()) {
				for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
					if (entry.getValue().isJsonPrimitive()) {
						fields.put(entry.getKey(), entry.getValue().getAsString());
					}
				}
				return fields;
			}
		} catch (RuntimeException notJson) {
			// a form body
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				fields.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
			}
		}
		return fields;
	}

	static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String key(String email) {
		return email == null ? "" : email.trim().toLowerCase(Locale.ROOT);
	}

	private static boolean blank(String text) {
		return text == null || text.trim().isEmpty();
	}

	private static Integer number(String text) {
		try {
			return Integer.valueOf(text);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static Map<String, Object> map(Object... keysAndValues) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	/** An account the server holds; tests read its state here. */
	public static final class Account {
		@SerializedName("e-mail")
		private String email;
		private String password;
		@SerializedName("facebook_id")
		private String facebookId;
		private volatile boolean subscribed;
		private volatile String phone;

		public String getEmail() {
			return email;
		}

		public boolean isSubscribed() {
			return subscribed;
		}

		/** The phone number of the last subscription request, or null. */
		public String getPhone() {
			return phone;
		}
	}

	private static final class Reply {
		final int status;
		final String type;
		final byte[] body;

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		static Reply json(int status, Object value) {
			return new Reply(status, "application/json; charset=UTF-8", GSON.toJson(value).getBytes(UTF_8));
		}

		static Reply text(int status, String text) {
			return new Reply(status, "text/plain; charset=UTF-8", text.getBytes(UTF_8));
		}
	}

	/** The data file, stubs/newsserver/data/news.json. */
	private static final class Data {
		List<Issue> issues;
		List<Ad> ads;
		List<Message> messages;
		List<Account> accounts;
	}

	private static final class Issue {
		@SerializedName("issue_name")
		String issueName;
		int idx;
		@SerializedName("days_ago")
		int daysAgo;
		boolean free;
		List<Article> articles;
		transient LocalDate date;
		transient byte[] zip;

		String identifier() {
			return "issue-" + idx;
		}

		Map<String, Object> toJson() {
			String cover = ISSUE_SITE + "/issues/" + issueName + "/" + COVER;
			return map("identifier", identifier(), "idx", String.valueOf(idx), "issue_name", issueName,
					"date", date.toString(), "week", String.valueOf(date.toEpochDay() / 7), "active", 1,
					"cover", cover, "totalsize", String.valueOf(zip.length),
					"files", ISSUE_SITE + "/issues/" + issueName + ".zip", "version", String.valueOf(idx),
					"weblink", "", "folder", issueName,
					"timetick", date.atStartOfDay(ZoneId.systemDefault()).toEpochSecond(),
					"previewtext", articles.isEmpty() ? "" : articles.get(0).title, "previewimage", cover);
		}
	}

	private static final class Article {
		String title;
		String page;
	}

	private static final class Ad {
		int id;
		String type;
		@SerializedName("large_image")
		String largeImage;
	}

	private static final class Message {
		int id;
		int status;
		String message;
	}
}
