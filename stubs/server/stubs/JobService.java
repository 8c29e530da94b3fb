/*
 * Replacement of the app's job service, which can't be had here. A small HTTP server on this
 * machine serving every service URL in res/values/strings.xml, answering from the data file
 * stubs/jobservice.xml: jobs, towns, advice, accounts. Run alone with
 * `java stubs.JobService [port] [data file]`; tests and the start command start it in-process.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class JobService {
	public static final int PORT = 8765;

	private final String base;
	private final Map<String, List<Map<String, String>>> data = new HashMap<>();
	/** Searches uploaded per notify id, and the job ids already reported per notify id and search. */
	private final Map<String, List<Map<String, String>>> uploads = new ConcurrentHashMap<>();
	private final Map<String, Set<String>> reported = new ConcurrentHashMap<>();
	/** Applications received, as "userid jobref", and every request's path and query. */
	public final List<String> applications = new ArrayList<>();
	public final List<String> requests = new ArrayList<>();

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
		start(port, new File(args.length > 1 ? args[1] : "stubs/jobservice.xml"));
		System.out.println("Job service on http://localhost:" + port + "/");
	}

	public static JobService start(int port, File dataFile) throws Exception {
		JobService service = new JobService(port, dataFile);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			try {
				service.handle(exchange);
			} catch (Exception e) {
				e.printStackTrace();
				service.send(exchange, 500, "text/plain", e.toString());
			}
		});
		server.start();
		return service;
	}

	JobService(int port, File dataFile) throws Exception {
		base = "http://localhost:" + port;
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(dataFile).getDocumentElement();
		NodeList nodes = root.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			if (nodes.item(i) instanceof Element) {
				Element e = (Element) nodes.item(i);
				Map<String, String> row = new LinkedHashMap<>();
				for (int a = 0; a < e.getAttributes().getLength(); a++) {
					row.put(e.getAttributes().item(a).getNodeName(), e.getAttributes().item(a).getNodeValue());
				}
				row.put("text", e.getTextContent().trim());
				data.computeIfAbsent(e.getTagName(), k -> new ArrayList<>()).add(row);
			}
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		synchronized (requests) {
			requests.add(exchange.getRequestURI().toString());
		}
		Map<String, String> q = parseQuery(exchange.getRequestURI().getRawQuery());
		if (exchange.getRequestMethod().equals("POST")) {
			q.putAll(parseQuery(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		}
		switch (path) {
		case "/jobs/search":
			sendXml(exchange, "LocationSummary".equals(q.get("navigatefields")) ? summarize(q) : search(q));
			break;
		case "/jobs/details":
			sendXml(exchange, details(q.get("id")));
			break;
		case "/jobs/view":
			sendHtml(exchange, jobPage(q));
			break;
		case "/locations/nearest":
			sendXml(exchange, nearestTown(Double.parseDouble(q.get("lat")), Double.parseDouble(q.get("long"))));
			break;
		case "/locations/match":
			sendXml(exchange, matchTowns(q.getOrDefault("location", "")));
			break;
		case "/browse/categories":
			sendXml(exchange, distinct("cat", rows("job"), j -> attrs("name", j.get("category"))));
			break;
		case "/browse/structured":
			sendXml(exchange, distinct("loc", rows("town"), t -> attrs("country", t.get("country"), "region", t.get("region"))));
			break;
		case "/browse/locations":
			String parent = q.getOrDefault("parentvalue", "");
			sendXml(exchange, distinct("loc", rows("town").stream().filter(t -> t.get("region").equalsIgnoreCase(parent))
					.collect(Collectors.toList()), t -> attrs("name", t.get("name"))));
			break;
		case "/advice/feed":
			send(exchange, 200, "text/xml; charset=utf-8", adviceFeed());
			break;
		case "/advice/feed.xsl":
			send(exchange, 200, "text/xsl", "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
					+ "<xsl:output method=\"html\"/><xsl:template match=\"/\"><html><body><xsl:for-each select=\"rss/channel/item\">"
					+ "<h2><xsl:value-of select=\"title\"/></h2><p><xsl:value-of select=\"author\"/>, <xsl:value-of select=\"pubDate\"/></p>"
					+ "<xsl:value-of select=\"description\" disable-output-escaping=\"yes\"/></xsl:for-each></body></html>"
					+ "</xsl:template></xsl:stylesheet>");
			break;
		case "/advice/categories":
			StringBuilder cats = new StringBuilder();
			for (Map<String, String> c : rows("advicecategory")) {
				cats.append(element("cat", attrs("name", c.get("name"), "url", base + "/advice/page?cat=" + c.get("id"))));
			}
			sendXml(exchange, cats.toString());
			break;
		case "/advice/page":
			sendHtml(exchange, advicePage(q));
			break;
		case "/messages":
			send(exchange, 200, "text/plain", "Welcome to version " + q.get("v") + " (" + q.get("source") + "). There are "
					+ rows("job").size() + " oil and gas jobs on the board today.");
			break;
		case "/notify/upload":
			uploadSearches(q);
			send(exchange, 200, "text/plain", "OK");
			break;
		case "/notify/check":
			send(exchange, 200, "text/plain", checkNotifications(q.get("notifyid")));
			break;
		case "/account/login":
			send(exchange, 200, "text/plain", login(q.get("username"), q.get("password")));
			break;
		case "/account/apply":
			send(exchange, 200, "text/plain", apply(q.get("userid"), q.get("jobref")));
			break;
		default:
			send(exchange, 404, "text/plain", "Not found: " + path);
		}
	}

	// ---- Searching

	/**
	 * The jobs matching a search's words, category, place, salary and contract, in the order asked for. With a
	 * radius above 0 and a point (lat/long, else the town whose id is locationid), the place is that many
	 * miles around the point in place of the name match. With sort=Distance and a point, the nearest towns' jobs
	 * come first, ties in relevance order.
	 */
	List<Map<String, String>> matchingJobs(Map<String, String> q, String place) {
		String[] words = q.getOrDefault("searchtext", "").toLowerCase(Locale.ROOT).trim().split("\\s+");
		long min = parseLong(q.get("minsalary"));
		long max = parseLong(q.get("maxsalary"));
		long contract = parseLong(q.get("contract"));
		String category = q.getOrDefault("category", "");
		long radius = parseLong(q.get("radius"));
		double[] point = {Double.parseDouble(q.getOrDefault("lat", "0")), Double.parseDouble(q.getOrDefault("long", "0"))};
		if (point[0] == 0 && point[1] == 0) {
			Map<String, String> town = rows("town").stream().filter(t -> t.get("id").equals(q.get("locationid"))).findFirst().orElse(null);
			point = town == null ? null : new double[] {Double.parseDouble(town.get("lat")), Double.parseDouble(town.get("long"))};
		}
		boolean near = radius > 0 && point != null;
		List<Map<String, String>> jobs = new ArrayList<>();
		for (Map<String, String> job : rows("job")) {
			String text = (job.get("title") + " " + job.get("summary") + " " + job.get("category")).toLowerCase(Locale.ROOT);
			boolean matches = true;
			for (String word : words) {
				matches &= text.contains(word);
			}
			long yearly = yearlySalary(job);
			matches &= (near ? miles(point, town(job)) <= radius : inPlace(town(job), place)) && (category.isEmpty() || category.equalsIgnoreCase(job.get("category")))
					&& (min == 0 || yearly >= min) && (max == 0 || yearly <= max)
					&& (contract == 0 || contract == Long.parseLong(job.get("contract")));
			if (matches) {
				jobs.add(job);
			}
		}
		if ("Date".equals(q.get("sort"))) {
			jobs.sort(Comparator.comparing((Map<String, String> j) -> j.get("date")).reversed());
		} else {
			jobs.sort(Comparator.comparingInt((Map<String, String> j) -> -relevance(j, words)).thenComparing(j -> j.get("id")));
		}
		if ("Distance".equals(q.get("sort")) && point != null) {
			double[] from = point;
			jobs.sort(Comparator.comparingDouble(j -> miles(from, town(j))));
		}
		return jobs;
	}

	private String search(Map<String, String> q) {
		List<Map<String, String>> jobs = matchingJobs(q, q.get("lhcountry"));
		int size = q.containsKey("maxresults") ? Integer.parseInt(q.get("maxresults")) : jobs.size();
		int from = Math.min(jobs.size(), size * (int) parseLong(q.get("page")));
		StringBuilder xml = new StringBuilder();
		for (Map<String, String> job : jobs.subList(from, Math.min(jobs.size(), from + size))) {
			xml.append(element("job", attrs("id", job.get("id"), "link", base + "/jobs/view?id=" + job.get("id") + "&source=iphone",
					"title", job.get("title"), "location", townName(town(job)), "salary", salaryText(job),
					"summary", job.get("summary"), "importdate", job.get("date"))));
		}
		return xml.toString();
	}

	/** One summary per town among the matching jobs: name|id|county|region|country|count|long|lat. */
	private String summarize(Map<String, String> q) {
		Map<Map<String, String>, Integer> counts = new LinkedHashMap<>();
		for (Map<String, String> job : matchingJobs(q, q.containsKey("parent") ? q.get("parent") : q.get("location"))) {
			counts.merge(town(job), 1, Integer::sum);
		}
		StringBuilder xml = new StringBuilder();
		counts.forEach((t, n) -> xml.append(element("fieldsummary", attrs("name", "LocationSummary", "frequency", n.toString(),
				"value", String.join("|", t.get("name"), t.get("id"), t.get("county"), t.get("region"), t.get("country"),
						n.toString(), t.get("long"), t.get("lat"))))));
		return xml.toString();
	}

	private String details(String id) {
		Map<String, String> job = job(id);
		if (job == null) {
			return "";
		}
		Map<String, String> t = town(job);
		String desc = "<p>" + job.get("text") + "</p><p>Category: " + job.get("category") + ". Salary: " + salaryText(job)
				+ ". Contact: " + job.get("email") + ".</p>";
		return element("job", attrs("desc", desc, "jobid", job.get("ref"), "email", job.get("email"), "phone", job.get("phone"),
				"contract", job.get("contract"), "long", t.get("long"), "lat", t.get("lat")));
	}

	private String jobPage(Map<String, String> q) {
		Map<String, String> job = job(q.get("id"));
		if (job == null) {
			return "<h1>This job is no longer open</h1>";
		}
		return "<h1>" + escape(job.get("title")) + "</h1><p>" + escape(townName(town(job))) + ", " + escape(salaryText(job)) + "</p>"
				+ (q.containsKey("apply") ? "<p>Finish your application for " + escape(job.get("ref")) + " on this page.</p>" : "")
				+ "<p>" + job.get("text") + "</p>";
	}

	// ---- Towns

	private String nearestTown(double lat, double lng) {
		Map<String, String> nearest = null;
		double best = Double.MAX_VALUE;
		for (Map<String, String> t : rows("town")) {
			double dLat = Double.parseDouble(t.get("lat")) - lat;
			double dLong = (Double.parseDouble(t.get("long")) - lng) * Math.cos(Math.toRadians(lat));
			if (dLat * dLat + dLong * dLong < best) {
				best = dLat * dLat + dLong * dLong;
				nearest = t;
			}
		}
		return nearest == null ? "" : element("loc", attrs("id", nearest.get("id"), "name", nearest.get("name")));
	}

	/** Towns whose name holds the text; an exact name (any case) comes first, marked x=true. */
	private String matchTowns(String text) {
		StringBuilder exact = new StringBuilder();
		StringBuilder others = new StringBuilder();
		String lower = text.trim().toLowerCase(Locale.ROOT);
		for (Map<String, String> t : rows("town")) {
			String name = t.get("name").toLowerCase(Locale.ROOT);
			if (!lower.isEmpty() && name.contains(lower)) {
				boolean isExact = name.equals(lower);
				(isExact ? exact : others).append(element("loc", attrs("id", t.get("id"), "n", t.get("name"),
						"x", String.valueOf(isExact), "c", t.get("county"))));
			}
		}
		return exact.append(others).toString();
	}

	// ---- Advice

	private String adviceFeed() {
		// The stylesheet lets a browser or web view show the feed as a page.
		StringBuilder rss = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><?xml-stylesheet type=\"text/xsl\" href=\"/advice/feed.xsl\"?><rss version=\"2.0\"><channel><title>Oil and gas career advice</title>");
		for (Map<String, String> a : rows("article")) {
			rss.append("<item><title>").append(escape(a.get("title"))).append("</title><link>")
					.append(escape(base + "/advice/page?id=" + a.get("id"))).append("</link><description>")
					.append(escape("<p>" + a.get("text") + "</p>")).append("</description><author>").append(escape(a.get("author")))
					.append("</author><pubDate>").append(a.get("date")).append("</pubDate><guid>").append(a.get("id"))
					.append("</guid></item>");
		}
		return rss.append("</channel></rss>").toString();
	}

	/** An article (id), or a category's page listing its articles (cat). */
	private String advicePage(Map<String, String> q) {
		StringBuilder html = new StringBuilder();
		for (Map<String, String> c : rows("advicecategory")) {
			if (c.get("id").equals(q.get("cat"))) {
				html.append("<h1>").append(escape(c.get("name"))).append("</h1>");
			}
		}
		for (Map<String, String> a : rows("article")) {
			if (a.get("id").equals(q.get("id")) || a.get("category").equals(q.get("cat"))) {
				html.append("<h2>").append(escape(a.get("title"))).append("</h2><p>").append(a.get("text")).append("</p>");
			}
		}
		return html.length() == 0 ? "<h1>No such advice</h1>" : html.toString();
	}

	// ---- New-job alerts

	private void uploadSearches(Map<String, String> q) {
		List<Map<String, String>> searches = new ArrayList<>();
		q.forEach((key, value) -> {
			if (key.startsWith("search_")) {
				searches.add(parseQuery(value));
			}
		});
		uploads.put(q.get("notifyid"), searches);
	}

	/** Ids of the searches that match jobs not yet reported for them, comma-separated. */
	private String checkNotifications(String notifyId) {
		List<String> ids = new ArrayList<>();
		for (Map<String, String> search : uploads.getOrDefault(notifyId, List.of())) {
			Set<String> seen = reported.computeIfAbsent(notifyId + "/" + search.get("id"), k -> ConcurrentHashMap.newKeySet());
			boolean found = false;
			for (Map<String, String> job : matchingJobs(search, search.get("lhcountry"))) {
				found |= seen.add(job.get("id"));
			}
			if (found) {
				ids.add(search.get("id"));
			}
		}
		return String.join(",", ids);
	}

	// ---- Accounts

	private String login(String username, String password) {
		for (Map<String, String> a : rows("account")) {
			if (a.get("username").equalsIgnoreCase(String.valueOf(username)) && a.get("password").equals(password)) {
				return "result=ok\nuserid=" + a.get("userid") + "\nmessage=Welcome back, " + a.get("name") + "\n";
			}
		}
		return "result=error\nmessage=Wrong user name or password\n";
	}

	private String apply(String userId, String jobRef) {
		if (rows("account").stream().noneMatch(a -> a.get("userid").equals(userId))) {
			return "result=error\nmessage=Please log in again before applying\n";
		}
		Map<String, String> job = rows("job").stream().filter(j -> j.get("ref").equals(jobRef)).findFirst().orElse(null);
		if (job == null) {
			return "result=error\nmessage=This job is no longer open\n";
		}
		synchronized (applications) {
			applications.add(userId + " " + jobRef);
		}
		if ("true".equals(job.get("web"))) {
			return "result=ok\nurl=" + base + "/jobs/view?id=" + job.get("id") + "&apply=1\nmessage=The employer takes applications for "
					+ job.get("title") + " on its own site. Finish your application there.\n";
		}
		return "result=ok\nmessage=Your application for " + job.get("title") + " has been sent to " + job.get("email") + "\n";
	}

	// ---- Helpers

	private List<Map<String, String>> rows(String kind) {
		return data.getOrDefault(kind, List.of());
	}

	private Map<String, String> job(String id) {
		return rows("job").stream().filter(j -> j.get("id").equals(id)).findFirst().orElse(null);
	}

	private Map<String, String> town(Map<String, String> job) {
		return rows("town").stream().filter(t -> t.get("id").equals(job.get("town"))).findFirst().orElseThrow();
	}

	private static String townName(Map<String, String> t) {
		return t.get("name") + ", " + t.get("county");
	}

	/** Empty matches everywhere; otherwise each comma-separated part names the town, county, region or country. */
	private static boolean inPlace(Map<String, String> t, String place) {
		if (place == null || place.trim().isEmpty()) {
			return true;
		}
		for (String part : place.split(",")) {
			String p = part.trim();
			if (!(p.equalsIgnoreCase(t.get("name")) || p.equalsIgnoreCase(t.get("county")) || p.equalsIgnoreCase(t.get("region"))
					|| p.equalsIgnoreCase(t.get("country")))) {
				return false;
			}
		}
		return true;
	}

	/** Great-circle distance in miles from a point (lat, long) to a town. */
	private static double miles(double[] point, Map<String, String> t) {
		double lat1 = Math.toRadians(point[0]);
		double lat2 = Math.toRadians(Double.parseDouble(t.get("lat")));
		double dLong = Math.toRadians(Double.parseDouble(t.get("long")) - point[1]);
		double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLong / 2), 2);
		return 2 * 3958.8 * Math.asin(Math.sqrt(h));
	}

	private static long yearlySalary(Map<String, String> job) {
		long salary = Long.parseLong(job.get("salary"));
		return job.get("contract").equals("3") ? salary * 365 : salary;
	}

	private String salaryText(Map<String, String> job) {
		String currency = town(job).get("country").equals("United Kingdom") ? "£" : "€";
		return currency + String.format(Locale.UK, "%,d", Long.parseLong(job.get("salary")))
				+ (job.get("contract").equals("3") ? " per day" : " per annum");
	}

	private static int relevance(Map<String, String> job, String[] words) {
		int score = 0;
		for (String word : words) {
			if (!word.isEmpty()) {
				score += (job.get("title").toLowerCase(Locale.ROOT).contains(word) ? 2 : 0)
						+ (job.get("summary").toLowerCase(Locale.ROOT).contains(word) ? 1 : 0);
			}
		}
		return score;
	}

	private static String distinct(String tag, List<Map<String, String>> rows, Function<Map<String, String>, String[]> attributes) {
		Set<String> elements = new TreeSet<>();
		for (Map<String, String> row : rows) {
			elements.add(element(tag, attributes.apply(row)));
		}
		return String.join("", elements);
	}

	private static long parseLong(String value) {
		return value == null || value.isEmpty() ? 0 : Long.parseLong(value);
	}

	static Map<String, String> parseQuery(String query) {
		Map<String, String> q = new HashMap<>();
		if (query != null && !query.isEmpty()) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				q.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return q;
	}

	private static String[] attrs(String... pairs) {
		return pairs;
	}

	private static String element(String tag, String[] attributes) {
		StringBuilder xml = new StringBuilder("<").append(tag);
		for (int i = 0; i < attributes.length; i += 2) {
			xml.append(' ').append(attributes[i]).append("=\"").append(escape(attributes[i + 1])).append('"');
		}
		return xml.append("/>").toString();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private void sendXml(HttpExchange exchange, String body) throws IOException {
		send(exchange, 200, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<results>" + body + "</results>");
	}

	private void sendHtml(HttpExchange exchange, String body) throws IOException {
		send(exchange, 200, "text/html; charset=utf-8", "<html><body>" + body + "</body></html>");
	}

	void send(HttpExchange exchange, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
