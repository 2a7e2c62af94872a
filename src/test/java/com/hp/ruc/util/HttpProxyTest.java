/*
 * End-to-end tests of HttpProxy over loopback, with a one-shot server, the proxy started through
 * main on a free port, and a raw socket client. The first test runs five rounds, checking that the
 * client receives the exact answer and the log file receives request, headers and body; the second
 * checks that the answer still arrives after the client has shut down its output.
 */
package com.hp.ruc.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HttpProxyTest
{
	/**
	 * Content-Length 8 equals BODY's length, so the full answer has a known size.
	 */
	private static final String HEADERS = "HTTP/1.0 200 OK\r\nContent-Type: text/plain\r\nContent-Length: 8\r\n\r\n";
	private static final String BODY = "hi there";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A server on loopback that reads one request, answers it in two writes and keeps the connection open */
	private static ServerSocket startServer() throws IOException
	{
		// Port 0 asks for any free port, and binding to loopback keeps the server local.
		final ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread thread = new Thread() {
			public void run() {
				try (Socket socket = server.accept()) {
					InputStream in = socket.getInputStream();
					StringBuilder request = new StringBuilder();
					// Reads byte by byte until the blank line that ends the request headers.
					while (!request.toString().endsWith("\r\n\r\n")) {
						request.append((char) in.read());
					}
					OutputStream out = socket.getOutputStream();
					out.write(HEADERS.getBytes("US-ASCII"));
					out.flush();
					// The pause between headers and body makes the proxy relay the answer in two
					// pieces.
					Thread.sleep(200);
					out.write(BODY.getBytes("US-ASCII"));
					// Blocks until the proxy sends more or closes, so the server does not close
					// right after the body.
					in.read();
				} catch (Exception ex) {
				}
			}
		};
		// Daemon thread, so a server left waiting cannot keep the test run alive.
		thread.setDaemon(true);
		thread.start();
		return server;
	}

	private static Socket connect(int port) throws Exception
	{
		// Retries up to 50 times at 100 ms intervals, because the proxy starts on another thread
		// and may not listen yet; the 51st failure is rethrown.
		for (int i = 0; ; i++) {
			try {
				return new Socket(InetAddress.getLoopbackAddress(), port);
			} catch (IOException ex) {
				if (i == 50) {
					throw ex;
				}
				Thread.sleep(100);
			}
		}
	}

	/** Starts HttpProxy through its main in front of the server, logging all exchanges; returns its port */
	private static int startProxy(ServerSocket server, File log) throws IOException
	{
		int port;
		// Opens and closes a socket on port 0 only to learn a free port number for the proxy.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		// Arguments given to main: the free port, the server's URL, two flags and the log file
		// path.
		final String[] args = { "" + port, "http://localhost:" + server.getLocalPort(), "false", "true", log.getPath() };
		Thread proxy = new Thread(() -> HttpProxy.main(args));
		proxy.setDaemon(true);
		proxy.start();
		return port;
	}

	@Test
	public void relaysTheServerAndLogsTheExchange() throws Exception
	{
		// the client closes as soon as it has the answer, as curl does: a relay that logged after writing lost that race now and then
		for (int n = 0; n < 5; n++) {
			ServerSocket server = startServer();
			File log = new File(tmp.getRoot(), "proxy" + n + ".log");
			int port = startProxy(server, log);

			try (Socket client = connect(port)) {
				client.setSoTimeout(5000);
				client.getOutputStream().write("GET /hello.txt HTTP/1.0\r\n\r\n".getBytes("US-ASCII"));
				// readNBytes returns once exactly the answer's length has arrived, without waiting
				// for the connection to close.
				byte[] answer = client.getInputStream().readNBytes(HEADERS.length() + BODY.length());
				assertEquals(HEADERS + BODY, new String(answer, "US-ASCII"));
			}
			String logged = "";
			// Polls the log for up to 5 seconds, because the proxy may finish logging after the
			// client has closed.
			for (int i = 0; i < 50 && !logged.contains(BODY); i++) {
				Thread.sleep(100);
				logged = Files.readString(log.toPath());
			}
			assertTrue(logged.contains("GET /hello.txt HTTP/1.0\r\n\r\n"));
			assertTrue(logged.contains(HEADERS));
			assertTrue(logged.contains(BODY));
			// The log must contain no NUL characters, only bytes that were relayed.
			assertFalse(logged.contains("\0"));
			server.close();
		}
	}

	@Test
	public void relaysTheAnswerToAClientThatHasEndedItsRequest() throws Exception
	{
		ServerSocket server = startServer();
		int port = startProxy(server, new File(tmp.getRoot(), "ended.log"));
		try (Socket client = connect(port)) {
			client.setSoTimeout(5000);
			client.getOutputStream().write("GET /hello.txt HTTP/1.0\r\n\r\n".getBytes("US-ASCII"));
			// Half-closing the client's output sends end of stream to the proxy; readAllBytes then
			// needs the proxy to relay the whole answer and close the client connection.
			client.shutdownOutput();
			assertEquals(HEADERS + BODY, new String(client.getInputStream().readAllBytes(), "US-ASCII"));
		}
		server.close();
	}
}
