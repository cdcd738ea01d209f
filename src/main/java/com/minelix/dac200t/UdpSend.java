/*
 * Acts as a UDP client for a networked device, using text commands framed as "@body\r" and binary
 * upgrade frames, all sent to port 7700 and each run on its own background thread. Replies are
 * parsed into Android Messages whose what codes are the CMD_ and STATUS_ constants, and these are
 * posted to the Handler supplied at construction. Set_Service_IP must run before the command
 * methods, because they read Service_IP, and Service_Conn picks the receive timeout. Device search
 * broadcasts a probe and gathers answers until the timer runnable clears IsRunning. The static
 * ReceiveStatusErrorCount tracks consecutive failed STATUS polls across every instance.
 */
package com.minelix.dac200t;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class UdpSend {
	/**
	 * Outgoing text commands are STARTCODE + body + ENDCODE; a reply datagram may carry several
	 * replies separated by ENDCODE, each beginning with ANSWERCODE.
	 */
	final String STARTCODE = "@";
	final String ANSWERCODE = "R";
	final String ENDCODE = "\r";
	public static final int DEFAULT_PORT = 7700;
	/**
	 * Receive buffers are this many bytes; DatagramSocket drops the part of a longer datagram that
	 * does not fit.
	 */
	private static final int RECEIVE_LENGTH = 250;
	private final static String LOG_TAG = "UdpSend";
	/**
	 * TIMEOUT applies when Service_Conn is 1 and WIFI_TIMEOUT otherwise, both in milliseconds per
	 * receive attempt.
	 */
	private static final int TIMEOUT = 3000;
	private static final int BROADCASTTIMEOUT = 1000;
	private static final long TIME = 1000;
	private static final int MAXTRIES = 5;
	/**
	 * With TIME at 1000 ms the search window is MAXWAITBROADCASTTIMEOUT ticks: at 1 s TimeCount
	 * becomes 1 and the runnable reposts, at 2 s it becomes 2 and IsRunning is cleared.
	 */
	private static final int MAXWAITBROADCASTTIMEOUT = 2;
	// Handler used to notify of messages received
	Handler mHandler;
	/**
	 * A no-argument Handler binds to the Looper of the constructing thread, so this object must be
	 * built on a thread that has one, such as the main thread.
	 */
	Handler timehandler = new Handler();
	private int TimeCount = 0;
	private static final int WIFI_TIMEOUT = 5000;

	/**
	 * Acquired and released around each send and wait in SendMsg and SendUpgradeBuff; the
	 * broadcast search does not take it.
	 */
	private WifiManager.MulticastLock lock;
	private String Service_IP;
	private int Service_Conn;
	private boolean IsRunning;
	/**
	 * Static, so all instances share it; it is reset by any reply to a status poll, by a
	 * STATUSPOWE token in Cmdtype, or once it passes 3.
	 */
	private static int ReceiveStatusErrorCount = 0;
	private AppConfig mAppConfig;

	public UdpSend(Handler handler, Context context) {
		mHandler = handler;
		mAppConfig = AppConfig.getAppConfig(context);

		WifiManager manager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		lock = manager.createMulticastLock("test wifi");
	}

	/**
	 * Conn 1 selects the 3 s timeout and any other value selects 5 s; an empty or null IP makes
	 * sendMsg log and drop every command.
	 */
	public void Set_Service_IP(String IP, int Conn) {
		Service_IP = IP;
		Service_Conn = Conn;
	}

	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			try {

				// Runs on timehandler's thread while the search thread polls IsRunning, and that
				// flag is the only link between the two.
				TimeCount++;
				if (TimeCount < MAXWAITBROADCASTTIMEOUT) {
					timehandler.postDelayed(this, TIME);
				} else {
					IsRunning = false;
				}

			} catch (Exception e) {
				e.printStackTrace();
				Log.d(LOG_TAG, "exception...");
			}
		}
	};

	// Inner Class
	class Send extends Thread {
		String IP_addr;
		String msg = null;

		Send(UdpMessage Msg) {
			IP_addr = Msg.IP_address;
			msg = Msg.Message;
		}

		/**
		 * SendMsg blocks through its retries, and its reply is parsed and posted to mHandler on
		 * this worker thread.
		 */
		public void run() {
			ReceiverCmd(SendMsg(IP_addr, msg));
		}
	}

	class SendBroadcast extends Thread {
		String IP_addr;
		String msg = null;

		SendBroadcast(UdpMessage Msg) {
			IP_addr = Msg.IP_address;
			msg = Msg.Message;
		}

		public void run() {
			SendBroadcastMsg(IP_addr, msg);
		}
	}

	/**
	 * Each command gets its own thread, so commands sent close together may reach the device or
	 * return in any order.
	 */
	public void sendMsg(UdpMessage Msg) {
		if (TextUtils.isEmpty(Msg.IP_address)) {
			Log.d(LOG_TAG, "send IP address is null");
		} else {

			Send send = new Send(Msg);
			send.start();
		}
	}

	public void sendBroadcastMsg(UdpMessage Msg) {
		// Set before the thread starts so its receive loop runs; the timer below is what later
		// clears it.
		IsRunning = true;
		if (TextUtils.isEmpty(Msg.IP_address)) {
			Log.d(LOG_TAG, "send IP address is null");
		} else {

			SendBroadcast send = new SendBroadcast(Msg);
			send.start();
			// TimeCount is reset before the first tick so a repeated search gets the full window
			// again.
			TimeCount = 0;
			timehandler.postDelayed(runnable, TIME);
		}
	}

	public enum CMD {
		POWE, CLOC, BRIG, TUBE, SRC, SOUR, VOLA, VOLU, VOLD, MUTE, SCLK, OCLK, VOLSET, IRCONT, STATUSPOWE, CONN, IP, LANRESET, WIFIRESET, DEVIRESET, BT, CINEMA, UNKNOWN;
		/**
		 * valueOf throws for names that are not constants and for null, and both fall back to
		 * UNKNOWN, e.g. "VOLX" gives UNKNOWN.
		 */
		static public CMD tocmd(String str) {
			CMD cmd;
			try {
				cmd = CMD.valueOf(str);
			} catch (Exception e) {
				cmd = CMD.UNKNOWN;
			}
			return cmd;
		}
	}

	private UdpMessage SendMsg(String ip, String msg) {
		// A status poll is recognised only by an exact match with "@STATUS\r"; it gets a single
		// attempt and adjusts ReceiveStatusErrorCount instead of posting STATUS_networkErr.
		boolean isStatusCmd = msg.equals(buildCommand("STATUS"));
		DatagramSocket socket = null;
		try {
			socket = new DatagramSocket();
			if (Service_Conn == 1) {
				socket.setSoTimeout(TIMEOUT);
			} else {
				socket.setSoTimeout(WIFI_TIMEOUT);
			}

			byte[] buf = msg.getBytes();

			DatagramPacket sendPacket = new DatagramPacket(buf, buf.length);
			InetAddress IP_Addr = InetAddress.getByName(ip);
			sendPacket.setAddress(IP_Addr);
			sendPacket.setData(buf);
			sendPacket.setLength(buf.length);
			sendPacket.setPort(DEFAULT_PORT);
			DatagramPacket receivePacket = new DatagramPacket(
					new byte[RECEIVE_LENGTH], RECEIVE_LENGTH);
			int tries = 0;
			boolean receivedResponse = false;
			// Non-status commands retry only on receive timeouts, up to MAXTRIES; five timeouts at
			// 3 s make about 15 s before STATUS_networkErr is posted.
			do {
				// network settings carry the Wi-Fi password, keep it out of the log
				Log.i(LOG_TAG, sendPacket.getAddress().getHostAddress()
						+ ": send " + (msg.contains("PW#") ? "(network settings)" : msg));
				// The multicast lock is held only around one send and its wait, and released after
				// a reply, a timeout or an error.
				lock.acquire();
				try {
					socket.send(sendPacket);
					socket.receive(receivePacket);
					// This IOException is not an InterruptedIOException, so a reply from another
					// address ends the loop and goes to the outer catch as a failure.
					if (!receivePacket.getAddress().equals(IP_Addr)) // Check
																		// source
						throw new IOException(
								"Received packet from an unknown source");
					receivedResponse = true;
				} catch (InterruptedIOException e) {
					tries += 1;
					Log.e(LOG_TAG, "Timed out, " + (MAXTRIES - tries)
							+ " more tries...");
				} finally {
					lock.release();
				}
			} while ((!receivedResponse) && !isStatusCmd
					&& (tries < MAXTRIES));

			// when maxruns  has expired, we have either received a response or
			// not. if not, then we tried and failed to get a response.
			if (isStatusCmd) {
				if (!receivedResponse) {
					ReceiveStatusErrorCount++;
					Log.d(LOG_TAG, "ReceiveStatusErrorCount = "
							+ ReceiveStatusErrorCount);
				} else {
					ReceiveStatusErrorCount = 0;
				}

				// Counts 1, 2 and 3 only log; the fourth consecutive failed poll posts
				// STATUS_ResetSearch and starts counting from zero again.
				if (ReceiveStatusErrorCount > 3) {
					ReceiveStatusErrorCount = 0;
					Message message = new Message();
					message.what = STATUS_ResetSearch;
					mHandler.sendMessage(message);
				}
			}
			socket.close();
			
			if (!receivedResponse && !isStatusCmd) {
				Message message = new Message();
				message.what = STATUS_networkErr;
				mHandler.sendMessage(message);
			}
			// The packet's address stays null when no receive succeeded, which is how a failed
			// exchange returns null here.
			if(receivePacket.getAddress() == null)
			{
				return null;
			}

			// getData returns the whole 250-byte buffer; trim strips the trailing zero padding and
			// surrounding whitespace, including a final "\r", and decoding uses the platform
			// charset.
			String strMsg = new String(receivePacket.getData()).trim();
			String ip_addr = receivePacket.getAddress().getHostAddress();

			Log.d(LOG_TAG, ip_addr + ":" + strMsg);
			return new UdpMessage(ip_addr, strMsg);
		} catch (Exception e) {
			Log.e(LOG_TAG, "socket create fail\n");
			if (socket != null) {
				socket.close();
			}
			// An exception during a status poll counts as one more failed poll, the same as a
			// timeout.
			if (isStatusCmd) {
				ReceiveStatusErrorCount++;
				Log.d(LOG_TAG, "ReceiveStatusErrorCount = "
						+ ReceiveStatusErrorCount);
				if (ReceiveStatusErrorCount > 3) {
					ReceiveStatusErrorCount = 0;
					Message message = new Message();
					message.what = STATUS_ResetSearch;
					mHandler.sendMessage(message);
				}
			} else {
				Message message = new Message();
				message.what = STATUS_networkErr;
				mHandler.sendMessage(message);
			}

			return null;
		}

	}

	/**
	 * Sends the probe once and then receives until IsRunning turns false; each 1 s receive timeout
	 * is caught inside the loop so the flag is checked again.
	 */
	private void SendBroadcastMsg(String ip, String msg) {
		DatagramSocket socket = null;
		try {
			socket = new DatagramSocket();
			socket.setSoTimeout(BROADCASTTIMEOUT);

			byte[] buf = msg.getBytes();

			DatagramPacket sendPacket = new DatagramPacket(buf, buf.length);
			InetAddress IP_Addr = InetAddress.getByName(ip);
			sendPacket.setAddress(IP_Addr);
			sendPacket.setData(buf);
			sendPacket.setLength(buf.length);
			sendPacket.setPort(DEFAULT_PORT);

			int tries = 0;

			boolean receivedResponse = false;
			do {

				Log.i(LOG_TAG, sendPacket.getAddress().getHostAddress()
						+ ": send " + msg);
				socket.send(sendPacket);
				try {
					while (IsRunning) {
						try {
							ReceiverBroadcastCmd(receiveMsg(socket)); // 接受网络消息
						} catch (InterruptedIOException e) {
							Log.e(LOG_TAG, "Timed out, waiting....");
						}
					}
					// Reached once the window closes, so the do-while normally runs one pass and
					// the outer timeout catch is reached only if the inner loop lets one through.
					receivedResponse = true;
				} catch (InterruptedIOException e) {
					tries += 1;
					Log.e(LOG_TAG, "Timed out, " + (MAXTRIES - tries)
							+ " more tries...");
				}
			} while ((!receivedResponse) && (tries < MAXTRIES));

			// STATUS_searchfinish is posted after every completed search, whether or not any
			// device answered.
			Message message = new Message();
			message.what = STATUS_searchfinish;
			mHandler.sendMessage(message);

			socket.close();

			Log.i(LOG_TAG, "SearchDevices finish");
		} catch (Exception e) {
			Log.e(LOG_TAG, "socket create fail\n");
			if (socket != null) {
				socket.close();
			}
			Message message = new Message();
			message.what = STATUS_networkErr;
			mHandler.sendMessage(message);

		}

	}

	/**
	 * A receive timeout surfaces as SocketTimeoutException, a subclass of InterruptedIOException,
	 * which the search loop catches to keep waiting.
	 */
	public UdpMessage receiveMsg(DatagramSocket ds) throws Exception {
		DatagramPacket receivePacket = new DatagramPacket(
				new byte[RECEIVE_LENGTH], RECEIVE_LENGTH);

		ds.receive(receivePacket);

		String strMsg = new String(receivePacket.getData()).trim();
		String ip_addr = receivePacket.getAddress().getHostAddress();

		Log.d(LOG_TAG, ip_addr + ":" + strMsg);
		return new UdpMessage(ip_addr, strMsg);

	}

	/*
	 * 广播查找局域网设备，接收消息处理函数
	 */

	public void ReceiverBroadcastCmd(UdpMessage msg) {
		// The body after "R" is kept only when it starts with one of three model prefixes; for
		// "RDAC200ts..." DeviceInfo.get receives the sender IP and "DAC200ts...".
		if (msg != null) {
			String Msg = msg.Message;
			if (Msg.startsWith(ANSWERCODE)) // 接收的网络消息是否以"R"开头
			{
				String cmdstr = Msg.substring(1, Msg.length());

				if (cmdstr.startsWith("DAC200ts") || cmdstr.startsWith("TL300d") || cmdstr.startsWith("SI300.2d")) {
					DeviceInfo deviceinfo = new DeviceInfo();
					deviceinfo.get(msg.IP_address, cmdstr);
					Message message = new Message();
					message.what = CMD_searchdevice;
					message.obj = deviceinfo;
					mHandler.sendMessage(message);
				}
			}
		}

	}

	/**
	 * Splits the reply at "\r"; every part starting with "R" is split at
	 * spaces into CMD#value tokens, each posted to the handler.
	 **/
	public void ReceiverCmd(UdpMessage msg) {
		if (msg != null) {
			String str = msg.Message;
			String[] replies = str.split(ENDCODE);
			for (String reply : replies) {
				if (reply.startsWith(ANSWERCODE)) // 接收的网络消息是否以"R"开头
				{
					int status = 0;
					// arg1 marks every token of a reply that starts with "RSTATUSPOWE" as 1, e.g.
					// "RSTATUSPOWE#1 VOLA#-20.0\rRMUTE#0" posts CMD_powe "1" and CMD_vola "-20.0"
					// with arg1 1, then CMD_mute "0" with arg1 0.
					if (reply.startsWith("RSTATUSPOWE")) {
						status = 1;
					}
					String cmdstr = reply.substring(1, reply.length());
					String[] tokens = cmdstr.split(" ");

					for (String token : tokens) {
						int index = token.indexOf("#");
						Message message = new Message();
						// A token with no "#", or one that starts with "#", is mapped whole and
						// posted with no obj, e.g. "VOLU" gives CMD_volu; an empty token from
						// doubled spaces gives CMD_unknown.
						if (index > 0) {
							message.what = Cmdtype(token.substring(0, index)); // 指令值
							message.obj = token.substring(index + 1,
									token.length()); // "#"后面指令赋值值
							message.arg1 = status;
						} else {
							message.what = Cmdtype(token);
						}

						mHandler.sendMessage(message);
					}
				}

			}

		}

	}

	/**
	 * Every branch, default included, assigns CMDtype, so the initial 2 is never returned;
	 * STATUSPOWE shares CMD_powe with POWE but also resets the failed-poll counter.
	 */
	private int Cmdtype(String cmd) {

		int CMDtype = 2;

		switch (CMD.tocmd(cmd)) {
			case POWE: {
				CMDtype = CMD_powe;
			}
			break;
			case STATUSPOWE: {
				CMDtype = CMD_powe;
				ReceiveStatusErrorCount = 0;
			}
			break;
			case CLOC: {
				CMDtype = CMD_cloc;
			}
			break;
			case CINEMA: {
				CMDtype = CMD_cinema;
			}
			break;
			// 亮度
			case BRIG: {
				CMDtype = CMD_brig;
			}
			break;
			// 指示灯
			case TUBE: {
				CMDtype = CMD_tube;
			}
			break;
			case SRC: {
				CMDtype = CMD_src;
			}
			break;
			case SOUR: {
				CMDtype = CMD_sour;
			}
			break;
			case VOLA: {
				CMDtype = CMD_vola;
			}
			break;
			case VOLU: {
				CMDtype = CMD_volu;
			}
			break;
			case VOLD: {
				CMDtype = CMD_vold;
			}
			break;
			case MUTE: {
				CMDtype = CMD_mute;
			}
			break;
			// 同步时钟
			case SCLK: {
				CMDtype = CMD_sclk;
			}
			break;
			case OCLK: {
				CMDtype = CMD_oclk;
			}
			break;
			case VOLSET: {
				CMDtype = CMD_volset;
			}
			break;
			case IRCONT: {
				CMDtype = CMD_ircont;
			}
			break;
			case CONN: {
				CMDtype = CMD_conn;
			}
			break;
			case IP: {
				CMDtype = CMD_ip;
			}
			break;
			case DEVIRESET: {
				CMDtype = CMD_devireset;
			}
			break;
			case LANRESET: {
				CMDtype = CMD_lanreset;
			}
			break;
			case WIFIRESET: {
				CMDtype = CMD_wifireset;
			}
			break;
			case BT: {
				CMDtype = CMD_bt;
			}
			break;
			case UNKNOWN: {
				CMDtype = CMD_unknown;
			}
			break;

			default:
				CMDtype = CMD_unknown;
				break;
		}
		return CMDtype;

	}

	/**
	 * The broadcast target comes from the BROADCAST_IP setting and falls back to the
	 * limited-broadcast address 255.255.255.255.
	 */
	public void SearchNetworkDevices() {
		UdpMessage msg = new UdpMessage(mAppConfig.getValue("BROADCAST_IP", "255.255.255.255"), "what's your name");
		sendBroadcastMsg(msg);
	}

	private String buildCommand(String cmd) {
		return STARTCODE + cmd + ENDCODE;
	}

	public void Status() {
		UdpMessage msg = new UdpMessage(Service_IP, buildCommand("STATUS"));
		sendMsg(msg);
	}

	public void Power(boolean val) {
		UdpMessage msg = new UdpMessage(Service_IP, buildCommand("POWE#"
				+ (val ? "1" : "0")));
		sendMsg(msg);
	}

	public void ClockInput(boolean val) {
		UdpMessage msg = new UdpMessage(Service_IP, buildCommand("CLOC#"
				+ (val ? "1" : "0")));
		sendMsg(msg);
	}

	public void CINEMA(boolean val) {
		UdpMessage msg = new UdpMessage(Service_IP, buildCommand("CINEMA#"
				+ (val ? "1" : "0")));
		sendMsg(msg);
	}

	public void Tube(boolean val) {
		UdpMessage msg = new UdpMessage(Service_IP, buildCommand("TUBE#"
				+ (val ? "1" : "0")));
		sendMsg(msg);
	}

	public void Brightness(int val) {
		UdpMessage msg = new UdpMessage(Service_IP, buildCommand("BRIG#" + val));
		sendMsg(msg);
	}

	public void src(String val) {
		UdpMessage msg = new UdpMessage(Service_IP, buildCommand("SRC#" + val));
		sendMsg(msg);
	}

	public void source(int val) {
		UdpMessage msg = new UdpMessage(Service_IP, buildCommand("SOUR#" + val));
		sendMsg(msg);
	}

	/**
	 * Float concatenation uses Float.toString, so -20.5f is sent as "VOLA#-20.5" and 3f as
	 * "VOLA#3.0".
	 */
	public void vol(float val) {
		UdpMessage msg = new UdpMessage(Service_IP, buildCommand("VOLA#" + val));
		sendMsg(msg);
	}

	public void MUTE(boolean val) {
		UdpMessage msg = new UdpMessage(Service_IP, buildCommand("MUTE#"
				+ (val ? "1" : "0")));
		sendMsg(msg);
	}

	public void volumnup() {
		UdpMessage msg = new UdpMessage(Service_IP, buildCommand("VOLU"));
		sendMsg(msg);
	}

	public void volumndown() {
		UdpMessage msg = new UdpMessage(Service_IP, buildCommand("VOLD"));
		sendMsg(msg);
	}

	public void Volset(int val) {
		UdpMessage msg = new UdpMessage(Service_IP, buildCommand("VOLSET#"
				+ val));
		sendMsg(msg);
	}

	public void IRcontrol(int val) {
		UdpMessage msg = new UdpMessage(Service_IP, buildCommand("IRCONT#"
				+ val));
		sendMsg(msg);
	}

	public void NetworkSettings(int conn, String ip) {
		UdpMessage msg = new UdpMessage(Service_IP, buildCommand("CONN#" + conn
				+ " IP#" + ip + ":" + DEFAULT_PORT));
		sendMsg(msg);
	}

	public void NetworkSettings(int conn, String ip, String ssid, String pw) {
		String cmd;
		// The literal string "NULL" as SSID sends only the connection and IP fields, and a null
		// ssid would throw here.
		if (ssid.equals("NULL")) {
			cmd = "CONN#" + conn + " IP#" + ip + ":" + DEFAULT_PORT;
		} else {

			// SSID and password are each preceded by their length, e.g. ssid "home" gives
			// "SSID#4#home"; an empty password is sent as "PW#1# ", a length of 1 followed by a
			// single space.
			if (TextUtils.isEmpty(pw)) {
				cmd = "CONN#" + conn + " IP#" + ip + ":" + DEFAULT_PORT
						+ " SSID#" + ssid.length() + "#" + ssid + " " + "PW#1"
						+ "#" + " ";
			} else {
				cmd = "CONN#" + conn + " IP#" + ip + ":" + DEFAULT_PORT
						+ " SSID#" + ssid.length() + "#" + ssid + " " + "PW#"
						+ pw.length() + "#" + pw;
			}
		}
		UdpMessage msg = new UdpMessage(Service_IP, buildCommand(cmd));
		sendMsg(msg);
	}

	public void lanreset() {
		UdpMessage msg = new UdpMessage(Service_IP, buildCommand("LANRESET"));
		sendMsg(msg);
	}

	public void wifireset() {
		UdpMessage msg = new UdpMessage(Service_IP, buildCommand("WIFIRESET"));
		sendMsg(msg);
	}

	public void devicereset() {
		UdpMessage msg = new UdpMessage(Service_IP, buildCommand("DEVIRESET"));
		sendMsg(msg);
	}

	/**
	 * Adds the bytes as unsigned values, e.g. {0xFF, 0x01} gives 256; the int cannot overflow
	 * below about 8 million bytes.
	 */
	private int create_lcrc(byte pt[]) {
		int ret = 0;
		for (int i = 0; i < pt.length; i++) {
			ret += (pt[i] & 0xff);
		}

		return ret;
	}

	/**
	 * Same unsigned sum over len bytes starting at offset.
	 */
	private int create_lcrc(byte pt[], int offset, int len) {
		int ret = 0;
		for (int i = 0; i < len; i++) {
			ret += (pt[i + offset] & 0xff);
		}
		return ret;
	}

	/**
	 * Layout: 0xAA, a 2-byte length of cmd.length+14, version 0x02, a 2-byte id, a 4-byte payload
	 * length, the 4-byte payload sum, the payload, a 2-byte sum of bytes 3 to cmd.length+13, and
	 * "\r"; a 2-byte payload gives 19 bytes with length field 16.
	 */
	private byte[] buildCommand(byte[] cmd, int id) {
		byte[] newcmd = new byte[cmd.length + 17];
		newcmd[0] = (byte) 0xAA;
		// Addition binds tighter than &, so the mask applies to cmd.length + 14 as a whole.
		newcmd[1] = (byte) ((cmd.length + 14 & 0xff00) >> 8);
		newcmd[2] = (byte) (cmd.length + 14 & 0x00ff);
		newcmd[3] = (byte) 0x02;
		newcmd[4] = (byte) ((id & 0xff00) >> 8);
		newcmd[5] = (byte) (id & 0x00ff);
		newcmd[6] = (byte) ((cmd.length & 0xff00_0000) >> 24);
		newcmd[7] = (byte) ((cmd.length & 0x00ff_0000) >> 16);
		newcmd[8] = (byte) ((cmd.length & 0x0000_ff00) >> 8);
		newcmd[9] = (byte) (cmd.length & 0x0000_00ff);

		int crc = create_lcrc(cmd);
		newcmd[10] = (byte) ((crc & 0xff00_0000) >> 24);
		newcmd[11] = (byte) ((crc & 0x00ff_0000) >> 16);
		newcmd[12] = (byte) ((crc & 0x0000_ff00) >> 8);
		newcmd[13] = (byte) (crc & 0x0000_00ff);
		for (int i = 0; i < cmd.length; i++) {
			newcmd[i + 14] = cmd[i];
		}
		// Covers the version, the id, both 4-byte fields and the payload, and only the low 16 bits
		// of the sum are stored.
		crc = create_lcrc(newcmd, 3, cmd.length + 11);
		newcmd[cmd.length + 14] = (byte) ((crc & 0xff00) >> 8);
		newcmd[cmd.length + 15] = (byte) (crc & 0xff);
		newcmd[cmd.length + 16] = ENDCODE.getBytes()[0];

		return newcmd;

	}

	class SendUpgrade extends Thread {
		String IP_addr;
		byte[] buf = null;

		SendUpgrade(String ip, byte[] data) {
			IP_addr = ip;
			buf = data;
		}

		public void run() {
			SendUpgradeBuff(IP_addr, buf);
		}
	}

	/**
	 * The frame is built on the calling thread; the send and its wait run on a new thread aimed at
	 * Service_IP.
	 */
	public void SendUpgradeBuffer(byte[] data, int id) {
		SendUpgrade sendupgrade = new SendUpgrade(Service_IP, buildCommand(data,
				id));
		sendupgrade.start();
	}

	/**
	 * Tries up to 3 times on timeouts and reports through STATUS_StartUpgradeM3: arg1 -1 for no
	 * reply or an error, -2 when receiveUpgrade rejects the reply, otherwise receiveUpgrade posts
	 * the device's status.
	 */
	private void SendUpgradeBuff(String ip, byte[] data) {
			DatagramSocket socket = null;
			try {
				socket = new DatagramSocket();
				if (Service_Conn == 1) {
					socket.setSoTimeout(TIMEOUT);
				} else {
					socket.setSoTimeout(WIFI_TIMEOUT);
				}

				DatagramPacket sendPacket = new DatagramPacket(data,
						data.length);
				InetAddress IP_Addr = InetAddress.getByName(ip);
				sendPacket.setAddress(IP_Addr);
				sendPacket.setData(data);
				sendPacket.setLength(data.length);
				sendPacket.setPort(DEFAULT_PORT);
				DatagramPacket receivePacket = new DatagramPacket(
						new byte[RECEIVE_LENGTH], RECEIVE_LENGTH);
				int tries = 0;

				boolean receivedResponse = false;
				do {
					lock.acquire();
					try {
						socket.send(sendPacket);
						Log.i(LOG_TAG, "Ready receive\n");
						socket.receive(receivePacket);
						if (!receivePacket.getAddress().equals(IP_Addr)) // Check
																			// source
							throw new IOException(
									"Received packet from an unknown source");
						receivedResponse = true;
					} catch (InterruptedIOException e) {
						tries += 1;
						Log.e(LOG_TAG, "Timed out, " + (3 - tries)
								+ " more tries...");
					} finally {
						lock.release();
					}
				} while ((!receivedResponse) && (tries < 3));

				socket.close();
				if (receivedResponse) {
					if (receiveUpgrade(receivePacket.getData()) == -1) {
						Message message = new Message();
						message.what = STATUS_StartUpgradeM3;
						message.arg1 = -2;
						mHandler.sendMessage(message);
					}
				} else {
					Message message = new Message();
					message.what = STATUS_StartUpgradeM3;
					message.arg1 = -1;
					mHandler.sendMessage(message);
				}
				
				if(receivePacket.getAddress() == null)
				{
					return;
				}

			} catch (Exception e) {
				Log.e(LOG_TAG, "socket create fail\n");
				if (socket != null) {
					socket.close();
				}
				Message message = new Message();
				message.what = STATUS_StartUpgradeM3;
				message.arg1 = -1;
				mHandler.sendMessage(message);
			}
	}
	
	/**
	 *@START CODE(1)+CMD LEN(2)+CMD VERSION(1) +CMD ID(2)+CMD CONTENT(x)+CRC(2)+END CODE(1)
	 * 
     * [01]: [M3X置入模式或只读模式]
     * CMD CONTENT(x)：01(置入模式)
     *               00（只读说明）
     *               00(停止传输)
     * 
     * [02]: [M3X置入Buff大小]
	 * CMD CONTENT(x)：00 08(下传输的代码长度)
     * 
	 * @param data
	 * @return 0 if the reply was handled, otherwise -1
	 */
  
    private int receiveUpgrade(byte[] data){
    	int ret = -1; //函数执行结果
    	

		// Replies must start with 0xBB, and any other first byte returns -1, which the caller
		// reports as -2.
		if (data[0] == (byte)0xBB) //接收的网络消息是否以"0xBB"开头
		{
			int CMD_CONTENT_LEN , high_crc, low_crc,crc;

			// The length comes from bytes 1 and 2; the check below rejects a negative result and
			// any length whose two checksum bytes at len+3 and len+4 would lie past the buffer.
			CMD_CONTENT_LEN = data[1] << 8 | data[2];
			if (CMD_CONTENT_LEN < 0 || CMD_CONTENT_LEN + 5 > data.length) {
				return ret;
			}
			
			// The sum of len bytes from index 3 must match the high and low bytes stored right
			// after them.
			crc = create_lcrc(data,3,CMD_CONTENT_LEN);
			high_crc = ((crc&0xff00)>>8);
			low_crc = (crc&0x00ff);

			if((data[CMD_CONTENT_LEN+3]==(byte)high_crc)&&(data[CMD_CONTENT_LEN+4]==(byte)low_crc))  //校验M3返回的CRC
			{
               if(data[3]==(byte)0x82)  //命令码=0x82
               {
            	   // A content length of 2 posts only data[4] as a signed byte in arg1.
            	   if(CMD_CONTENT_LEN==2) //命令内容长度=2
            	   {
						Message message = new Message();
						message.what = STATUS_StartUpgradeM3;
						message.arg1 = data[4];
						mHandler.sendMessage(message);

						ret = 0;
            	   }
            	   else if(CMD_CONTENT_LEN==4) //命令内容长度=4
            	   {
						Message message = new Message();
						message.what = STATUS_StartUpgradeM3;
						message.arg1 = data[4];
						// arg2 is read big-endian from bytes 5 and 6, e.g. 00 08 gives 8.
						message.arg2 = (data[5] & 0xff) << 8 | (data[6] & 0xff);
						mHandler.sendMessage(message);

						ret = 0;
            	   }
               }
			}
		}
		return ret;

    }
	/**
	 * These values go in Message.what for reply tokens and search results, so receivers tell them
	 * apart by number and every value here must stay distinct.
	 */
	public static final int CMD_powe = 2;
	public static final int CMD_cloc = 3;
	public static final int CMD_cinema = 22;
	public static final int CMD_brig = 4;
	public static final int CMD_tube = 5;
	public static final int CMD_src = 6;
	public static final int CMD_sour = 7;
	public static final int CMD_vola = 8;
	public static final int CMD_volu = 9;
	public static final int CMD_vold = 10;
	public static final int CMD_mute = 11;
	public static final int CMD_sclk = 12;
	public static final int CMD_oclk = 20;
	public static final int CMD_volset = 13;
	public static final int CMD_ircont = 14;
	public static final int CMD_conn = 15;
	public static final int CMD_ip = 16;
	public static final int CMD_lanreset = 17;
	public static final int CMD_wifireset = 18;
	public static final int CMD_devireset = 19;
	public static final int CMD_bt = 21;
	public static final int CMD_searchdevice = 1;
	public static final int CMD_unknown = 99;
	
	/**
	 * Status codes for search completion, network errors, search resets and upgrade progress share
	 * Message.what with the CMD_ codes and use a separate range.
	 */
	public static final int STATUS_searchfinish = 30;
	public static final int STATUS_networkErr = 31;
	public static final int STATUS_updatedeviceInfo = 32;
	public static final int STATUS_ResetSearch = 34;
	public static final int STATUS_StartUpgradeM3 = 35;
	public static final int TIME_devireset = 40;

}
