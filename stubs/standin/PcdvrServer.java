/*
 * Stand-in (not product code): a "Hybrid NDVR" recorder (kind pcdvr) or a site of the stand-in
 * world, on a loopback port, with a line-based text protocol:
 *   LOGIN <user> <password>      ->  OK | FAIL
 *   LIVE <server> <ch> <stream>  ->  OK, then that camera's frames (see Frames), one every 40 ms,
 *                                    until the client closes; FAIL for a camera it doesn't show
 *   DO                           ->  DO <name>:<0|1>,... ("-" for none): its outputs and their states
 *   DOSWITCH <n>                 ->  OK once output n has switched, FAIL when there is no such output
 *   SEARCH <ch> <begin> <end>    ->  FILES <begin>/<end>,... ("-" for none): the channel's recordings
 *                                    (record server= channel= begin= end=) that meet the range
 *   PLAYFILE <ch> <begin> <end>  ->  OK, then that recording's frames at their pace, until its end
 * Times are ISO local date-times (2026-12-01T08:00:00); a recorded frame shows its camera and time
 * (Frames.recorded).
 * A recorder shows its own cameras and keeps its outputs (dos=, states from dostates=, default 0); a site relays the cameras that the data file puts in it.
 * The password it checks is devpassword when the record has one, else password.
 */
package standin;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PcdvrServer extends LoopbackServer {
	private final StandInWorld world;
	private final StandInWorld.Rec rec;
	private final List<Socket> sessions = new CopyOnWriteArrayList<>();
	private final List<String> streams = new CopyOnWriteArrayList<>();
	private final List<String> outputs;
	private final int[] outputStates;

	PcdvrServer(StandInWorld world, StandInWorld.Rec rec) throws IOException {
		super(rec.getInt("port", 0), rec.kind + " " + rec.get("name"));
		this.world = world;
		this.rec = rec;
		outputs = rec.list("dos");
		outputStates = new int[outputs.size()];
		List<String> states = rec.list("dostates");
		for (int i = 0; i < states.size() && i < outputStates.length; i++)
			outputStates[i] = Integer.parseInt(states.get(i));
		listen();
	}

	/** Logged-in connections that the client still holds open. */
	public int openSessions() {
		return sessions.size();
	}

	/** The state of each output, 0 off and 1 on. */
	public synchronized int[] outputStates() {
		return outputStates.clone();
	}

	/** The streams being sent now, as server:channel:stream. */
	public List<String> streams() {
		return new ArrayList<>(streams);
	}

	@Override
	void serve(Socket socket) {
		try (Socket s = socket) {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
			OutputStream out = s.getOutputStream();
			boolean loggedIn = false;
			String line;
			while ((line = in.readLine()) != null) {
				String[] w = line.split(" ");
				if (w[0].equals("LOGIN") && w.length == 3) {
					loggedIn = w[1].equals(rec.get("user")) && w[2].equals(rec.get("devpassword", rec.get("password")));
					if (loggedIn)
						sessions.add(s);
					reply(out, loggedIn ? "OK" : "FAIL");
				} else if (w[0].equals("DO") && loggedIn) {
					reply(out, "DO " + outputTable());
				} else if (w[0].equals("DOSWITCH") && w.length == 2 && loggedIn) {
					reply(out, switchOutput(Integer.parseInt(w[1])) ? "OK" : "FAIL");
				} else if (w[0].equals("SEARCH") && w.length == 4 && loggedIn) {
					reply(out, "FILES " + search(Integer.parseInt(w[1]), LocalDateTime.parse(w[2]), LocalDateTime.parse(w[3])));
				} else if (w[0].equals("PLAYFILE") && w.length == 4 && loggedIn) {
					reply(out, "OK");
					playFile(out, Integer.parseInt(w[1]), LocalDateTime.parse(w[2]), LocalDateTime.parse(w[3]));
					return;
				} else if (w[0].equals("LIVE") && w.length == 4 && loggedIn && shows(w[1], Integer.parseInt(w[2]))) {
					reply(out, "OK");
					live(out, w[1], Integer.parseInt(w[2]), Integer.parseInt(w[3]));
				} else {
					reply(out, "FAIL");
				}
			}
		} catch (IOException | InterruptedException e) {
			// the client closed the connection
		} finally {
			sessions.remove(socket);
		}
	}

	private synchronized String outputTable() {
		List<String> table = new ArrayList<>();
		for (int i = 0; i < outputs.size(); i++)
			table.add(outputs.get(i) + ":" + outputStates[i]);
		return table.isEmpty() ? "-" : String.join(",", table);
	}

	private synchronized boolean switchOutput(int n) {
		if (n < 0 || n >= outputStates.length)
			return false;
		outputStates[n] = 1 - outputStates[n];
		return true;
	}

	private String search(int ch, LocalDateTime begin, LocalDateTime end) {
		List<String> found = new ArrayList<>();
		for (StandInWorld.Rec record : world.all("record"))
			if (rec.get("name").equals(record.get("server")) && record.getInt("channel", 0) == ch
					&& !LocalDateTime.parse(record.get("end")).isBefore(begin) && !LocalDateTime.parse(record.get("begin")).isAfter(end))
				found.add(record.get("begin") + "/" + record.get("end"));
		found.sort(null);
		return found.isEmpty() ? "-" : String.join(",", found);
	}

	private void playFile(OutputStream out, int ch, LocalDateTime begin, LocalDateTime end) throws IOException, InterruptedException {
		for (LocalDateTime t = begin; !t.isAfter(end); t = t.plusNanos(Frames.FRAME_MS * 1000000L)) {
			out.write(Frames.recorded(rec.get("name"), ch, t));
			out.flush();
			Thread.sleep(Frames.FRAME_MS);
		}
	}

	/** Whether this recorder or site shows camera ch of that server. */
	private boolean shows(String serverName, int ch) {
		StandInWorld.Rec owner = world.find("server", serverName);
		if (owner == null || ch < 0 || ch >= owner.list("cameras").size())
			return false;
		if (rec.kind.equals("server"))
			return serverName.equals(rec.get("name"));
		List<String> sites = owner.list("sites");
		return ch < sites.size() && sites.get(ch).equals(rec.get("name"));
	}

	private void live(OutputStream out, String serverName, int ch, int stream) throws IOException, InterruptedException {
		String key = serverName + ":" + ch + ":" + stream;
		streams.add(key);
		try {
			for (long n = 0;; n++) {
				out.write(Frames.make(serverName, ch, stream, n, world.ptz(serverName, ch).position()));
				out.flush();
				Thread.sleep(Frames.FRAME_MS);
			}
		} finally {
			streams.remove(key);
		}
	}

	private static void reply(OutputStream out, String line) throws IOException {
		out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
		out.flush();
	}

	/** Reads one reply line of this protocol, byte by byte, so that the frames after it stay unread. */
	static String readLine(DataInputStream in) throws IOException {
		StringBuilder line = new StringBuilder();
		int c;
		while ((c = in.read()) != '\n') {
			if (c < 0)
				throw new IOException("closed");
			line.append((char) c);
		}
		return line.toString();
	}
}
