/*
 * Runs an embedded Jetty HTTP server that sends requests on mUrlStr to a JServlet wrapping the
 * given listener, with one connector per address from HostInterface.getInetAddress. start builds
 * the server once, then starts it; if startup fails with an EADDRINUSE message, it raises the
 * shared port and rebuilds by calling itself. The three public methods are synchronized on the
 * instance, so start, stop and isStarted never overlap.
 */
package com.daltelin.server;

import com.daltelin.main.OnInterActionListener;

import java.net.InetAddress;

import org.cybergarage.net.HostInterface;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.HandlerList;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

public class JServer {

	private static final String TAG = "JServer";

	/**
	 * Static, so a port raised after a conflict also becomes the starting port for any later
	 * JServer.
	 */
	public static int mPort = 8080;

	public static String mUrlStr = "/interAction";

	private Server mServer;

	private OnInterActionListener mListener;

	// Listens on the addresses this device announces, as MyDevice does
	private InetAddress[] mBinds = HostInterface.getInetAddress(1, null);

	public JServer(OnInterActionListener l) {
		mListener = l;
	}

	public synchronized void start() {
		// Calling start on a running server does nothing; a stopped server is started again with
		// its existing connectors and port.
		if (mServer == null || !mServer.isStarted()) {

			if (mServer == null) {
				ServletContextHandler handler = new ServletContextHandler(
						ServletContextHandler.SESSIONS);

				ServletHolder holder = new ServletHolder(new JServlet(
						mListener));
				handler.addServlet(holder, mUrlStr);

				HandlerList handlerList = new HandlerList();
				handlerList.addHandler(handler);

				mServer = new Server();
				for (InetAddress bind : mBinds) {
					ServerConnector connector = new ServerConnector(mServer);
					connector.setHost(bind.getHostAddress());
					connector.setPort(mPort);
					mServer.addConnector(connector);
				}
				mServer.setHandler(handlerList);
			}

			try {
				mServer.start();
			} catch (Exception e) {
				e.printStackTrace();

				if (e.getMessage() != null && e.getMessage().contains("EADDRINUSE") && mPort < 65535) {
					// 端口占用，尝试使用下一个端口
					mPort++;
					// Clearing mServer makes the recursive call rebuild the connectors with the
					// new port, e.g. 8080 busy leads to a retry on 8081. Retrying stops at 65535
					// or on any other error.
					mServer = null;
					start();
				}
			}
		}
	}

	public synchronized void stop() {
		if (mServer != null && !mServer.isStopped()) {
			try {
				mServer.stop();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public synchronized boolean isStarted() {
		// Reports false until start has first built the server.
		return mServer == null ? false : mServer.isStarted();
	}

}
