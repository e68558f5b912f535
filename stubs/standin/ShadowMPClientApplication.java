/*
 * Stand-in (not product code) for the native libraries behind MPClientApplication, which can't be
 * had: a Robolectric shadow of the natives that a job reaches. The center part talks to the
 * stand-in center (CenterServer) and, like the real library, calls JniCallback from its own thread.
 */
package standin;

import com.rennodor.activities.MPClientApplication;
import com.rennodor.mgr.JniCallback;
import com.rennodor.tools.tCenterServerInfo;
import com.rennodor.tools.tConSite;
import com.rennodor.tools.tServerDetailInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
			return decoders.remove(strDevName) != null ? 0 : -1;
		}
	}

	private void readCenter(BufferedReader in) {
		List<String> block = new ArrayList<>();
		try {
			String line;
			while ((line = in.readLine()) != null) {
				if (line.startsWith("LOGINFAIL ")) {
					JniCallback.loginFailCallback(Integer.parseInt(line.substring(10)));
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
