package com.eg.anprint.PrtManage;

import android.util.Log;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * TCP client to the printer's raw print port (port 9100 kind). The port comes from the system
 * property vop.raw.port (default 9100).
 */
public class AppSocket {
	private static final String TAG = "AppSocket";
	private static final int CONNECT_TIMEOUT = 5000;

	private String ip;
	private int port;
	private Socket socket;
	private OutputStream out;

	public AppSocket(String ip) {
		this(ip, Integer.getInteger("vop.raw.port", 9100));
	}

	public AppSocket(String ip, int port) {
		this.ip = ip;
		this.port = port;
	}

	/** Returns 0 once connected, -1 otherwise. */
	public int Connect() {
		try {
			socket = new Socket();
			socket.connect(new InetSocketAddress(ip, port), CONNECT_TIMEOUT);
			out = socket.getOutputStream();
			return 0;
		} catch (Exception e) {
			Log.w(TAG, "connect " + ip + ":" + port + ": " + e);
			Close();
			return -1;
		}
	}

	/** Writes len bytes of data from off; returns 0 on success, -1 on failure. */
	public int WriteData(byte[] data, int off, int len) {
		if (out == null)
			return -1;
		try {
			out.write(data, off, len);
			return 0;
		} catch (Exception e) {
			Log.w(TAG, "write: " + e);
			return -1;
		}
	}

	public void Close() {
		try {
			if (out != null)
				out.flush();
		} catch (Exception e) {
			// closing anyway
		}
		try {
			if (socket != null)
				socket.close();
		} catch (Exception e) {
			// already closed
		}
		out = null;
		socket = null;
	}
}
