/*
 * Stand-in for the DAC and amplifier devices that the app drives over UDP port 7700. It is not a
 * device: it keeps each device's state in memory and computes every answer from what it is sent,
 * following the protocol that UdpSend, DeviceInfo and Status read. Each device is bound to its own
 * loopback address; a search that reaches any of them is answered by all.
 *
 * Start: java stubs/device/devicestub/DeviceStandIn.java ADDRESS MODEL SERIAL [ADDRESS MODEL SERIAL ...]
 * e.g.   java stubs/device/devicestub/DeviceStandIn.java 127.0.0.1 DAC200ts 3331544300000001
 * MODEL is DAC200ts, TL300d or SI300.2d.
 */
package devicestub;

import java.io.Closeable;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class DeviceStandIn implements Closeable {
	public static final int PORT = 7700;
	public final List<Device> devices = new ArrayList<>();
	private final List<Thread> threads = new ArrayList<>();

	public static void main(String[] args) throws Exception {
		if (args.length == 0 || args.length % 3 != 0) {
			System.err.println("usage: DeviceStandIn ADDRESS MODEL SERIAL [ADDRESS MODEL SERIAL ...]");
			System.exit(2);
		}
		new DeviceStandIn(args);
		Thread.currentThread().join();
	}

	/** Starts one device for each address, model and serial given, in that order. */
	public DeviceStandIn(String... args) throws Exception {
		for (int i = 0; i + 2 < args.length; i += 3) {
			Device device = new Device(args[i], args[i + 1], args[i + 2]);
			devices.add(device);
			Thread thread = new Thread(device::serve, "device " + args[i]);
			thread.setDaemon(true);
			thread.start();
			threads.add(thread);
			System.out.println("device " + args[i + 1] + " " + args[i + 2] + " on " + args[i] + ":" + PORT);
		}
	}

	/** Closes the devices and waits until their addresses are free again. */
	@Override
	public void close() {
		for (Device device : devices) {
			device.socket.close();
		}
		for (Thread thread : threads) {
			try {
				thread.join(2000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	public class Device {
		final DatagramSocket socket;
		public final String address;
		public final String model;
		public final String serial;
		/** DAC200ts steps its volume by 0.5 from -98.5 to 8; the amplifiers by 1 from 0 to 60. */
		final boolean dac;
		public int power, source, tube = 1, clock, brightness = 2, cinema, volset, ircont, mute;
		public float vol;
		public String src = "0";
		public int conn, nettype;
		public String ip = "0", ssid = "";
		/** How many firmware frames to refuse (status 2), as if their sums did not hold. */
		public volatile int refuseFrames;
		public int firmwareLength, firmwareReceived;

		Device(String address, String model, String serial) throws Exception {
			this.address = address;
			this.model = model;
			this.serial = serial;
			dac = model.equals("DAC200ts");
			socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(address), PORT));
			reset();
		}

		void reset() {
			power = 1;
			source = 1;
			mute = 0;
			vol = dac ? -30f : 20f;
			conn = 0;
			nettype = 0;
			ip = "0";
			ssid = "";
		}

		float step() {
			return dac ? 0.5f : 1f;
		}

		float minVol() {
			return dac ? -98.5f : 0f;
		}

		float maxVol() {
			return dac ? 8f : 60f;
		}

		void serve() {
			byte[] buf = new byte[2048];
			while (!socket.isClosed()) {
				try {
					DatagramPacket packet = new DatagramPacket(buf, buf.length);
					socket.receive(packet);
					byte[] data = java.util.Arrays.copyOf(packet.getData(), packet.getLength());
					handle(data, packet.getSocketAddress());
				} catch (Exception e) {
					if (!socket.isClosed()) {
						e.printStackTrace();
					}
				}
			}
		}

		synchronized void handle(byte[] data, SocketAddress from) throws Exception {
			if (data.length > 0 && data[0] == (byte) 0xAA) {
				send(firmwareFrame(data), from);
				return;
			}
			String text = new String(data, StandardCharsets.UTF_8);
			if (text.equals("what's your name")) {
				for (Device device : devices) {
					device.send(device.searchAnswer().getBytes(StandardCharsets.UTF_8), from);
				}
				return;
			}
			if (!text.startsWith("@") || !text.endsWith("\r")) {
				return;
			}
			String answer = command(text.substring(1, text.length() - 1));
			if (answer != null) {
				send((answer + "\r").getBytes(StandardCharsets.UTF_8), from);
			}
		}

		void send(byte[] data, SocketAddress to) throws Exception {
			socket.send(new DatagramPacket(data, data.length, to));
		}

		String searchAnswer() {
			String[] octets = address.split("\\.");
			return "R" + model + (conn == 1 ? "#WIFI" : "#LAN") + " SN#" + serial + " PORT#" + PORT
					+ " NETTYPE#" + nettype + " MAC#02:00:" + String.format("%02X:%02X:%02X:%02X",
					Integer.parseInt(octets[0]), Integer.parseInt(octets[1]), Integer.parseInt(octets[2]),
					Integer.parseInt(octets[3])) + " GATEWAY#" + octets[0] + "." + octets[1] + "." + octets[2]
					+ ".1 NETMASK#255.255.255.0 VERNAME#1.0 VERDATE#2026-01-01 VERCODE#1";
		}

		/** The sample clock of the selected input: digital inputs carry 96 kHz, the others none. */
		String sampleClock() {
			return source >= 1 && source <= 6 ? "96" : "0";
		}

		/** The output clock: the sample clock, or the rate the SRC id converts it to. */
		String outputClock() {
			String[] rates = {"bypass", "44.1", "48", "88.2", "96", "176.4", "192", "352.8", "384", "705.6", "768",
					"DSD64", "DSD128", "DSD256"};
			int id = Integer.parseInt(src, 16);
			String rate = id == 0 || id >= rates.length ? sampleClock() : rates[id];
			return "O:" + rate;
		}

		String status() {
			return "RSTATUSPOWE#" + power + " SOUR#" + source + " VOLA#" + vol + " MUTE#" + mute + " TUBE#" + tube
					+ " SRC#" + src + " CLOC#" + clock + " SCLK#" + sampleClock() + " OCLK#" + outputClock()
					+ " BRIG#" + brightness + " VOLSET#" + volset + " IRCONT#" + ircont
					+ " BT#" + (source == 5 ? 2 : 0) + " CINEMA#" + cinema;
		}

		String command(String cmd) {
			int hash = cmd.indexOf('#');
			String name = hash < 0 ? cmd : cmd.substring(0, hash);
			String value = hash < 0 ? "" : cmd.substring(hash + 1);
			switch (name) {
			case "STATUS":
				return status();
			case "POWE":
				power = Integer.parseInt(value);
				break;
			case "CLOC":
				clock = Integer.parseInt(value);
				break;
			case "CINEMA":
				cinema = Integer.parseInt(value);
				break;
			case "TUBE":
				tube = Integer.parseInt(value);
				break;
			case "BRIG":
				brightness = Integer.parseInt(value);
				break;
			case "SRC":
				src = value;
				break;
			case "SOUR":
				source = Integer.parseInt(value);
				break;
			case "VOLA":
				vol = Math.max(minVol(), Math.min(maxVol(), Float.parseFloat(value)));
				mute = 0;
				value = String.valueOf(vol);
				break;
			case "MUTE":
				mute = Integer.parseInt(value);
				break;
			case "VOLU":
				vol = Math.min(maxVol(), vol + step());
				mute = 0;
				value = String.valueOf(vol);
				break;
			case "VOLD":
				if (vol <= minVol()) {
					mute = 1;
				}
				vol = Math.max(minVol(), vol - step());
				value = String.valueOf(vol);
				break;
			case "VOLSET":
				volset = Integer.parseInt(value);
				break;
			case "IRCONT":
				ircont = Integer.parseInt(value);
				break;
			case "CONN":
				return network(cmd);
			case "LANRESET":
			case "WIFIRESET":
				conn = name.equals("LANRESET") ? 0 : 1;
				nettype = 0;
				ip = "0";
				return "R" + name;
			case "DEVIRESET":
				reset();
				return "R" + name;
			default:
				return null;
			}
			return "R" + name + "#" + value;
		}

		/** CONN#c IP#ip:port, then for Wi-Fi SSID#len#ssid PW#len#pw (lengths first, values may hold spaces). */
		String network(String cmd) {
			int ipAt = cmd.indexOf(" IP#");
			conn = Integer.parseInt(cmd.substring(5, ipAt));
			int ssidAt = cmd.indexOf(" SSID#");
			String ipPort = ssidAt < 0 ? cmd.substring(ipAt + 4) : cmd.substring(ipAt + 4, ssidAt);
			ip = ipPort.substring(0, ipPort.lastIndexOf(':'));
			nettype = ip.equals("0") ? 0 : 1;
			if (ssidAt >= 0) {
				int lengthEnd = cmd.indexOf('#', ssidAt + 6);
				int length = Integer.parseInt(cmd.substring(ssidAt + 6, lengthEnd));
				ssid = cmd.substring(lengthEnd + 1, lengthEnd + 1 + length);
			}
			return "RCONN#" + conn + "\rRIP#" + ipPort;
		}

		/**
		 * Checks a firmware frame (0xAA, length, 0x02, id, content length, content sum, content,
		 * frame sum, "\r") and answers 0xBB, length 2, 0x82, status, sum: status 0 when both sums
		 * hold, 2 when they don't.
		 */
		byte[] firmwareFrame(byte[] f) {
			int status = 2;
			if (f.length >= 17) {
				int n = f.length - 17;
				int frameSum = sum(f, 3, 14 + n);
				boolean holds = bigEndian(f, 1, 2) == n + 14 && f[3] == 0x02 && bigEndian(f, 6, 4) == n
						&& bigEndian(f, 10, 4) == sum(f, 14, 14 + n)
						&& f[14 + n] == (byte) (frameSum >> 8) && f[15 + n] == (byte) frameSum
						&& f[16 + n] == '\r';
				if (holds && refuseFrames > 0) {
					refuseFrames--;
				} else if (holds) {
					status = 0;
					int id = bigEndian(f, 4, 2);
					if (id == 0) {
						firmwareLength = n == 4 ? bigEndian(f, 14, 4) : 0;
						firmwareReceived = 0;
					} else {
						firmwareReceived = Math.max(firmwareReceived, (id - 1) * 1024 + n);
					}
				}
			}
			return new byte[] {(byte) 0xBB, 0x00, 0x02, (byte) 0x82, (byte) status, 0x00, (byte) (0x82 + status)};
		}

		int bigEndian(byte[] f, int at, int bytes) {
			int value = 0;
			for (int i = at; i < at + bytes; i++) {
				value = value << 8 | (f[i] & 0xff);
			}
			return value;
		}

		/** The sum of the unsigned bytes from index from up to, not including, to. */
		int sum(byte[] f, int from, int to) {
			int sum = 0;
			for (int i = from; i < to; i++) {
				sum += f[i] & 0xff;
			}
			return sum;
		}
	}
}
