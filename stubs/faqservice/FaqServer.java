/*
 * Stand-in for the app's FAQ web service, which cannot be reached from here: a small HTTP server on
 * 127.0.0.1 that keeps the FAQs in memory, loaded at start from faqs.json beside this file.
 *   GET  /api/faq?...&lastID=N             the answered FAQs whose FAQID is above N, newest first
 *   GET  /api/faq?...&startID=S&endID=E    the answered FAQs with S < FAQID < E, newest first
 *   POST /api/FAQ/AddFAQ                   stores the question unanswered; replies its FAQID or a code
 *   POST /stub/answer?id=N                 answers stored question N with the request body
 * The licence fields are not ruled on. Start it alone with
 *   mvn -q compile exec:java -Dexec.mainClass=faqservice.FaqServer -Dexec.args=PORT
 */
package faqservice;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FaqServer {

	/** Longest question, in characters, that AddFAQ takes; a longer one gets q42. */
	public static final int QUESTION_LIMIT = 1000;

	/** One FAQ, under the JSON names that the app's model.FAQ reads. */
	static class Faq {
		int FAQID;
		String Code;
		int GroupID;
		String Culture;
		String CreationTime;
		String Question;
		String Answer;
	}

	/** The body of the last AddFAQ post, for tests to read; null before any. */
	public volatile String lastPost;

	private final Gson gson = new Gson();
	private final List<Faq> faqs;
	private final HttpServer server;

	public FaqServer(int port) throws IOException {
		try (InputStream data = FaqServer.class.getResourceAsStream("faqs.json")) {
			faqs = gson.fromJson(new InputStreamReader(data, StandardCharsets.UTF_8),
					new TypeToken<List<Faq>>() {
					}.getType());
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/api/faq", exchange -> reply(exchange, getFaqs(query(exchange))));
		server.createContext("/api/FAQ/AddFAQ",
				exchange -> reply(exchange, gson.toJson(addFaq(body(exchange)))));
		server.createContext("/stub/answer", exchange -> {
			answer(Integer.parseInt(query(exchange).get("id")), body(exchange));
			reply(exchange, "");
		});
		server.start();
	}

	/** The address to give the app's lannovik.faq.server setting. */
	public String address() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** Gives a stored question its answer, after which the GETs serve it. */
	public synchronized void answer(int faqId, String answer) {
		for (Faq faq : faqs) {
			if (faq.FAQID == faqId) {
				faq.Answer = answer;
			}
		}
	}

	synchronized String getFaqs(Map<String, String> query) {
		long above;
		long below = Long.MAX_VALUE;
		if (query.containsKey("lastID")) {
			above = Long.parseLong(query.get("lastID"));
		} else {
			above = Long.parseLong(query.get("startID"));
			below = Long.parseLong(query.get("endID"));
		}
		List<Faq> found = new ArrayList<>();
		for (Faq faq : faqs) {
			if (faq.Answer != null && faq.FAQID > above && faq.FAQID < below) {
				found.add(faq);
			}
		}
		found.sort((a, b) -> b.FAQID - a.FAQID);
		return gson.toJson(found);
	}

	synchronized String addFaq(String body) {
		lastPost = body;
		JsonObject request;
		try {
			request = JsonParser.parseString(body).getAsJsonObject();
		} catch (RuntimeException e) {
			return "q90";
		}
		String email = field(request, "Email");
		String old = field(request, "Old");
		String gender = field(request, "Gender");
		if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			return "q20";
		}
		if (!old.matches("[0-9]{1,3}")) {
			return "q30";
		}
		if (!gender.equals("m") && !gender.equals("w")) {
			return "q50";
		}
		if (!field(request, "SiteID").matches("[0-9]+")) {
			return "q60";
		}
		if (field(request, "Culture").isEmpty()) {
			return "q70";
		}
		if (!field(request, "GroupID").matches("[0-9]+")) {
			return "q80";
		}
		String question;
		try {
			question = new String(Base64.getMimeDecoder().decode(field(request, "Question")),
					StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return "q90";
		}
		if (question.trim().isEmpty()) {
			return "q40";
		}
		if (question.length() > QUESTION_LIMIT) {
			return "q42";
		}
		Faq faq = new Faq();
		for (Faq stored : faqs) {
			faq.FAQID = Math.max(faq.FAQID, stored.FAQID + 1);
		}
		faq.Code = Integer.toString(faq.FAQID);
		faq.GroupID = Integer.parseInt(field(request, "GroupID"));
		faq.Culture = field(request, "Culture");
		faq.CreationTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date());
		faq.Question = question;
		faqs.add(faq);
		return faq.Code;
	}

	private static String field(JsonObject request, String name) {
		JsonElement value = request.get(name);
		return value == null || value.isJsonNull() ? "" : value.getAsString();
	}

	private static Map<String, String> query(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return query;
	}

	private static String body(HttpExchange exchange) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		exchange.getRequestBody().transferTo(out);
		return out.toString(StandardCharsets.UTF_8);
	}

	private static void reply(HttpExchange exchange, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	public static void main(String[] args) throws IOException {
		FaqServer server = new FaqServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("FAQ stand-in serving at " + server.address());
	}
}
