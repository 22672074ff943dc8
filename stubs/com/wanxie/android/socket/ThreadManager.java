// Stand-in for the socket library's ThreadManager: holds the connection to the dispatch centre's legacy socket
// (the dispatch stand-in's LineServer). Connects when made, so make it off the main thread.
package com.wanxie.android.socket;

import java.io.IOException;
import java.net.Socket;

public class ThreadManager {
	private Socket socket;

	public ThreadManager(String host, int port) {
		try {
			socket = new Socket(host, port);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** The open connection, or null. */
	public Socket getSocket() {
		return socket != null && !socket.isClosed() ? socket : null;
	}

	public void stop() {
		try {
			if (socket != null)
				socket.close();
		} catch (IOException e) {
		}
	}
}
