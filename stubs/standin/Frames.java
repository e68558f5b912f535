/*
 * Stand-in (not product code): the video frames of the stand-in world, in place of a real codec.
 * A frame is an 8-byte header (width, height: little-endian ints) and raw BGR pixels, bottom row
 * first, width a multiple of 4. A camera's frames are its own colour with a white bar whose place
 * moves with the frame number and a black square where the camera points (pan, tilt), so what shows
 * follows what was asked for.
 */
package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.time.LocalDateTime;

public final class Frames {
	static final int HEADER = 8;
	static final int BAR = 4;
	static final int MARK = 8;
	static final int FRAME_MS = 40;		// 25 frames a second

	private Frames() {
	}

	/** The colour (0xRRGGBB) of camera ch of a server. */
	public static int colour(String server, int ch) {
		int hash = server.hashCode();
		return (0x40 + (hash & 0x7f)) << 16 | (0x40 + ((hash >> 8) & 0x7f)) << 8 | (0x30 + 0x40 * (ch % 4));
	}

	/** Main stream 160x120, sub stream 80x60. */
	public static int width(int stream) {
		return stream == 0 ? 160 : 80;
	}

	/** The place of the white bar in frame n. */
	public static int barAt(int width, long n) {
		return (int) ((n * BAR) % width);
	}

	/** Where the black square's corner is in a frame of that width and height, for a camera's pan and tilt. */
	public static int[] markAt(int width, int height, int[] position) {
		return new int[] { Math.floorMod(width / 2 + position[Ptz.PAN], width - MARK), Math.floorMod(height / 2 + position[Ptz.TILT], height - MARK) };
	}

	/** Frame n of camera ch of a server, on the main (0) or sub (1) stream, pointing at position. */
	public static byte[] make(String server, int ch, int stream, long n, int[] position) {
		int w = width(stream);
		int h = w * 3 / 4;
		byte[] frame = new byte[HEADER + w * h * 3];
		DhDevice.putLeInt(frame, 0, w);
		DhDevice.putLeInt(frame, 4, h);
		int rgb = colour(server, ch);
		int bar = barAt(w, n);
		int[] mark = markAt(w, h, position);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++) {
				int p = HEADER + ((h - 1 - y) * w + x) * 3;		// bottom row first
				boolean white = x >= bar && x < bar + BAR;
				boolean black = x >= mark[0] && x < mark[0] + MARK && y >= mark[1] && y < mark[1] + MARK;
				int c = black ? 0 : white ? 0xffffff : rgb;
				frame[p] = (byte) c;
				frame[p + 1] = (byte) (c >> 8);
				frame[p + 2] = (byte) (c >> 16);
			}
		return frame;
	}

	/**
	 * The frame of a recording of camera ch at time t: its bar placed by the time of day, its
	 * square by the minute (down) and second (across).
	 */
	public static byte[] recorded(String server, int ch, LocalDateTime t) {
		return make(server, ch, 0, t.toLocalTime().toNanoOfDay() / 1000000 / FRAME_MS, new int[] { t.getSecond(), t.getMinute(), 0, 0, 0 });
	}

	/** Reads one frame from a stream. */
	static byte[] read(DataInputStream in) throws IOException {
		byte[] header = new byte[HEADER];
		in.readFully(header);
		byte[] frame = new byte[HEADER + DhDevice.leInt(header, 0) * DhDevice.leInt(header, 4) * 3];
		System.arraycopy(header, 0, frame, 0, HEADER);
		in.readFully(frame, HEADER, frame.length - HEADER);
		return frame;
	}

	/**
	 * Turns a frame into the app's buffer as the decoder does: BGR pixels in rgb, width and height
	 * in info[0] and info[1]. Returns the byte count, or -1 when there is no frame or it does not fit.
	 */
	static int decode(byte[] frame, byte[] rgb, int size, int[] info) {
		if (frame == null || frame.length - HEADER > Math.min(size, rgb.length))
			return -1;
		info[0] = DhDevice.leInt(frame, 0);
		info[1] = DhDevice.leInt(frame, 4);
		System.arraycopy(frame, HEADER, rgb, 0, frame.length - HEADER);
		return frame.length - HEADER;
	}
}
