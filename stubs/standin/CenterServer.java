/*
 * Stand-in (not product code): the surveillance center of the stand-in world. It speaks a
 * line-based text protocol on a loopback port with the native-client stand-in
 * (ShadowMPClientApplication):
 *   LOGIN <account> <password>  ->  LOGINFAIL <cause>, or the center data:
 *     USER <maxvideo> <imagelevel> <research>
 *     SERVER <name> <0 pcdvr|1 dh> <ip> <port> <user> <password> <online> <cameras> <sites> <dos> <rights>
 *     SITE <name> <ip> <port> <user> <password> <online>
 *     END
 *   VERIFY <server> <ch> <stream>  ->  IMAGE <server> <ch> <stream> <rate>: 1 when the account may
 *     see the camera and its imagelevel reaches the server's (imagelevel=, default 0), else 0
 *   CLOSEIMAGE <server> <ch> <stream>  (the client closed a granted image)
 *   PTZ <server> <ch> <command> <arg>  (handed to the camera's server: see Ptz)
 *   PRESETS <server> <ch>  ->  PRESETS <server> <name>:<number>,... ("-" for none)
 * and it pushes SERVERSTATUS <server> <0|1> and SITESTATUS <site> <0|1> when a server or a site
 * goes offline or online, CLOSE <server> <ch> <stream> when it closes an image, and the center data
 * block again when its data changes.
 * Lists are comma-separated, "-" for none or no site; rights hold one 0/1 per camera.
 */
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class CenterServer extends LoopbackServer {
	static final String LOOPBACK = InetAddress.getLoopbackAddress().getHostAddress();

	private final StandInWorld world;
	private final Map<Socket, Link> loggedIn = new ConcurrentHashMap<>();

	/** A logged-in client: where to write to it, and its account. */
	private record Link(PrintWriter out, StandInWorld.Rec account) {
	}
	private final Set<String> openImages = ConcurrentHashMap.newKeySet();

	CenterServer(StandInWorld world, int port) throws IOException {
		super(port, "center");
		this.world = world;
		listen();
	}

	/** Client links that are still open. */
	public int openLinks() {
		return connections.size();
	}

	/** Images that clients were granted and have not closed, as server:channel:stream. */
	public Set<String> openImages() {
		return openImages;
	}

	/** A server or a site goes offline (0) or online (1): its record changes and every logged-in client is told. */
	public void status(String kind, String name, int online) {
		world.find(kind, name).fields.put("online", String.valueOf(online));
		tell((kind.equals("site") ? "SITESTATUS " : "SERVERSTATUS ") + name + " " + online);
	}

	/** The center closes an image that clients show. */
	public void closeImage(String server, int ch, int stream) {
		openImages.remove(server + ":" + ch + ":" + stream);
		tell("CLOSE " + server + " " + ch + " " + stream);
	}

	/** Sends every logged-in client its center data again, after the data changed. */
	public void dataChanged() {
		for (Link link : loggedIn.values()) {
			link.out.print(centerData(link.account));
			link.out.flush();
		}
	}

	private void tell(String line) {
		for (Link link : loggedIn.values())
			link.out.println(line);
	}

	@Override
	void serve(Socket link) {
		try (Socket s = link) {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
			PrintWriter out = new PrintWriter(s.getOutputStream(), true);
			StandInWorld.Rec account = null;
			String line;
			while ((line = in.readLine()) != null) {
				String[] words = line.split(" ");
				if (words[0].equals("LOGIN") && words.length == 3) {
					account = login(words[1], words[2], out);
					if (account != null)
						loggedIn.put(s, new Link(out, account));
				} else if (words[0].equals("VERIFY") && words.length == 4 && account != null) {
					int rate = mayOpen(account, words[1], Integer.parseInt(words[2])) ? 1 : 0;
					if (rate == 1)
						openImages.add(words[1] + ":" + words[2] + ":" + words[3]);
					out.println("IMAGE " + words[1] + " " + words[2] + " " + words[3] + " " + rate);
				} else if (words[0].equals("CLOSEIMAGE") && words.length == 4) {
					openImages.remove(words[1] + ":" + words[2] + ":" + words[3]);
				} else if (words[0].equals("PTZ") && words.length == 5 && account != null) {
					world.ptz(words[1], Integer.parseInt(words[2])).command(Integer.parseInt(words[3]), Long.parseLong(words[4]));
				} else if (words[0].equals("PRESETS") && words.length == 3 && account != null) {
					List<String> presets = new ArrayList<>();
					for (StandInWorld.Rec preset : world.all("preset"))
						if (words[1].equals(preset.get("server")) && words[2].equals(preset.get("channel")))
							presets.add(preset.get("name") + ":" + preset.get("no"));
					out.println("PRESETS " + words[1] + " " + (presets.isEmpty() ? "-" : String.join(",", presets)));
				}
			}
		} catch (IOException e) {
			// the client closed the link
		} finally {
			loggedIn.remove(link);
		}
	}

	private static boolean sees(StandInWorld.Rec account, String server, int ch) {
		List<String> rights = account.list("cameras");
		return rights.contains("*") || rights.contains(server + ":" + ch);
	}

	private boolean mayOpen(StandInWorld.Rec account, String serverName, int ch) {
		StandInWorld.Rec server = world.find("server", serverName);
		return server != null && ch >= 0 && ch < server.list("cameras").size() && sees(account, serverName, ch)
				&& account.getInt("imagelevel", 0) >= server.getInt("imagelevel", 0);
	}

	/** The account, or null when the login fails. */
	private StandInWorld.Rec login(String name, String password, PrintWriter out) {
		StandInWorld.Rec account = world.find("account", name);
		if (account == null) {
			out.println("LOGINFAIL 1");		// no such account
			return null;
		}
		if (!account.get("password").equals(password)) {
			out.println("LOGINFAIL 2");		// wrong password
			return null;
		}
		out.print(centerData(account));
		out.flush();
		return account;
	}

	/** The center data block that an account is sent. */
	private String centerData(StandInWorld.Rec account) {
		StringBuilder data = new StringBuilder();
		data.append("USER ").append(account.getInt("maxvideo", 4)).append(' ').append(account.getInt("imagelevel", 0))
				.append(' ').append(account.getInt("research", 1)).append('\n');
		for (StandInWorld.Rec server : world.all("server")) {
			List<String> cameras = server.list("cameras");
			StringBuilder mask = new StringBuilder();
			for (int ch = 0; ch < cameras.size(); ch++)
				mask.append(sees(account, server.get("name"), ch) ? '1' : '0');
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
		return data.append("END\n").toString();
	}
}
