// Stand-in for the maker's web server, which can't be had: GET /apps answers the catalog file
// it was started with, POST /feedback prints each feedback and appends it to feedback.txt.
// Start: java stubs/AtwServer.java <port> <catalog file>
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

public class AtwServer {
	public static void main(String[] args) throws IOException {
		Path catalog = Path.of(args[1]);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/apps", exchange -> {
			boolean found = exchange.getRequestURI().getPath().equals("/apps");
			reply(exchange, found ? 200 : 404, found ? Files.readAllBytes(catalog) : new byte[0]);
		});
		server.createContext("/feedback", exchange -> {
			if (!exchange.getRequestMethod().equals("POST")) {
				reply(exchange, 405, new byte[0]);
				return;
			}
			StringBuilder line = new StringBuilder();
			for (String field : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
				String[] pair = field.split("=", 2);
				String value = pair.length > 1 ? URLDecoder.decode(pair[1], StandardCharsets.UTF_8) : "";
				line.append(URLDecoder.decode(pair[0], StandardCharsets.UTF_8)).append('=').append(value.replace('\n', ' ')).append('\t');
			}
			System.out.println("feedback: " + line);
			Files.writeString(Path.of("feedback.txt"), line + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
			reply(exchange, 200, new byte[0]);
		});
		server.start();
		System.out.println("AtwServer on http://127.0.0.1:" + args[0] + ", catalog " + catalog);
	}

	static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}
}
