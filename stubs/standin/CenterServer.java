/*
 * Stand-in (not product code): the surveillance center of the stand-in world. It speaks a
 * line-based text protocol on a loopback port with the native-client stand-in
 * (ShadowMPClientApplication):
 *   LOGIN <account> <password>  ->  LOGINFAIL <cause>, or the center data:
 *     USER <maxvideo> <imagelevel> <research>
 *     SERVER <name> <0 pcdvr|1 dh> <ip> <port> <user> <password> <online> <cameras> <sites> <dos> <rights>
 *     SITE <name> <ip> <port> <user> <password> <online>
 *     END
 * Lists are comma-separated, "-" for none or no site; rights hold one 0/1 per camera.
 */
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CenterServer {
	static final String LOOPBACK = InetAddress.getLoopbackAddress().getHostAddress();

	private final StandInWorld world;
	private final ServerSocket server;
	private final List<Socket> links = new CopyOnWriteArrayList<>();

	CenterServer(StandInWorld world, int port) throws IOException {
		this.world = world;
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread accept = new Thread(this::acceptLoop, "center");
		accept.setDaemon(true);
		accept.start();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	/** Client links that are still open. */
	public int openLinks() {
		return links.size();
	}

	void stop() {
		try {
			server.close();
			for (Socket link : links)
				link.close();
		} catch (IOException e) {
		}
	}

	private void acceptLoop() {
		while (!server.isClosed()) {
			try {
				Socket link = server.accept();
				links.add(link);
				Thread serve = new Thread(() -> serve(link), "center link");
				serve.setDaemon(true);
				serve.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void serve(Socket link) {
		try (Socket s = link) {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
			PrintWriter out = new PrintWriter(s.getOutputStream(), true);
			String line;
			while ((line = in.readLine()) != null) {
				String[] words = line.split(" ");
				if (words[0].equals("LOGIN") && words.length == 3)
					login(words[1], words[2], out);
			}
		} catch (IOException e) {
			// the client closed the link
		} finally {
			links.remove(link);
		}
	}

	private void login(String name, String password, PrintWriter out) {
		StandInWorld.Rec account = world.find("account", name);
		if (account == null) {
			out.println("LOGINFAIL 1");		// no such account
			return;
		}
		if (!account.get("password").equals(password)) {
			out.println("LOGINFAIL 2");		// wrong password
			return;
		}
		StringBuilder data = new StringBuilder();
		data.append("USER ").append(account.getInt("maxvideo", 4)).append(' ').append(account.getInt("imagelevel", 0))
				.append(' ').append(account.getInt("research", 1)).append('\n');
		List<String> rights = account.list("cameras");
		for (StandInWorld.Rec server : world.all("server")) {
			List<String> cameras = server.list("cameras");
			StringBuilder mask = new StringBuilder();
			for (int ch = 0; ch < cameras.size(); ch++)
				mask.append(rights.contains("*") || rights.contains(server.get("name") + ":" + ch) ? '1' : '0');
			data.append("SERVER ").append(server.get("name")).append(' ').append("dh".equals(server.get("kind")) ? 1 : 0)
					.append(' ').append(LOOPBACK).append(' ').append(world.portOf(server)).append(' ')
					.append(server.get("user")).append(' ').append(server.get("password")).append(' ')
					.append(server.getInt("online", 1)).append(' ').append(String.join(",", cameras)).append(' ')
					.append(server.get("sites", "-")).append(' ').append(server.get("dos", "-")).append(' ')
					.append(mask).append('\n');
		}
		for (StandInWorld.Rec site : world.all("site"))
			data.append("SITE ").append(site.get("name")).append(' ').append(LOOPBACK).append(' ')
					.append(world.portOf(site)).append(' ').append(site.get("user")).append(' ')
					.append(site.get("password")).append(' ').append(site.getInt("online", 1)).append('\n');
		out.print(data.append("END\n"));
		out.flush();
	}
}
