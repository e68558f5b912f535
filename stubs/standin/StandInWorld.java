/*
 * Stand-in (not product code): the world the app talks to, for tests and the start. It reads one
 * plain text data file (see world.txt) and serves its recorders on loopback ports.
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class StandInWorld {

	/** One line of the data file: its kind and its key=value fields. */
	public static class Rec {
		public final String kind;
		public final Map<String, String> fields = new LinkedHashMap<>();

		Rec(String line) {
			String[] parts = line.trim().split("\\s+");
			kind = parts[0];
			for (int i = 1; i < parts.length; i++) {
				int eq = parts[i].indexOf('=');
				fields.put(parts[i].substring(0, eq), parts[i].substring(eq + 1));
			}
		}

		public String get(String key) {
			return fields.get(key);
		}

		public String get(String key, String dflt) {
			return fields.getOrDefault(key, dflt);
		}

		public int getInt(String key, int dflt) {
			String value = fields.get(key);
			return value == null ? dflt : Integer.parseInt(value);
		}

		/** A comma-separated list; empty when the key is missing. */
		public List<String> list(String key) {
			String value = fields.get(key);
			List<String> items = new ArrayList<>();
			if (value != null && !value.isEmpty())
				for (String item : value.split(","))
					items.add(item);
			return items;
		}
	}

	public final List<Rec> records = new CopyOnWriteArrayList<>();
	private final Map<String, DhDevice> dhDevices = new LinkedHashMap<>();
	private final Map<String, PcdvrServer> pcdvrs = new LinkedHashMap<>();	// pcdvr servers and sites
	private CenterServer center;
	private final Map<String, Ptz> cameras = new ConcurrentHashMap<>();

	public StandInWorld(List<String> lines) {
		for (String line : lines)
			if (!line.trim().isEmpty() && !line.trim().startsWith("#"))
				records.add(new Rec(line));
	}

	public static StandInWorld load(File dataFile) throws IOException {
		return new StandInWorld(Files.readAllLines(dataFile.toPath(), StandardCharsets.UTF_8));
	}

	public List<Rec> all(String kind) {
		List<Rec> found = new ArrayList<>();
		for (Rec rec : records)
			if (rec.kind.equals(kind))
				found.add(rec);
		return found;
	}

	/** The record of this kind with this name, or null. */
	public Rec find(String kind, String name) {
		for (Rec rec : all(kind))
			if (name.equals(rec.get("name")))
				return rec;
		return null;
	}

	/** Opens every listening port (port=0 takes a free one). */
	public StandInWorld start() throws IOException {
		for (Rec rec : records)
			serve(rec);
		Rec centerRec = all("center").isEmpty() ? null : all("center").get(0);
		center = new CenterServer(this, centerRec == null ? 0 : centerRec.getInt("port", 0));
		return this;
	}

	/** Starts the stand-in of a server or a site. */
	private void serve(Rec rec) throws IOException {
		if (rec.kind.equals("server") && "dh".equals(rec.get("kind")))
			dhDevices.put(rec.get("name"), new DhDevice(this, rec));
		else if (rec.kind.equals("server") || rec.kind.equals("site"))
			pcdvrs.put(rec.get("name"), new PcdvrServer(this, rec));
	}

	/**
	 * Changes the running world, as a center's operators would, and tells the logged-in clients:
	 *   status server|site <name> 0|1   the server or site goes offline or online
	 *   close <server> <ch> <stream>     the center closes that image
	 *   drop <kind> <name>               the record leaves the center data
	 *   <kind> name=... ...              a record is added, or replaces the one of that kind and name
	 */
	public void command(String line) throws IOException {
		String[] w = line.trim().split("\\s+");
		if (w[0].equals("status")) {
			center.status(w[1], w[2], Integer.parseInt(w[3]));
		} else if (w[0].equals("close")) {
			center.closeImage(w[1], Integer.parseInt(w[2]), Integer.parseInt(w[3]));
		} else {
			Rec rec = w[0].equals("drop") ? null : new Rec(line);
			Rec old = rec == null ? find(w[1], w[2]) : find(rec.kind, rec.get("name"));
			if (old != null)
				records.remove(old);
			if (rec != null) {
				records.add(rec);
				if (old == null)
					serve(rec);
			}
			center.dataChanged();
		}
	}

	public void stop() {
		center.stop();
		for (DhDevice device : dhDevices.values())
			device.stop();
		for (PcdvrServer recorder : pcdvrs.values())
			recorder.stop();
	}

	/** The port a server or site listens on. */
	int portOf(Rec rec) {
		DhDevice device = dhDevices.get(rec.get("name"));
		return device != null && rec.kind.equals("server") ? device.getPort() : pcdvrs.get(rec.get("name")).getPort();
	}

	public CenterServer center() {
		return center;
	}

	public DhDevice dhDevice(String name) {
		return dhDevices.get(name);
	}

	/** Where camera ch of a server points. */
	public Ptz ptz(String server, int ch) {
		return cameras.computeIfAbsent(server + ":" + ch, key -> new Ptz(this, server, ch));
	}

	/** A pcdvr server or a site. */
	public PcdvrServer pcdvr(String name) {
		return pcdvrs.get(name);
	}

	public static void main(String[] args) throws Exception {
		StandInWorld world = load(new File(args.length > 0 ? args[0] : "stubs/world.txt")).start();
		System.out.println("center on " + CenterServer.LOOPBACK + ":" + world.center.getPort());
		for (Map.Entry<String, DhDevice> dh : world.dhDevices.entrySet())
			System.out.println("dh device " + dh.getKey() + " on " + CenterServer.LOOPBACK + ":" + dh.getValue().getPort());
		for (Map.Entry<String, PcdvrServer> pcdvr : world.pcdvrs.entrySet())
			System.out.println(pcdvr.getKey() + " on " + CenterServer.LOOPBACK + ":" + pcdvr.getValue().getPort());
		Scanner commands = new Scanner(System.in);
		while (commands.hasNextLine()) {
			try {
				world.command(commands.nextLine());
			} catch (RuntimeException | IOException e) {
				System.out.println("not understood: " + e);
			}
		}
		Thread.currentThread().join();
	}
}
