/*
 * Relays raw bytes between clients and one destination server while logging them. main parses the
 * listen port, the target URL, two debug flags and a log file name, opens the log in append mode,
 * then calls startlistenerAndServe. That method accepts a client, opens a socket to the URL's host
 * and port, and copies bytes in both directions on two threads. It waits for both threads before
 * accepting the next client, so connections are served one at a time. Both logMessage overloads
 * are synchronized because both threads write to the same log.
 */
package com.hp.ruc.util;

import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Date;

/* This is an HTTP proxy for debugging HTTP conversations.  */

public class HttpProxy 
{
	private PrintWriter _log = null;
	private static final String LOGFILE = "proxy.log";
	/**
	 * Size of each read in both copy directions, 4096 bytes.
	 */
	private static final int BUFFERSIZE = 4 * 1024;
	private static final boolean DEBUG_ALL_ENABLED = false;
	private static final boolean DEBUG_TO_STDOUT_ENABLED = false;
	/**
	 * When set, text log messages are also echoed to standard output; relayed payload bytes are
	 * not.
	 */
	private boolean _stdoutDebugMode;
	/**
	 * When set, every relayed buffer is written to the log as text; otherwise only status messages
	 * are logged.
	 */
	private boolean _allMsginDebugMode;

	public HttpProxy() throws IOException 
    {
		
    }

	public void startlistenerAndServe( int port, String strUrl)
	{
		URL url = null;

		try {
			url = new URL (strUrl);
			logMessage("HttpProxy started on port " + port + " for server " + url + "\n");

			ServerSocket serverSocket = new ServerSocket(port);

			// Runs until an exception, such as a failed accept or destination connect, leaves the
			// method; the finally block then closes the log.
			while(true) {

				Socket clientSocket = serverSocket.accept();

				// A new destination connection is opened for each accepted client; if it fails,
				// the outer catch ends the whole loop.
				Socket destinationSocket = connectToDestinationServer(url);

				logMessage("======================================  Connected to destination server \n"
					+ "======================================  Date: " + new Date() +  "\n");

				
				// Final locals so the anonymous thread classes can capture them.
				final InputStream fromDestinationServer = destinationSocket.getInputStream();
				final OutputStream toDestinationServer = destinationSocket.getOutputStream();
				final InputStream fromClient = clientSocket.getInputStream();
				final OutputStream toClient = clientSocket.getOutputStream();

				Thread c2s = new Thread() 
                {
					public void run() {
						try {
							logMessage("\n======================================  Will read from Client and send to server \n");
							byte[] buffer = new byte[BUFFERSIZE];
							int bytes_read = 0;

							// read returns -1 at end of stream; each chunk is flushed at once so
							// partial data is not held back.
							while((bytes_read = fromClient.read(buffer)) != -1) {
								logMessage(buffer, bytes_read);

								toDestinationServer.write(buffer, 0, bytes_read);
								toDestinationServer.flush();
							}
						} catch(IOException ioe) {
							logMessage("\n Client closed connection");
						}

						// client has been closed: the server gets the end of the request, and
						// both are closed once its answer is relayed

						try {
							// Half-closing signals end of stream to the server while its socket
							// stays readable for the reply thread.
							destinationSocket.shutdownOutput();
						} catch (IOException ioe) {}
						
					}
				};

				Thread s2c = new Thread() 
                {
					public void run() {
						try {
							logMessage("\n======================================  Will read from server and send to client \n");
							byte[] buffer = new byte[BUFFERSIZE];
							int bytes_read = 0;

							while((bytes_read = fromDestinationServer.read(buffer)) != -1) {
								logMessage(buffer, bytes_read);

								toClient.write(buffer, 0, bytes_read);
								toClient.flush();
							}
						} catch(IOException ioe) {
							logMessage("\n Server closed connection");
						}

						// server has been closed: closing the client ends the other thread too

						try {
							// Closing the client stream closes the client socket, so a read
							// blocked in the other thread fails and that thread finishes.
							toClient.close();
						} catch (IOException ioe) {}
					}
				};


				c2s.start();
				s2c.start();

                try 
                {
                    // Joining both threads closes the destination socket only after both
                    // directions finish.
                    c2s.join();
                    s2c.join();
                }

                catch (InterruptedException e) {}

				try {
					destinationSocket.close();
				} catch (IOException ioe) {}
			}

		}
        
		catch (Exception ee) {
			System.out.println("Caught Execption when running");
			ee.printStackTrace();

		} finally {
			try {
				_log.close();
			} catch (Exception e) {}
		}
	}

	private Socket connectToDestinationServer(URL url) throws UnknownHostException,IOException
	{
		String destinationHost = url.getHost();
		int destinationPort = url.getPort();

		if (destinationPort == -1) {
			destinationPort = 80;
		}

		return new Socket(destinationHost, destinationPort);
	}
	
	private synchronized void logMessage(String logMessage)
	{
		// Before main assigns the writer, nothing is logged and a notice goes to standard output
		// instead.
		if (_log != null) {
			_log.print(logMessage);
			_log.flush();

			if (_stdoutDebugMode) System.out.print(logMessage);
		} else
			System.out.print("Log file is not initialized");
		
	}

	private synchronized void logMessage(byte[] buffer, int length)
	{
		String logMessage;

		if (_allMsginDebugMode) {
			// Decodes with the platform default charset, so non-text bytes may not appear in the
			// log as sent.
			logMessage = new String(buffer, 0, length);

			if (_log != null) {
				_log.print(logMessage);
				_log.flush();
			}
		}
	}

	/*
	 * params: port number to listen to
	 * url to proxy (http://server:port)
	 * optional debugging level
	 */
	public static void main(String args [])
	{
		String logFile = null, url = null;
		HttpProxy proxy = null;

		// Only two arguments are required; the rest are read by position, so giving a log file
		// name also requires both flags.
		if (args.length < 2) {
			System.out.println(
				"Wrong Number of parameters \n" +
				" usage is java HttpProxy port url\n" +
				"- port number to listen to (example 80)\n" +
				"- url to send to (example http://www.yahoo.com)\n" +
				" - port number to listen to (example 80)\n" +
				"- optional debug to stdout enabled (true/false)\n" +
				" - optional debug of all exchanges (true/false) \n" +
				" - log file name"
			);
			return;
		}

		try {
			int port = Integer.parseInt(args[0]);
			url = new String(args[1]);

			proxy = new HttpProxy();

			// Boolean.valueOf gives true only for "true" in any case; any other text gives false.
			if (args.length >= 3)
				proxy._stdoutDebugMode = Boolean.valueOf(args[2]).booleanValue();
			else
				proxy._stdoutDebugMode = DEBUG_TO_STDOUT_ENABLED;

			if (args.length >= 4)
				proxy._allMsginDebugMode = Boolean.valueOf(args[3]).booleanValue();
			else 
				proxy._allMsginDebugMode = DEBUG_ALL_ENABLED;

			// Without a fifth argument the log name is proxy.log followed by the port, e.g.
			// proxy.log8080.
			if (args.length >=5)
				logFile = new String(args[4]);
			else
				logFile = LOGFILE + port;

			// Append mode keeps the logs of earlier runs.
			proxy._log = new PrintWriter(new FileWriter(logFile, true));

			proxy.startlistenerAndServe(port, url);
		} catch (IOException e) {
			System.out.println("Caught Exception when running");
			e.printStackTrace();

		} catch (NumberFormatException e) {
			System.out.println("Caught Exception when running");
			e.printStackTrace();
		}
	}


}
