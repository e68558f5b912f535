/*
 * Stand-in (not product code): one "Embedded DVR/IPC" recorder of the stand-in world. It speaks the
 * network SDK's binary protocol (32-byte headers, command in byte 0, little-endian body length at
 * byte 4) on a loopback port, as 002's request and response classes define it. A media request
 * (0x11, text "ChannelName:", "Stream:", "Operate:" 1 start / 0 stop) starts or stops a channel's
 * live frames (see Frames), one 0xBC packet every 40 ms with the channel in byte 8.
 */
package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class DhDevice {
	private final StandInWorld world;
	private final StandInWorld.Rec rec;
	private final ServerSocket server;
	private final List<Socket> connections = new CopyOnWriteArrayList<>();
	private volatile int logins = 0;
	private volatile int logouts = 0;
	private volatile int subConnections = 0;
	private final Map<Integer, String> streams = new ConcurrentHashMap<>();	// channel -> name:channel:stream

	DhDevice(StandInWorld world, StandInWorld.Rec rec) throws IOException {
		this.world = world;
		this.rec = rec;
		server = new ServerSocket(rec.getInt("port", 0), 50, InetAddress.getLoopbackAddress());
		Thread accept = new Thread(this::acceptLoop, "dh device " + rec.get("name"));
		accept.setDaemon(true);
		accept.start();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public int channelCount() {
		return rec.list("cameras").size();
	}

	/** Connections that the client still holds open. */
	public int openConnections() {
		return connections.size();
	}

	/** Logins that it accepted. */
	public int logins() {
		return logins;
	}

	public int logouts() {
		return logouts;
	}

	public int subConnections() {
		return subConnections;
	}

	/** The live streams being sent now, as name:channel:stream. */
	public List<String> streams() {
		return new ArrayList<>(streams.values());
	}

	/** The device drops every connection, as when it goes off the network. */
	public void closeConnections() throws IOException {
		for (Socket socket : connections)
			socket.close();
	}

	void stop() {
		try {
			server.close();
			for (Socket socket : connections)
				socket.close();
		} catch (IOException e) {
		}
	}

	private void acceptLoop() {
		while (!server.isClosed()) {
			try {
				Socket socket = server.accept();
				connections.add(socket);
				Thread serve = new Thread(() -> serve(socket), "dh connection " + rec.get("name"));
				serve.setDaemon(true);
				serve.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void serve(Socket socket) {
		try (Socket s = socket) {
			DataInputStream in = new DataInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			byte[] header = new byte[32];
			while (true) {
				in.readFully(header);
				byte[] body = new byte[leInt(header, 4)];
				in.readFully(body);
				byte[] reply = answer(header, body, out);
				if (reply != null)
					synchronized (out) {
						out.write(reply);
						out.flush();
					}
			}
		} catch (IOException e) {
			// the client closed the connection
		} finally {
			connections.remove(socket);
		}
	}

	private byte[] answer(byte[] header, byte[] body, OutputStream out) {
		switch (header[0] & 0xff) {
		case 0x11:
			media(new String(body, StandardCharsets.UTF_8), out);
			return null;
		case 0xa0:
			return login(body);
		case 0xa3:
			return config(header);
		case 0xf1:
			subConnections++;
			// result 8 in the login reply tells the client to wait for this acknowledgement
			return rec.getInt("result", 0) == 8 ? packet(0xf1, new byte[0]) : null;
		case 0xa1:		// heartbeat, not answered
			return null;
		case 0x0a:
			logouts++;
			return null;
		default:
			return null;
		}
	}

	private void media(String request, OutputStream out) {
		int ch = field(request, "ChannelName");
		int stream = field(request, "Stream");
		if (field(request, "Operate") == 0 || ch < 0 || ch >= channelCount()) {
			streams.remove(ch);
			return;
		}
		String key = rec.get("name") + ":" + ch + ":" + stream;
		streams.put(ch, key);
		Thread live = new Thread(() -> {
			try {
				for (long n = 0; streams.get(ch) == key; n++) {
					byte[] packet = packet(0xbc, Frames.make(rec.get("name"), ch, stream, n, world.ptz(rec.get("name"), ch).position()));
					packet[8] = (byte) ch;
					synchronized (out) {
						out.write(packet);
						out.flush();
					}
					Thread.sleep(40);
				}
			} catch (IOException | InterruptedException e) {
				streams.remove(ch, key);		// the connection is gone
			}
		}, "dh live " + key);
		live.setDaemon(true);
		live.start();
	}

	/** The number after "name:" in a text request, or -1. */
	private static int field(String text, String name) {
		for (String line : text.split("\r\n"))
			if (line.startsWith(name + ":"))
				return Integer.parseInt(line.substring(name.length() + 1).trim());
		return -1;
	}

	/** Body: user "&&" password NUL "Random:..." */
	private byte[] login(byte[] body) {
		String text = new String(body, StandardCharsets.UTF_8);
		int amp = text.indexOf("&&");
		int nul = text.indexOf('\0');
		String user = text.substring(0, amp);
		String password = text.substring(amp + 2, nul);
		byte[] reply = packet(0xb0, new byte[0]);
		if (!user.equals(rec.get("user"))) {
			reply[8] = 1;
			reply[9] = 2;		// no such user
			return reply;
		}
		if (!password.equals(rec.get("devpassword", rec.get("password")))) {
			reply[8] = 1;
			reply[9] = 1;		// wrong password
			return reply;
		}
		logins++;
		reply[9] = (byte) rec.getInt("result", 0);
		reply[3] = (byte) (rec.getInt("protocol", 5) << 4);
		reply[10] = (byte) channelCount();
		reply[12] = (byte) rec.getInt("devtype", 51);
		putLeInt(reply, 16, rec.getInt("session", 1));
		return reply;
	}

	/** 0xA3 config get; type 0xD2 (media capability) answers the stream mask: 1 main, 2 sub. */
	private byte[] config(byte[] header) {
		byte[] value = new byte[0];
		if ((header[16] & 0xff) == 0xd2) {
			value = new byte[4];
			putLeInt(value, 0, rec.getInt("substream", 1) == 1 ? 3 : 1);
		}
		return packet(0xb3, value);
	}

	static byte[] packet(int command, byte[] body) {
		byte[] data = new byte[32 + body.length];
		data[0] = (byte) command;
		putLeInt(data, 4, body.length);
		System.arraycopy(body, 0, data, 32, body.length);
		return data;
	}

	static int leInt(byte[] data, int offset) {
		return (data[offset] & 0xff) | (data[offset + 1] & 0xff) << 8 | (data[offset + 2] & 0xff) << 16
				| (data[offset + 3] & 0xff) << 24;
	}

	static void putLeInt(byte[] data, int offset, int value) {
		for (int i = 0; i < 4; i++)
			data[offset + i] = (byte) (value >> (8 * i));
	}
}
