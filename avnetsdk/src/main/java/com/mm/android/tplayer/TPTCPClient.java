/*
 * Connects once with a timeout, then a daemon thread reads into a 2 MB buffer and hands the bytes
 * to the listener, which returns how many trailing bytes belong to an unfinished packet and must
 * be kept. Writes, open and close share the instance lock, so a write never overlaps a reconnect.
 * A failed read ends the thread unless reconnect is on and open() succeeds; detection only decides
 * whether onDisconnect fires first. Every callback passes connection id 0.
 */
package com.mm.android.tplayer;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * A TCP connection with its own receive thread. A link lost while open is reported by
 * onDisconnect (when detection is on), or reconnected (when that is on); close() reports nothing.
 */
public class TPTCPClient {
	private static final int RECV_BUF_SIZE = 2 * 1024 * 1024;

	private ITPListener m_listener = null;
	private Socket m_socket = null;
	private OutputStream m_output = null;
	private Thread m_recvThread = null;
	private volatile boolean m_bClosed = false;
	private String m_strIp;
	private int m_nPort;
	private int m_nTimeout;
	private byte[] m_keepLiveBuf = null;
	private boolean m_bDetectDisconnect = false;
	private boolean m_bReconnect = false;

	public void setListener(ITPListener listener) {
		m_listener = listener;
	}

	/**
	 * @return 0 when connected, -1 when not
	 */
	public int connect(String strIp, int nPort, int nTimeout) {
		m_strIp = strIp;
		m_nPort = nPort;
		m_nTimeout = nTimeout;
		if (!open()) {
			return -1;
		}
		// Cleared only once connected, so a client that was closed can connect again and its new
		// thread will run.
		m_bClosed = false;
		m_recvThread = new Thread(new Runnable() {
			@Override
			public void run() {
				receive();
			}
		}, "TPTCPClient " + strIp + ":" + nPort);
		// Daemon, so a thread still blocked in read does not keep the process alive.
		m_recvThread.setDaemon(true);
		m_recvThread.start();
		return 0;
	}

	private synchronized boolean open() {
		Socket socket = new Socket();
		try {
			// Address and timeout come from fields set by connect(), so the reconnect in receive()
			// dials the same target.
			socket.connect(new InetSocketAddress(m_strIp, m_nPort), m_nTimeout);
			m_socket = socket;
			m_output = socket.getOutputStream();
			return true;
		} catch (IOException e) {
			Log.d("TPTCPClient", "connect " + m_strIp + ":" + m_nPort + " failed: " + e.getMessage());
			try {
				socket.close();
			} catch (IOException e1) {
			}
			return false;
		}
	}

	/**
	 * @return 0 when written, -1 when not
	 */
	public int write(int nId, byte[] data) {
		synchronized (this) {
			if (m_output == null || data == null) {
				return -1;
			}
			try {
				m_output.write(data);
				m_output.flush();
			} catch (IOException e) {
				return -1;
			}
		}
		if (m_listener != null) {
			// Called outside the lock and only after a successful write, with the caller's nId.
			m_listener.onSendDataAck(0, nId);
		}
		return 0;
	}

	public void close() {
		// Set before taking the lock so that the receive thread, woken when the socket closes,
		// sees it and exits without reporting a disconnect.
		m_bClosed = true;
		synchronized (this) {
			if (m_socket != null) {
				try {
					m_socket.close();
				} catch (IOException e) {
				}
			}
			m_socket = null;
			m_output = null;
		}
	}

	/** Sends the keep-alive packet now. */
	public void heartbeat() {
		if (m_keepLiveBuf != null) {
			// Goes through write(), so each heartbeat also triggers onSendDataAck with id 0.
			write(0, m_keepLiveBuf);
		}
	}

	public void setKeepLiveBuf(byte[] keepLiveBuf) {
		m_keepLiveBuf = keepLiveBuf;
	}

	public void setDetectDisconnect(boolean bDetect) {
		m_bDetectDisconnect = bDetect;
	}

	public void setReconnectEnable(boolean bReconnect) {
		m_bReconnect = bReconnect;
	}

	private void receive() {
		byte[] buffer = new byte[RECV_BUF_SIZE];
		int nHave = 0;
		while (!m_bClosed) {
			InputStream input;
			synchronized (this) {
				try {
					// The stream is fetched under the lock but read outside it, so close() can
					// shut the socket and unblock a read in progress.
					input = (m_socket != null) ? m_socket.getInputStream() : null;
				} catch (IOException e) {
					input = null;
				}
			}
			int nRead = -1;
			try {
				if (input != null) {
					nRead = input.read(buffer, nHave, buffer.length - nHave);
				}
			} catch (IOException e) {
				nRead = -1;
			}
			// Checked after the read, so a read that failed because close() shut the socket ends
			// quietly.
			if (m_bClosed) {
				break;
			}
			if (nRead < 0) {
				// Bytes kept from the old link are dropped, since a reconnect starts a fresh
				// stream.
				nHave = 0;
				// One reconnect attempt per failure; if it fails, detection decides whether
				// onDisconnect fires before the thread ends.
				if (m_bReconnect && open()) {
					m_listener.onReconnect(0);
					continue;
				}
				if (m_bDetectDisconnect) {
					m_listener.onDisconnect(0);
				}
				break;
			}
			nHave += nRead;
			int nLeft = m_listener.onData(0, buffer, nHave);
			// Moves the unfinished tail to the front: with nHave 100 and 30 left, bytes 70 to 99
			// become 0 to 29 and the next read appends after them.
			System.arraycopy(buffer, nHave - nLeft, buffer, 0, nLeft);
			nHave = nLeft;
		}
	}
}
