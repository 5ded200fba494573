/*
 * Starts an HTTP server on a free loopback port whose /rbh context answers each lookup with the
 * decoded key itself, or with a two-line text for keys ending in _text_lines. The setup then
 * points the bundle handler at it through system properties, so each getText call in the tests is
 * a request to this server. Echoing the key lets the tests check which full key the handler asked
 * for.
 */
package com.elratia.common.core.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Messages looked up through a bundle web server (development mode with elratia.rbh.url), served
 * here by a small HTTP server on 127.0.0.1 that answers each key with its own text.
 */
class WebBundleHandlerTest {

	/**
	 * Shared by every test; created once in startServer and stopped in stopServer.
	 */
	private static HttpServer server;
	private static String base;

	@BeforeAll
	static void startServer() throws IOException {
		// Port 0 lets the system pick a free port, and a backlog of 0 uses the system default.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		server.createContext("/rbh", exchange -> {
			String query = exchange.getRequestURI().getRawQuery();
			// Takes the text from the third character up to the first '&', so the key must be the
			// first parameter, under a one-letter name, with another parameter after it.
			String key = URLDecoder.decode(query.substring(2, query.indexOf('&')), StandardCharsets.UTF_8);
			reply(exchange, key.endsWith("_text_lines") ? "first line\r\nsecond line\n" : key);
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		// Set only after start, so the URL carries the port actually bound; this runs before any
		// test asks for a handler.
		System.setProperty(HSJvmProperties.RUNTIME_MODE, "dev");
		System.setProperty(HSJvmProperties.RBH_URL, base + "/rbh");
	}

	@AfterAll
	static void stopServer() {
		server.stop(0);
	}

	private static void reply(HttpExchange exchange, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		// The length is the UTF-8 byte count, not the character count, so non-ASCII keys still
		// send a correct Content-Length.
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	@Test
	void classesOfTheSameNameInTwoPackagesGetTheirOwnMessages() {
		ResourceBundleHandler alpha = ResourceBundleHandler.getHandler("com.elratia.common.alpha.Panel");
		ResourceBundleHandler beta = ResourceBundleHandler.getHandler("com.elratia.common.beta.Panel");
		assertInstanceOf(WebBundleHandler.class, alpha);

		// The echoed key shows the handler asks for the full class name plus "_text_" plus the
		// key, so two classes both named Panel get different keys.
		assertEquals("com.elratia.common.alpha.Panel_text_title", alpha.getText("title"));
		assertEquals("com.elratia.common.beta.Panel_text_title", beta.getText("title"));
	}

	@Test
	void aMessageOfSeveralLinesKeepsItsLineBreaks() {
		ResourceBundleHandler handler = ResourceBundleHandler.getHandler("com.elratia.common.gamma.Dialog");
		// The server sends "first line\r\nsecond line\n"; the handler returns it with the carriage
		// return and the trailing line break gone.
		assertEquals("first line\nsecond line", handler.getText("lines"));
	}
}
