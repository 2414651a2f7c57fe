/*
 * Starts a local HttpServer on a free port that answers " 0\n" with 200 for /ok and 404 for
 * anything else. The test checks that executeHttpGet returns the trimmed body and that
 * getRespStatus returns the HTTP code. A port where nothing listens must make executeHttpGet
 * return "-909".
 */
package com.ixrilor.util;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.junit.Test;

public class EncryptionHttpTest {
	@Test
	public void getAnswersTheTrimmedBodyOrMinus909AndStatusIsTheHttpCode() throws Exception {
		// Port 0 lets the system pick a free port.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				byte[] body = " 0\n".getBytes();
				ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/ok") ? 200 : 404, body.length);
				ex.getResponseBody().write(body);
				ex.close();
			}
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		try {
			assertEquals("0", EncryptionHttp.executeHttpGet(base + "/ok"));
			assertEquals(200, new EncryptionHttp().getRespStatus(base + "/ok"));
			assertEquals(404, new EncryptionHttp().getRespStatus(base + "/missing"));
		} finally {
			server.stop(0);
		}
		// Binding a socket and closing it at once yields a port where nothing listens.
		ServerSocket closed = new ServerSocket(0, 1, server.getAddress().getAddress());
		closed.close();
		assertEquals("-909", EncryptionHttp.executeHttpGet("http://127.0.0.1:" + closed.getLocalPort() + "/"));
	}
}
