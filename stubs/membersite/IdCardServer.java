/*
 * Every answer, card or error, goes out with status 200, and only the body's error field marks a
 * failure. A GRPNUM value with any non-word character gets the no-card answer without a file
 * lookup.
 */
package membersite;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the member site's ID card endpoint (/members/secure/account/id-card.json), which
 * can't be had here. It answers from the request's GRPNUM cookie: none gives
 * {"error":"access denied"}; a group whose card file stands in stubs/membersite/cards gives that
 * card; any other gives {"error":"No Member ID Card available"}. Listens on 127.0.0.1 only.
 * Run alone with: java -cp target/classes membersite.IdCardServer PORT
 */
public class IdCardServer {
	public static final String PATH = "/members/secure/account/id-card.json";
	private static final Pattern GRPNUM = Pattern.compile("(?:^|;)\\s*GRPNUM=([^;]*)");
	private static final Path CARDS = Paths.get("stubs", "membersite", "cards");

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext(PATH, IdCardServer::answer);
		server.start();
		return server;
	}

	private static void answer(HttpExchange exchange) throws IOException {
		String cookies = exchange.getRequestHeaders().getFirst("Cookie");
		Matcher group = GRPNUM.matcher(cookies == null ? "" : cookies);
		String body;
		if (!group.find()) {
			body = "{\"error\":\"access denied\"}";
		} else {
			String name = group.group(1).trim();
			Path card = CARDS.resolve(name + ".json");
			body = name.matches("\\w+") && Files.isRegularFile(card) ? Files.readString(card)
					: "{\"error\":\"No Member ID Card available\"}";
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]));
		System.out.println("ID card stand-in on http://127.0.0.1:" + args[0] + PATH);
	}
}
