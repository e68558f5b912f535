/*
 * Stand-in (not product code): one "Embedded DVR/IPC" recorder of the stand-in world. It speaks the
 * network SDK's binary protocol (32-byte headers, command in byte 0, little-endian body length at
 * byte 4) on a loopback port, as 002's request and response classes define it. A media request
 * (0x11, text "ChannelName:", "Stream:", "Operate:" 1 start / 0 stop) starts or stops a channel's
 * live frames (see Frames), one 0xBC packet every 40 ms with the channel in byte 8. Its recordings
 * (record server= channel= begin= end=) answer a record search (0xA6 -> 0xB6, pages of at most 16),
 * and a download (0xAB) sends a recording's frames at their pace as 0xBB packets (byte 8 channel + 1;
 * each frame shows its camera and time, Frames.recorded), then a header-only 0xBB; 0xCC pauses ([1] 0) or
 * resumes ([1] 1) the channel's download, 0xCA moves it to an offset in seconds (LE int at 9), and
 * 0xCB stops it.
 */
package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DhDevice extends LoopbackServer {
	private final StandInWorld world;
	private final StandInWorld.Rec rec;
	private volatile int logins = 0;
	private volatile int logouts = 0;
	private volatile int subConnections = 0;
	private final Map<Integer, String> streams = new ConcurrentHashMap<>();	// channel -> name:channel:stream
	private final Map<Integer, Download> downloads = new ConcurrentHashMap<>();
	private final Map<Integer, Boolean> paused = new ConcurrentHashMap<>();

	/** One recording being sent: where it has got to. */
	private static class Download {
		final LocalDateTime begin;
		final LocalDateTime end;
		volatile LocalDateTime at;

		Download(LocalDateTime begin, LocalDateTime end) {
			this.begin = begin;
			this.end = end;
			at = begin;
		}
	}

	DhDevice(StandInWorld world, StandInWorld.Rec rec) throws IOException {
		super(rec.getInt("port", 0), "dh device " + rec.get("name"));
		this.world = world;
		this.rec = rec;
		listen();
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

	/** The channels whose recordings are being sent now. */
	public List<Integer> downloads() {
		return new ArrayList<>(downloads.keySet());
	}

	/** The device drops every connection, as when it goes off the network. */
	public void closeConnections() throws IOException {
		for (Socket socket : connections)
			socket.close();
	}

	@Override
	void serve(Socket socket) {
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
		case 0xa6:
			return search(header);
		case 0xab:
			download(header, out);
			return null;
		case 0xcc:
			paused.put((header[8] & 0xff) - 1, header[1] == 0);
			return null;
		case 0xca: {
			Download download = downloads.get((header[8] & 0xff) - 1);
			if (download != null)
				download.at = download.begin.plusSeconds(leInt(header, 9));
			return null;
		}
		case 0xcb:
			downloads.remove((header[8] & 0xff) - 1);
			return null;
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
					write(out, packet);
					Thread.sleep(Frames.FRAME_MS);
				}
			} catch (IOException | InterruptedException e) {
				streams.remove(ch, key);		// the connection is gone
			}
		}, "dh live " + key);
		live.setDaemon(true);
		live.start();
	}

	private static LocalDateTime time(byte[] data, int at) {
		return LocalDateTime.of(2000 + (data[at] & 0xff), data[at + 1], data[at + 2], data[at + 3], data[at + 4], data[at + 5]);
	}

	private static void putTime(byte[] data, int at, LocalDateTime t) {
		byte[] fields = { (byte) (t.getYear() - 2000), (byte) t.getMonthValue(), (byte) t.getDayOfMonth(), (byte) t.getHour(),
				(byte) t.getMinute(), (byte) t.getSecond() };
		System.arraycopy(fields, 0, data, at, 6);
	}

	/** [8] channel, [12..17] from, [18..23] to: the channel's recordings that end after from and begin by to. */
	private byte[] search(byte[] header) {
		LocalDateTime from = time(header, 12);
		LocalDateTime to = time(header, 18);
		List<LocalDateTime[]> found = new ArrayList<>();
		for (StandInWorld.Rec record : world.all("record")) {
			LocalDateTime begin = LocalDateTime.parse(record.get("begin"));
			LocalDateTime end = LocalDateTime.parse(record.get("end"));
			if (rec.get("name").equals(record.get("server")) && record.getInt("channel", 0) == header[8] && end.isAfter(from)
					&& !begin.isAfter(to))
				found.add(new LocalDateTime[] { begin, end });
		}
		found.sort((a, b) -> a[0].compareTo(b[0]));
		byte[] body = new byte[Math.min(found.size(), 16) * 32];
		for (int i = 0; i < body.length / 32; i++) {
			putTime(body, i * 32, found.get(i)[0]);
			putTime(body, i * 32 + 6, found.get(i)[1]);
			body[i * 32 + 13] = 0x10;		// video
		}
		return packet(0xb6, body);
	}

	/** [8] channel + 1, [12..17] and [18..23] the recording's begin and end. */
	private void download(byte[] header, OutputStream out) {
		int ch = (header[8] & 0xff) - 1;
		Download download = new Download(time(header, 12), time(header, 18));
		downloads.put(ch, download);
		Thread send = new Thread(() -> {
			try {
				while (downloads.get(ch) == download && !download.at.isAfter(download.end)) {
					if (!paused.getOrDefault(ch, false)) {
						LocalDateTime t = download.at;
						byte[] packet = packet(0xbb, Frames.recorded(rec.get("name"), ch, t));
						packet[8] = (byte) (ch + 1);
						write(out, packet);
						download.at = t.plusNanos(Frames.FRAME_MS * 1000000L);
					}
					Thread.sleep(Frames.FRAME_MS);
				}
				if (downloads.remove(ch, download)) {
					byte[] last = packet(0xbb, new byte[0]);
					last[8] = (byte) (ch + 1);
					write(out, last);
				}
			} catch (IOException | InterruptedException e) {
				downloads.remove(ch, download);		// the connection is gone
			}
		}, "dh download " + rec.get("name") + ":" + ch);
		send.setDaemon(true);
		send.start();
	}

	private static void write(OutputStream out, byte[] packet) throws IOException {
		synchronized (out) {
			out.write(packet);
			out.flush();
		}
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
