/*
 * Stand-in (not product code): what the stand-in world's servers share: a port on the loopback
 * address, each connection served on a thread of its own, and the connections still open.
 */
package standin;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

abstract class LoopbackServer {
	private final ServerSocket server;
	private final String name;
	/** Connections that the clients still hold open. */
	final List<Socket> connections = new CopyOnWriteArrayList<>();

	LoopbackServer(int port, String name) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		this.name = name;
	}

	/** Starts taking connections, once the server is set up. */
	void listen() {
		Thread accept = new Thread(() -> {
			while (!server.isClosed()) {
				try {
					Socket socket = server.accept();
					connections.add(socket);
					Thread serve = new Thread(() -> {
						try {
							serve(socket);
						} finally {
							connections.remove(socket);
						}
					}, name + " connection");
					serve.setDaemon(true);
					serve.start();
				} catch (IOException e) {
					return;
				}
			}
		}, name);
		accept.setDaemon(true);
		accept.start();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	void stop() {
		try {
			server.close();
			for (Socket socket : connections)
				socket.close();
		} catch (IOException e) {
		}
	}

	/** Serves one connection until it closes, and closes it. */
	abstract void serve(Socket socket);
}
