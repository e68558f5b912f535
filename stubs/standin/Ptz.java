/*
 * Stand-in (not product code): where one camera of the stand-in world points. Its server keeps its
 * pan, tilt, zoom, focus and iris; a PTZ command changes one of them by one step every 40 ms from
 * its start to its stop, and calling a preset (command 19) moves the camera to that preset of the
 * data file (preset server= channel= no= name= pan= tilt= zoom=).
 */
package standin;

public class Ptz {
	public static final int PAN = 0, TILT = 1, ZOOM = 2, FOCUS = 3, IRIS = 4;
	static final int STEP_MS = 40;

	private final StandInWorld world;
	private final String server;
	private final int ch;
	private final int[] values = new int[5];
	private int running;		// the command that runs, 0 for none
	private long since;

	Ptz(StandInWorld world, String server, int ch) {
		this.world = world;
		this.server = server;
		this.ch = ch;
	}

	/** Pan, tilt, zoom, focus and iris now. */
	public synchronized int[] position() {
		settle();
		return values.clone();
	}

	/** A command: arg 1 starts it and 0 stops it; for command 19, arg is the preset's number. */
	synchronized void command(int cmd, long arg) {
		settle();
		if (cmd == 19) {
			for (StandInWorld.Rec preset : world.all("preset"))
				if (server.equals(preset.get("server")) && preset.getInt("channel", 0) == ch && preset.getInt("no", 0) == arg) {
					values[PAN] = preset.getInt("pan", 0);
					values[TILT] = preset.getInt("tilt", 0);
					values[ZOOM] = preset.getInt("zoom", 0);
					running = 0;
				}
		} else if (arg == 1 && axis(cmd) >= 0) {
			running = cmd;
			since = System.currentTimeMillis();
		} else if (arg == 0 && cmd == running) {
			running = 0;
		}
	}

	private void settle() {
		long steps = (System.currentTimeMillis() - since) / STEP_MS;
		if (running != 0 && steps > 0) {
			values[axis(running)] += steps * direction(running);
			since += steps * STEP_MS;
		}
	}

	/** 1, 2 focus; 3, 4 iris; 5, 6 up, down; 7, 8 right, left; 16, 17 zoom in, out. */
	private static int axis(int cmd) {
		switch (cmd) {
		case 1: case 2: return FOCUS;
		case 3: case 4: return IRIS;
		case 5: case 6: return TILT;
		case 7: case 8: return PAN;
		case 16: case 17: return ZOOM;
		default: return -1;
		}
	}

	private static int direction(int cmd) {
		return cmd == 2 || cmd == 4 || cmd == 5 || cmd == 8 || cmd == 17 ? -1 : 1;
	}
}
