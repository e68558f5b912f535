/*
 * Stand-in (not product code) for the native libraries behind MPClientApplication, which can't be
 * had: a Robolectric shadow of the natives that a job reaches. The center part talks to the
 * stand-in center (CenterServer) and, like the real library, calls JniCallback from its own thread.
 * The R_ part logs in to pcdvr servers and sites (PcdvrServer) and keeps each live channel's
 * latest frame, which native_R_getRGBData hands out once. The D_ part decodes the dh streams that
 * the app feeds it (a "DAHUA" header, then the device's frames; see Frames). The B_ part searches
 * and plays a pcdvr server's recordings, and saves a played one as SAVE_DIR/<name>.mp4: the "DAHUA"
 * header and the frames, as the dh save writes them and the file player reads them. The P_ part is
 * that file player: 25 frames a second, times in milliseconds.
 */
package standin;

import com.rennodor.activities.MPClientApplication;
import com.rennodor.mgr.JniCallback;
import com.rennodor.tools.SYSTEMTIME;
import com.rennodor.tools.tCenterPresetInfo;
import com.rennodor.tools.tCenterServerInfo;
import com.rennodor.tools.tConSite;
import com.rennodor.tools.tFileInfo;
import com.rennodor.tools.tServerDetailInfo;
import com.rennodor.tools.tagDOInfo;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;

@Implements(MPClientApplication.class)
public class ShadowMPClientApplication extends ShadowApplication {
	private Socket center;
	private PrintWriter centerOut;
	private String account;
	private String password;
	private final Map<String, Integer> decoders = new HashMap<>();	// dh device -> channels
	private final Map<String, String[]> devices = new HashMap<>();	// name -> ip, port, user, password
	private final Set<String> searchObjs = new HashSet<>();
	private final Map<String, Socket> serverObjs = new HashMap<>();	// name -> logged-in connection
	private final Map<String, LiveChannel> channels = new HashMap<>();	// device/camera/channel
	private final Map<String, Decoder> dhDecoders = new HashMap<>();	// server/channel, while started
	private final Map<String, List<String[]>> searches = new HashMap<>();	// server/channel -> {begin, end} found
	private final Map<String, FilePlay> filePlays = new HashMap<>();	// server/channel/file
	private OutputStream dhSave;		// the one dh save file
	private final FilePlayer player = new FilePlayer();

	/** The local file player: the opened file's frames, where it is, and how fast it goes. */
	private static class FilePlayer {
		List<byte[]> frames = new ArrayList<>();
		long position;		// ms
		long since;			// when position was last settled, while playing
		boolean playing;
		int speed;			// 2^speed times as fast
		int shown = -1;		// the frame handed out last

		synchronized boolean open(String path) {
			stop();
			frames = new ArrayList<>();
			try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(path)))) {
				in.mark(8);
				byte[] header = new byte[8];
				in.readFully(header);
				if (!Arrays.equals(header, STREAM_HEADER))
					in.reset();
				while (in.available() > 0)
					frames.add(Frames.read(in));
			} catch (IOException | RuntimeException e) {
				// what was read until then plays
			}
			return !frames.isEmpty();
		}

		synchronized void settle() {
			long now = System.currentTimeMillis();
			if (playing) {
				position = Math.min(total(), position + (long) ((now - since) * Math.pow(2, speed)));
				playing = position < total();
			}
			since = now;
		}

		long total() {
			return (long) frames.size() * Frames.FRAME_MS;
		}

		synchronized boolean play() {
			settle();
			playing = !frames.isEmpty();
			return playing;
		}

		synchronized void stop() {
			playing = false;
			position = 0;
			speed = 0;
			shown = -1;
		}

		/** Moves one frame while paused: 1 forward, -1 back. */
		synchronized int step(int by) {
			settle();
			if (frames.isEmpty() || playing)
				return -1;
			position = Math.max(0, Math.min(total() - Frames.FRAME_MS, (position / Frames.FRAME_MS + by) * Frames.FRAME_MS));
			return 0;
		}

		synchronized byte[] frame() {
			settle();
			int at = (int) Math.min(frames.size() - 1, position / Frames.FRAME_MS);
			if (at < 0 || at == shown)
				return null;
			shown = at;
			return frames.get(at);
		}
	}
	static final File SAVE_DIR = new File("/sdcard/MPClient");
	static final byte[] STREAM_HEADER = { 'D', 'A', 'H', 'U', 'A', 0, 0, 0 };

	/** One recording being played: its connection, its latest frame, and the file it is saved to. */
	private static class FilePlay extends LiveChannel {
		final String saveName;
		OutputStream save;

		FilePlay(String device, Socket socket, String saveName) {
			super(device, socket);
			this.saveName = saveName;
		}

		@Override
		synchronized void put(byte[] frame) {
			super.put(frame);
			try {
				if (save != null)
					save.write(frame);
			} catch (IOException e) {
				save = null;
			}
		}

		synchronized boolean save(boolean start) {
			try {
				if (start && save == null) {
					SAVE_DIR.mkdirs();
					save = new FileOutputStream(new File(SAVE_DIR, saveName + ".mp4"));
					save.write(STREAM_HEADER);
				} else if (!start && save != null) {
					save.close();
					save = null;
				}
				return true;
			} catch (IOException e) {
				return false;
			}
		}
	}

	/**
	 * One dh decoder: the bytes fed to it that don't make a whole frame yet, its latest frame, and
	 * how many frames it has played since it started or was reset (25 a second).
	 */
	private static class Decoder {
		byte[] pending = new byte[0];
		byte[] latest;
		long frames;

		/** Type 106 is the stream header, which starts the stream over; 107 and 108 are its data, cut into frames here. */
		synchronized boolean input(byte[] data, int len, int type) {
			if (type == 106) {
				pending = new byte[0];
				return len >= 5 && new String(data, 0, 5, StandardCharsets.US_ASCII).equals("DAHUA");
			}
			if (type != 107 && type != 108)
				return false;
			byte[] joined = Arrays.copyOf(pending, pending.length + len);
			System.arraycopy(data, 0, joined, pending.length, len);
			int at = 0;
			while (joined.length - at >= Frames.HEADER) {
				int size = Frames.HEADER + DhDevice.leInt(joined, at) * DhDevice.leInt(joined, at + 4) * 3;
				if (joined.length - at < size)
					break;
				latest = Arrays.copyOfRange(joined, at, at + size);
				frames++;
				at += size;
			}
			pending = Arrays.copyOfRange(joined, at, joined.length);
			return true;
		}

		synchronized byte[] take() {
			byte[] frame = latest;
			latest = null;
			return frame;
		}

		synchronized void reset(boolean buffer, boolean sync, boolean playedTime) {
			if (buffer)
				latest = null;
			if (buffer || sync)
				pending = new byte[0];
			if (playedTime)
				frames = 0;
		}

		synchronized long playedSeconds() {
			return frames * Frames.FRAME_MS / 1000;
		}
	}

	/** One live stream: its connection and the latest frame not yet handed out. */
	static class LiveChannel {
		final String device;
		final Socket socket;
		byte[] latest;

		LiveChannel(String device, Socket socket) {
			this.device = device;
			this.socket = socket;
		}

		synchronized byte[] take() {
			byte[] frame = latest;
			latest = null;
			return frame;
		}

		synchronized void put(byte[] frame) {
			latest = frame;
		}
	}

	/** Connects to the center at ip:port; false when nothing answers there. */
	@Implementation
	protected synchronized boolean native_M_mpClientStart(String ip, int port, String devID, String keys, int serverDomain) {
		native_M_mpClientStop();
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(ip, port), 3000);
			centerOut = new PrintWriter(socket.getOutputStream(), true);
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			Thread reader = new Thread(() -> readCenter(in), "native client");
			reader.setDaemon(true);
			reader.start();
		} catch (IOException | IllegalArgumentException e) {
			return false;
		}
		center = socket;
		account = devID;
		password = keys;
		return true;
	}

	/** Sends the login; the answer comes back as a JniCallback. */
	@Implementation
	protected synchronized boolean native_M_mpClientLoginCenter(int nCenterId) {
		if (centerOut == null)
			return false;
		centerOut.println("LOGIN " + account + " " + password);
		return !centerOut.checkError();
	}

	@Implementation
	protected synchronized boolean native_M_mpClientStop() {
		if (center != null) {
			try {
				center.close();
			} catch (IOException e) {
			}
		}
		center = null;
		centerOut = null;
		return true;
	}

	@Implementation
	protected boolean native_D_dahuaAddDecObj(String strDevName, int nCount) {
		synchronized (decoders) {
			decoders.put(strDevName, nCount);
		}
		return true;
	}

	@Implementation
	protected int native_D_dahuaDelDecObj(String strDevName) {
		synchronized (decoders) {
			dhDecoders.keySet().removeIf(key -> key.startsWith(strDevName + "/"));
			return decoders.remove(strDevName) != null ? 0 : -1;
		}
	}

	/** Opens decoder (server, channel), mode 4 live or 5 playback, among those that AddDecObj made. */
	@Implementation
	protected boolean native_D_dahuaStart(String strDevName, int nChannel, int nStreamType) {
		synchronized (decoders) {
			Integer count = decoders.get(strDevName);
			if (count == null || nChannel < 0 || nChannel >= count)
				return false;
			dhDecoders.put(strDevName + "/" + nChannel, new Decoder());
			return true;
		}
	}

	@Implementation
	protected int native_D_dahuaStop(String strDevName, int nChannel) {
		synchronized (decoders) {
			return dhDecoders.remove(strDevName + "/" + nChannel) != null ? 0 : -1;
		}
	}

	@Implementation
	protected boolean native_D_dahuaInputData(String strDevName, int nChannel, byte[] data, int nLen, int nType) {
		Decoder decoder = dhDecoder(strDevName, nChannel);
		return decoder != null && decoder.input(data, nLen, nType);
	}

	/** The decoder's latest frame not handed out yet; 0 when there is none, -1 when no such decoder is started. */
	@Implementation
	protected int native_D_dahuaGetDecData(String strDevName, int nChannel, byte[] rgbData, int nBufferSize, int[] nWidth, int nType) {
		Decoder decoder = dhDecoder(strDevName, nChannel);
		if (decoder == null)
			return -1;
		byte[] frame = decoder.take();
		return frame == null ? 0 : Frames.decode(frame, rgbData, nBufferSize, nWidth);
	}

	@Implementation
	protected int native_D_dahuaClearBuffer(String strDevName, int nChannel) {
		return reset(strDevName, nChannel, true, false, false);
	}

	@Implementation
	protected int native_D_dahuaResetPlayedTime(String strDevName, int nChannel) {
		return reset(strDevName, nChannel, false, false, true);
	}

	/** After a seek: what was buffered goes, and the played time counts from there. */
	@Implementation
	protected int native_D_dahuaResetPlayer(String strDevName, int nChannel) {
		return reset(strDevName, nChannel, true, true, true);
	}

	@Implementation
	protected int native_D_dahuaResetDHSyn(String strDevName, int nChannel) {
		return reset(strDevName, nChannel, false, true, false);
	}

	/** Seconds played since the decoder started or its played time was reset; 0 for none. */
	@Implementation
	protected long native_D_dahuaGetPlayedTime(String strDevName, int nChannel) {
		Decoder decoder = dhDecoder(strDevName, nChannel);
		return decoder == null ? 0 : decoder.playedSeconds();
	}

	/** Opens SAVE_DIR/<strFileName>.mp4 and writes the stream's header to it. */
	@Implementation
	protected synchronized boolean native_D_dahuaStartSave(String strFileName, byte[] header, int nHeaderLen) {
		native_D_dahuaStopSave();
		try {
			SAVE_DIR.mkdirs();
			dhSave = new FileOutputStream(new File(SAVE_DIR, strFileName + ".mp4"));
			dhSave.write(header, 0, nHeaderLen);
			return true;
		} catch (IOException e) {
			dhSave = null;
			return false;
		}
	}

	@Implementation
	protected synchronized boolean native_D_dahuaSaveData(byte[] data, int nLen) {
		try {
			if (dhSave != null)
				dhSave.write(data, 0, nLen);
			return dhSave != null;
		} catch (IOException e) {
			return false;
		}
	}

	@Implementation
	protected synchronized int native_D_dahuaStopSave() {
		try {
			if (dhSave != null)
				dhSave.close();
		} catch (IOException e) {
		}
		int was = dhSave != null ? 0 : -1;
		dhSave = null;
		return was;
	}

	@Implementation
	protected boolean native_P_openFile(String strFileName) {
		return strFileName != null && player.open(strFileName);
	}

	@Implementation
	protected boolean native_P_play() {
		return player.play();
	}

	/** Holds the frame; play goes on from there. */
	@Implementation
	protected boolean native_P_pause() {
		synchronized (player) {
			player.settle();
			player.playing = false;
			return !player.frames.isEmpty();
		}
	}

	@Implementation
	protected boolean native_P_stop() {
		player.stop();
		return true;
	}

	@Implementation
	protected boolean native_P_fast() {
		synchronized (player) {
			player.settle();
			player.speed = Math.min(3, player.speed + 1);
			return true;
		}
	}

	@Implementation
	protected boolean native_P_slow() {
		synchronized (player) {
			player.settle();
			player.speed = Math.max(-3, player.speed - 1);
			return true;
		}
	}

	@Implementation
	protected int native_P_nextFrame() {
		return player.step(1);
	}

	@Implementation
	protected int native_P_upframe() {
		return player.step(-1);
	}

	@Implementation
	protected long native_P_getTotalFileTime() {
		synchronized (player) {
			return player.total();
		}
	}

	@Implementation
	protected long native_P_getPlayedTime() {
		synchronized (player) {
			player.settle();
			return player.position;
		}
	}

	@Implementation
	protected boolean native_P_setPlayedTime(long time) {
		synchronized (player) {
			player.settle();
			player.position = Math.max(0, Math.min(player.total(), time));
			return !player.frames.isEmpty();
		}
	}

	/** The frame at the played time, when it is not the one handed out last; 0 otherwise. */
	@Implementation
	protected int native_P_getRGBData(byte[] rgbData, int nBufferSize, int[] decodeInfo, int nFlag) {
		byte[] frame = player.frame();
		return frame == null ? 0 : Frames.decode(frame, rgbData, nBufferSize, decodeInfo);
	}

	private int reset(String server, int ch, boolean buffer, boolean sync, boolean playedTime) {
		Decoder decoder = dhDecoder(server, ch);
		if (decoder != null)
			decoder.reset(buffer, sync, playedTime);
		return decoder != null ? 0 : -1;
	}

	private Decoder dhDecoder(String server, int ch) {
		synchronized (decoders) {
			return dhDecoders.get(server + "/" + ch);
		}
	}

	/** Asks the center; the answer comes back as imageRequestCallback. */
	@Implementation
	protected synchronized int native_M_mpClientVerifyPermission(String strDevName, int nChannel, int nPermission, int nFlag) {
		if (centerOut == null)
			return -1;
		centerOut.println("VERIFY " + strDevName + " " + nChannel + " " + nPermission);
		return 0;
	}

	@Implementation
	protected synchronized int native_M_mpClientCloseImage(String strDevName, int nChannel, int nType, int nFlag) {
		if (centerOut == null)
			return -1;
		centerOut.println("CLOSEIMAGE " + strDevName + " " + nChannel + " " + nType);
		return 0;
	}

	/** Start (1) or stop (0), or for command 19 the preset's number, travels in lSpeed, as the app passes it. */
	@Implementation
	protected synchronized int native_M_mpClientCenterControlPTZ(String strDevName, int nChannel, long lPtzCmd, long lSpeed, int nStop) {
		if (centerOut == null)
			return -1;
		centerOut.println("PTZ " + strDevName + " " + nChannel + " " + lPtzCmd + " " + lSpeed);
		return 0;
	}

	/** Asks the center; the answer comes back as presetInfoCallback. */
	@Implementation
	protected synchronized long native_M_mpClientGetPtzPreset(String strDevName, int nChannel) {
		if (centerOut == null)
			return -1;
		centerOut.println("PRESETS " + strDevName + " " + nChannel);
		return 0;
	}

	@Implementation
	protected synchronized int native_AddDevice(String strDevName, String strIp, int nPort, String strUser, String strPwd) {
		devices.put(strDevName, new String[] { strIp, String.valueOf(nPort), strUser, strPwd });
		return 0;
	}

	@Implementation
	protected synchronized int native_DelDevice(String strDevName) {
		native_R_stopServerObj(strDevName);
		return devices.remove(strDevName) != null ? 0 : -1;
	}

	@Implementation
	protected synchronized boolean native_B_startSearchObj(String strDevName) {
		return devices.containsKey(strDevName) && searchObjs.add(strDevName);
	}

	@Implementation
	protected synchronized boolean native_B_stopSearchObj(String strDevName) {
		return searchObjs.remove(strDevName);
	}

	/** Connects and logs in to the device or site that native_AddDevice registered. */
	@Implementation
	protected synchronized boolean native_R_startServerObj(String strDevName) {
		if (serverObjs.containsKey(strDevName))
			return true;
		Socket socket = logIn(strDevName);
		if (socket != null)
			serverObjs.put(strDevName, socket);
		return socket != null;
	}

	/** Logs out of the device or site, which ends its channels too. */
	@Implementation
	protected synchronized boolean native_R_stopServerObj(String strDevName) {
		for (String key : new ArrayList<>(channels.keySet()))
			if (channels.get(key).device.equals(strDevName))
				close(channels.remove(key).socket);
		Socket socket = serverObjs.remove(strDevName);
		close(socket);
		return socket != null;
	}

	/** Starts channel ch of server strCameraName, from that server or relayed by the site strDevName. */
	@Implementation
	protected synchronized boolean native_R_startChannel(String strDevName, int nChannel, String strCameraName, int nStreamType,
			int nChannelIndex) {
		if (!serverObjs.containsKey(strDevName))
			return false;
		native_R_stopChannel(strDevName, strCameraName, nChannel);
		LiveChannel channel = stream(strDevName, "LIVE " + strCameraName + " " + nChannel + " " + nStreamType,
				socket -> new LiveChannel(strDevName, socket), "native live " + strCameraName + ":" + nChannel);
		if (channel != null)
			channels.put(strDevName + "/" + strCameraName + "/" + nChannel, channel);
		return channel != null;
	}

	/**
	 * Logs in to the device or site and asks it for a stream; once it says OK, a thread puts the
	 * frames it sends into the channel that make builds. Null when it refuses or can't be reached.
	 */
	private <C extends LiveChannel> C stream(String device, String request, Function<Socket, C> make, String thread) {
		Socket socket = logIn(device);
		if (socket == null)
			return null;
		try {
			socket.getOutputStream().write((request + "\n").getBytes(StandardCharsets.UTF_8));
			DataInputStream in = new DataInputStream(socket.getInputStream());
			if (PcdvrServer.readLine(in).equals("OK")) {
				C channel = make.apply(socket);
				Thread reader = new Thread(() -> {
					try {
						while (true)
							channel.put(Frames.read(in));
					} catch (IOException e) {
						// stopped, or the stream ended
					}
				}, thread);
				reader.setDaemon(true);
				reader.start();
				return channel;
			}
		} catch (IOException e) {
		}
		close(socket);
		return null;
	}

	@Implementation
	protected synchronized boolean native_R_stopChannel(String strDevName, String strCameraName, int nChannel) {
		LiveChannel channel = channels.remove(strDevName + "/" + strCameraName + "/" + nChannel);
		if (channel != null)
			close(channel.socket);
		return channel != null;
	}

	/** The channel's latest frame that was not handed out yet, decoded; 0 when there is none. */
	@Implementation
	protected int native_R_getRGBData(String strDevName, String strCameraName, int nChannel, byte[] rgbData, int nBufferSize,
			int[] decodeInfo, int nFlag) {
		LiveChannel channel;
		synchronized (this) {
			channel = channels.get(strDevName + "/" + strCameraName + "/" + nChannel);
		}
		byte[] frame = channel == null ? null : channel.take();
		return frame == null ? 0 : Frames.decode(frame, rgbData, nBufferSize, decodeInfo);
	}

	/** The outputs of a connected pcdvr server, as it reports them; null when it is not connected. */
	@Implementation
	protected synchronized tagDOInfo native_R_getDoInformations(String strDevName) {
		String reply = ask(strDevName, "DO");
		if (reply == null || !reply.startsWith("DO "))
			return null;
		tagDOInfo outputs = new tagDOInfo();
		for (String output : reply.substring(3).equals("-") ? new String[0] : reply.substring(3).split(",")) {
			outputs.szDOName[outputs.iTotalDOCount] = output.substring(0, output.lastIndexOf(':'));
			outputs.iDOStatus[outputs.iTotalDOCount++] = Integer.parseInt(output.substring(output.lastIndexOf(':') + 1));
		}
		return outputs;
	}

	/** Asks the server to switch output n; once it has, doStatusChangedCallback comes from another thread. */
	@Implementation
	protected int native_R_controlDoStatus(String strDevName, int nDoIndex) {
		synchronized (this) {
			if (!serverObjs.containsKey(strDevName))
				return -1;
		}
		Thread request = new Thread(() -> {
			if ("OK".equals(ask(strDevName, "DOSWITCH " + nDoIndex)))
				JniCallback.doStatusChangedCallback();
		}, "native DO " + strDevName);
		request.setDaemon(true);
		request.start();
		return 0;
	}

	/** Searches (server, channel) in the range on the server, synchronously; how many recordings it found. */
	@Implementation
	protected synchronized int native_B_getCameraFileList(String strDevName, int nChannel, SYSTEMTIME sTime, SYSTEMTIME eTime) {
		String reply = searchObjs.contains(strDevName) ? ask(strDevName, "SEARCH " + nChannel + " " + time(sTime) + " " + time(eTime)) : null;
		if (reply == null || !reply.startsWith("FILES "))
			return -1;
		List<String[]> found = new ArrayList<>();
		for (String file : reply.substring(6).equals("-") ? new String[0] : reply.substring(6).split(","))
			found.add(file.split("/"));
		searches.put(strDevName + "/" + nChannel, found);
		return found.size();
	}

	@Implementation
	protected synchronized int native_B_getFileNumber(String strDevName, int nChannel) {
		List<String[]> found = searches.get(strDevName + "/" + nChannel);
		return found == null ? 0 : found.size();
	}

	@Implementation
	protected synchronized tFileInfo native_B_findFileInfoViaLocal(String strDevName, int nChannel, int nFileIndex) {
		String[] file = found(strDevName, nChannel, nFileIndex);
		if (file == null)
			return null;
		tFileInfo info = make(tFileInfo.class);
		info.wFileIndex = nFileIndex;
		info.stBeginTime = systemTime(LocalDateTime.parse(file[0]));
		info.stEndTime = systemTime(LocalDateTime.parse(file[1]));
		return info;
	}

	/** Plays recording nFileIndex of the last search of (server, channel), from the server. */
	@Implementation
	protected synchronized boolean native_B_questPlayFile(String strDevName, int nChannel, int nFileIndex, boolean bLocal) {
		String[] file = found(strDevName, nChannel, nFileIndex);
		if (file == null || !searchObjs.contains(strDevName))
			return false;
		native_B_questStopFile(strDevName, nChannel, nFileIndex);
		LocalDateTime begin = LocalDateTime.parse(file[0]);
		String saveName = String.format("%s_CH%02d_%02d%02d-%02d%02d%02d", strDevName, nChannel + 1, begin.getMonthValue(),
				begin.getDayOfMonth(), begin.getHour(), begin.getMinute(), begin.getSecond());
		FilePlay play = stream(strDevName, "PLAYFILE " + nChannel + " " + file[0] + " " + file[1],
				socket -> new FilePlay(strDevName, socket, saveName), "native file play " + strDevName + ":" + nChannel);
		if (play != null)
			filePlays.put(strDevName + "/" + nChannel + "/" + nFileIndex, play);
		return play != null;
	}

	@Implementation
	protected synchronized boolean native_B_questStopFile(String strDevName, int nChannel, int nFileIndex) {
		FilePlay play = filePlays.remove(strDevName + "/" + nChannel + "/" + nFileIndex);
		if (play != null) {
			play.save(false);
			close(play.socket);
		}
		return play != null;
	}

	@Implementation
	protected synchronized boolean native_B_questStartSave(String strDevName, int nChannel, int nFileIndex) {
		FilePlay play = filePlays.get(strDevName + "/" + nChannel + "/" + nFileIndex);
		return play != null && play.save(true);
	}

	@Implementation
	protected synchronized boolean native_B_questStopSave(String strDevName, int nChannel, int nFileIndex) {
		FilePlay play = filePlays.get(strDevName + "/" + nChannel + "/" + nFileIndex);
		return play != null && play.save(false);
	}

	/** The latest frame of that recording's play not handed out yet, decoded; 0 when there is none. */
	@Implementation
	protected int native_B_getRGBData(String strDevName, int nChannel, int nChannelIndex, byte[] rgbData, int nBufferSize,
			int[] decodeInfo, int nFlag) {
		FilePlay play;
		synchronized (this) {
			play = filePlays.get(strDevName + "/" + nChannel + "/" + nChannelIndex);
		}
		byte[] frame = play == null ? null : play.take();
		return frame == null ? 0 : Frames.decode(frame, rgbData, nBufferSize, decodeInfo);
	}

	private String[] found(String server, int ch, int fileIndex) {
		List<String[]> found = searches.get(server + "/" + ch);
		return found == null || fileIndex < 0 || fileIndex >= found.size() ? null : found.get(fileIndex);
	}

	private static String time(SYSTEMTIME t) {
		return LocalDateTime.of(t.wYear, t.wMonth, t.wDay, t.wHour, t.wMinute, t.wSecond).toString();
	}

	private static SYSTEMTIME systemTime(LocalDateTime t) {
		SYSTEMTIME time = new SYSTEMTIME();
		time.wYear = t.getYear();
		time.wMonth = t.getMonthValue();
		time.wDay = t.getDayOfMonth();
		time.wHour = t.getHour();
		time.wMinute = t.getMinute();
		time.wSecond = t.getSecond();
		return time;
	}

	/** One request and its reply line on a server object's connection; null when that fails. */
	private synchronized String ask(String name, String request) {
		Socket socket = serverObjs.get(name);
		if (socket == null)
			return null;
		try {
			socket.getOutputStream().write((request + "\n").getBytes(StandardCharsets.UTF_8));
			return PcdvrServer.readLine(new DataInputStream(socket.getInputStream()));
		} catch (IOException e) {
			return null;
		}
	}

	/** A logged-in connection to a registered device or site; null when it refuses or can't be reached. */
	private Socket logIn(String name) {
		String[] device = devices.get(name);
		if (device == null)
			return null;
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(device[0], Integer.parseInt(device[1])), 3000);
			socket.getOutputStream().write(("LOGIN " + device[2] + " " + device[3] + "\n").getBytes(StandardCharsets.UTF_8));
			if (PcdvrServer.readLine(new DataInputStream(socket.getInputStream())).equals("OK"))
				return socket;
		} catch (IOException | IllegalArgumentException e) {
		}
		close(socket);
		return null;
	}

	private static void close(Socket socket) {
		try {
			if (socket != null)
				socket.close();
		} catch (IOException e) {
		}
	}

	private void readCenter(BufferedReader in) {
		List<String> block = new ArrayList<>();
		try {
			String line;
			while ((line = in.readLine()) != null) {
				String[] w = line.split(" ");
				if (line.startsWith("LOGINFAIL ")) {
					JniCallback.loginFailCallback(Integer.parseInt(line.substring(10)));
				} else if (w[0].equals("IMAGE")) {
					JniCallback.imageRequestCallback(w[1], Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4]));
				} else if (w[0].equals("SERVERSTATUS")) {
					JniCallback.serverStatusChangedCallback(w[1], Integer.parseInt(w[2]));
				} else if (w[0].equals("SITESTATUS")) {
					JniCallback.siteStatusChangedCallback(w[1], Integer.parseInt(w[2]));
				} else if (w[0].equals("PRESETS")) {
					tCenterPresetInfo presets = make(tCenterPresetInfo.class);
					presets.strServerName = w[1];
					presets.nPresetNum = 0;
					for (String preset : w[2].equals("-") ? new String[0] : w[2].split(",")) {
						presets.strPresetName[presets.nPresetNum] = preset.substring(0, preset.lastIndexOf(':'));
						presets.nPresetNO[presets.nPresetNum++] = Integer.parseInt(preset.substring(preset.lastIndexOf(':') + 1));
					}
					JniCallback.presetInfoCallback(presets);
				} else if (w[0].equals("CLOSE")) {
					JniCallback.centerRequestCloseImage(w[1], Integer.parseInt(w[2]), Integer.parseInt(w[3]));
				} else if (line.equals("END")) {
					JniCallback.centerInfoCallback(centerInfo(block));
					block.clear();
				} else {
					block.add(line);
				}
			}
		} catch (IOException e) {
			// the link was stopped
		}
	}

	/** Builds the center data as the library does, in the objects' own (package-private) constructors. */
	private tCenterServerInfo centerInfo(List<String> block) {
		tCenterServerInfo info = make(tCenterServerInfo.class);
		for (String line : block) {
			String[] w = line.split(" ");
			switch (w[0]) {
			case "USER":
				info.userRight.strUserName = account;
				info.userRight.strPwd = password;
				info.userRight.nMaxVideoNum = Integer.parseInt(w[1]);
				info.userRight.nImageLevel = Integer.parseInt(w[2]);
				info.userRight.nReSearch = Integer.parseInt(w[3]);
				break;
			case "SERVER": {
				int i = (int) info.nServerNum++;
				tServerDetailInfo server = make(tServerDetailInfo.class);
				server.strServerName = w[1];
				server.nDvsType = Integer.parseInt(w[2]);
				server.strIP = w[3];
				server.nPort = Integer.parseInt(w[4]);
				server.strLoginUser = w[5];
				server.strLoginPwd = w[6];
				server.nOnline = Integer.parseInt(w[7]);
				String[] cameras = w[8].split(",");
				String[] sites = w[9].split(",");
				server.nCameraNum = cameras.length;
				for (int ch = 0; ch < cameras.length; ch++) {
					server.strCameraDes[ch] = cameras[ch];
					server.strCameraInSite[ch] = ch < sites.length && !sites[ch].equals("-") ? sites[ch] : "";
					info.cameraRight[i][ch] = w[11].charAt(ch) - '0';
				}
				String[] dos = w[10].equals("-") ? new String[0] : w[10].split(",");
				server.nAlarmOutNum = dos.length;
				System.arraycopy(dos, 0, server.strAlarmOutDes, 0, dos.length);
				info.serverDetailInfo[i] = server;
				break;
			}
			case "SITE": {
				tConSite site = make(tConSite.class);
				site.strSiteName = w[1];
				site.strIP = w[2];
				site.nPort = Long.parseLong(w[3]);
				site.strLoginUser = w[4];
				site.strLoginPwd = w[5];
				site.nSiteOnline = Integer.parseInt(w[6]);
				info.videoSite[(int) info.nSiteNum++] = site;
				break;
			}
			default:
				break;
			}
		}
		return info;
	}

	static <T> T make(Class<T> type) {
		try {
			Constructor<T> constructor = type.getDeclaredConstructor();
			constructor.setAccessible(true);
			return constructor.newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
