/*
 * Stand-in for the web server at http://messages.example that serves the test messages: it serves
 * the files of a folder by the request's path (404 for a missing one) on 127.0.0.1 at a free port.
 * The settings http.proxyHost and http.proxyPort point the client's unchanged URL at it.
 */
package com.welrito.messageplay;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

public class MessageServerStandIn {
	private final HttpServer server;

	public MessageServerStandIn(final Path root) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			Path file = root.resolve(exchange.getRequestURI().getPath().substring(1));
			boolean found = Files.isRegularFile(file);
			byte[] body = found ? Files.readAllBytes(file) : new byte[0];
			exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
	}

	/** Sends the client's http requests to this server. */
	public void proxyHttp() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	public void stop() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop(0);
	}
}
