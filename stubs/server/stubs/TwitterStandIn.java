/*
 * Stand-in for Twitter, a sign-in service that can't be had here: an HTTPS server on 127.0.0.1:443
 * for api.twitter.com and twitter.com (names mapped by stubs/hosts, certificate in
 * stubs/twitter.p12) serving the OAuth 1.0a token endpoints, the authorize page and
 * statuses/update.xml. Signatures are not checked; tokens are.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class TwitterStandIn {
	private static final Pattern OAUTH_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");

	/** Request token to its callback and verifier; access tokens issued; statuses posted. */
	private final Map<String, String[]> requestTokens = new ConcurrentHashMap<>();
	private final Map<String, String> accessTokens = new ConcurrentHashMap<>();
	public final List<String> statuses = new ArrayList<>();

	public static TwitterStandIn start(File keyStore, char[] password) throws Exception {
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(keyStore)) {
			store.load(in, password);
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(store, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keys.getKeyManagers(), null, null);

		TwitterStandIn twitter = new TwitterStandIn();
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", exchange -> {
			try {
				twitter.handle(exchange);
			} catch (Exception e) {
				e.printStackTrace();
				send(exchange, 500, e.toString());
			}
		});
		server.start();
		return twitter;
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> oauth = new HashMap<>();
		String header = exchange.getRequestHeaders().getFirst("Authorization");
		if (header != null) {
			Matcher m = OAUTH_PARAM.matcher(header);
			while (m.find()) {
				oauth.put(m.group(1), URLDecoder.decode(m.group(2), StandardCharsets.UTF_8));
			}
		}
		Map<String, String> query = JobService.parseQuery(exchange.getRequestURI().getRawQuery());
		switch (exchange.getRequestURI().getPath()) {
		case "/oauth/request_token":
			if (oauth.get("oauth_consumer_key") == null || oauth.get("oauth_callback") == null) {
				send(exchange, 401, "Missing consumer key or callback");
				return;
			}
			String token = "rt-" + UUID.randomUUID();
			requestTokens.put(token, new String[] { oauth.get("oauth_callback"), "v-" + UUID.randomUUID() });
			send(exchange, 200, "oauth_token=" + token + "&oauth_token_secret=rs-" + UUID.randomUUID() + "&oauth_callback_confirmed=true");
			break;
		case "/oauth/authorize":
			String[] pending = requestTokens.get(query.get("oauth_token"));
			if (pending == null) {
				send(exchange, 401, "Unknown request token");
				return;
			}
			// Redirects at once, where Twitter first shows the user a page to sign in and allow
			// the app.
			exchange.getResponseHeaders().set("Location", pending[0] + "?oauth_token=" + query.get("oauth_token") + "&oauth_verifier=" + pending[1]);
			exchange.sendResponseHeaders(302, -1);
			exchange.close();
			break;
		case "/oauth/access_token":
			String[] request = requestTokens.get(String.valueOf(oauth.get("oauth_token")));
			if (request == null || !request[1].equals(oauth.get("oauth_verifier"))) {
				send(exchange, 401, "Invalid request token or verifier");
				return;
			}
			requestTokens.remove(oauth.get("oauth_token"));
			String access = "at-" + UUID.randomUUID();
			accessTokens.put(access, oauth.get("oauth_consumer_key"));
			// Twitter's reply also carries user_id and screen_name; this one gives only the token
			// and its secret.
			send(exchange, 200, "oauth_token=" + access + "&oauth_token_secret=as-" + UUID.randomUUID());
			break;
		case "/statuses/update.xml":
			if (!accessTokens.containsKey(String.valueOf(oauth.get("oauth_token")))) {
				send(exchange, 401, "Not authorized");
				return;
			}
			String status = JobService.parseQuery(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).get("status");
			// Any text is kept, even a repeat of the last status, which Twitter refuses.
			synchronized (statuses) {
				statuses.add(status);
			}
			// Twitter answers with the whole status, with its id, time and user; here only the
			// text comes back.
			send(exchange, 200, "<status><text>" + status.replace("&", "&amp;").replace("<", "&lt;") + "</text></status>");
			break;
		default:
			send(exchange, 404, "Not found");
		}
	}

	private static void send(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
