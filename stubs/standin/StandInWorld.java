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

	public final List<Rec> records = new ArrayList<>();
	private final Map<String, DhDevice> dhDevices = new LinkedHashMap<>();
	private final Map<String, PcdvrServer> pcdvrs = new LinkedHashMap<>();	// pcdvr servers and sites
	private CenterServer center;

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
		for (Rec server : all("server"))
			if ("dh".equals(server.get("kind")))
				dhDevices.put(server.get("name"), new DhDevice(server));
			else
				pcdvrs.put(server.get("name"), new PcdvrServer(this, server));
		for (Rec site : all("site"))
			pcdvrs.put(site.get("name"), new PcdvrServer(this, site));
		Rec centerRec = all("center").isEmpty() ? null : all("center").get(0);
		center = new CenterServer(this, centerRec == null ? 0 : centerRec.getInt("port", 0));
		return this;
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
		Thread.currentThread().join();
	}
}
