/*
 * Stand-in for the promo servers and the analytics collector, which are ad services and are not
 * rebuilt here. A plain HTTP server on 127.0.0.1 that the JVM's http.proxyHost/http.proxyPort
 * point at: a request for http://HOST/PATH gets the file ROOT/HOST/PATH, or 404 when there is
 * none, so a host without a folder is a server that does not answer. It logs each request.
 */
package promo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PromoServer {
	/** Each request as "METHOD HOST PATH", with the body after a space when there is one. */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private final HttpServer server;

	public PromoServer(final File root) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
				String path = exchange.getRequestURI().getPath();
				String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				File file = new File(new File(root, host), path);
				String line = exchange.getRequestMethod() + " " + host + " " + path + (body.isEmpty() ? "" : " " + body);
				requests.add(line);
				System.out.println("promo stand-in: " + line + " -> " + (file.isFile() ? 200 : 404));
				byte[] data = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
				exchange.sendResponseHeaders(file.isFile() ? 200 : 404, data.length == 0 ? -1 : data.length);
				OutputStream out = exchange.getResponseBody();
				out.write(data);
				out.close();
			}
		});
		server.start();
	}

	/** Sends the JVM's plain HTTP requests through this server. */
	public void useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	public void stop() {
		server.stop(0);
	}
}
