package com.minelix.dac200t.settings;

import static com.minelix.dac200t.StartApp.pumpUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.minelix.dac200t.AppConfig;
import com.minelix.dac200t.AppTestBase;
import com.minelix.dac200t.MainDisplayActivity;
import com.minelix.dac200t.R;
import com.sun.net.httpserver.HttpServer;

import devicestub.DeviceStandIn;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

public class FirmwareTest extends AppTestBase {
	/**
	 * The stubs.dir property, default stubs, locates the served tree.
	 */
	private static final Path SERVED = Paths.get(System.getProperty("stubs.dir", "stubs"), "upgrade-server");
	private HttpServer server;
	/** Holds back all but the first 1500 bytes of each file until it is counted down. */
	private CountDownLatch slow;

	/** Serves folder over HTTP on 127.0.0.1, as the upgrade server does. */
	private void serve(Path folder) throws Exception {
		// Port 0 lets the system pick a free port, which is read back below for the setting.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// The leading slash is dropped, so /SI300/ver.json resolves to SI300/ver.json under
			// folder.
			Path file = folder.resolve(exchange.getRequestURI().getPath().substring(1));
			if (!Files.isRegularFile(file)) {
				exchange.sendResponseHeaders(404, -1);
				return;
			}
			byte[] body = Files.readAllBytes(file);
			// The full length is announced before any write, so a held-back file looks to the
			// client like a slow stream, not a short one.
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				// Without a latch all bytes go in one write; with one, 1500 of a 2500-byte file go
				// first and the other 1000 after the countdown or 5 seconds.
				int first = slow == null ? body.length : Math.min(1500, body.length);
				out.write(body, 0, first);
				out.flush();
				try {
					if (slow != null) {
						slow.await(5, TimeUnit.SECONDS);
					}
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				out.write(body, first, body.length - first);
			}
		});
		server.start();
		AppConfig.getAppConfig(app).setValue("UPGRADE_SERVER", "127.0.0.1:" + server.getAddress().getPort());
	}

	@After
	public void stopServer() {
		if (server != null) {
			server.stop(0);
		}
	}

	private FirmwareActivity openFirmware() throws Exception {
		MainDisplayActivity main = openMain();
		click(main, R.id.settingbtn);
		SettingActivity settings = next(main, SettingActivity.class);
		// Row 7, the last menu row, opens the firmware screen.
		pick((ListView) settings.findViewById(R.id.list), 7);
		return next(settings, FirmwareActivity.class);
	}

	@Test
	public void newerFirmwareIsOfferedDownloadedAndSentBlockByBlock() throws Exception {
		DeviceStandIn.Device si = device("127.0.0.1", "SI300.2d", "3331544300000003");
		serve(SERVED);
		FirmwareActivity firmware = openFirmware();
		waitFor(() -> text(firmware, R.id.version_context).equals("Firmware 1.1 is available."));
		assertEquals(View.VISIBLE, firmware.findViewById(R.id.installbtn).getVisibility());
		click(firmware, R.id.installbtn);
		waitFor(() -> "The firmware upgrade is complete.".equals(dialogMessage()));
		assertEquals(2500, si.firmwareLength);
		assertEquals(2500, si.firmwareReceived);
	}

	@Test
	public void refusedBlocksAreSentAgainAndTheThirdRefusalEndsTheUpgrade() throws Exception {
		DeviceStandIn.Device si = device("127.0.0.1", "SI300.2d", "3331544300000003");
		serve(SERVED);
		FirmwareActivity firmware = openFirmware();
		waitFor(() -> text(firmware, R.id.version_context).equals("Firmware 1.1 is available."));
		si.refuseFrames = 2;
		click(firmware, R.id.installbtn);
		waitFor(() -> "The firmware upgrade is complete.".equals(dialogMessage()));
		assertEquals(2500, si.firmwareReceived);

		// Two refusals are resent and the upgrade completes; three end it with the crc message,
		// using up the device's count.
		si.refuseFrames = 3;
		// Cleared first, so the 0 checked at the end is what the failed attempt leaves.
		si.firmwareLength = 0;
		click(firmware, R.id.installbtn);
		waitFor(() -> "crc check failed".equals(dialogMessage()));
		assertEquals(0, si.refuseFrames);
		assertEquals(0, si.firmwareLength);
	}

	@Test
	public void firmwareNotNewerThanTheDevicesIsNotOffered() throws Exception {
		device("127.0.0.1", "SI300.2d", "3331544300000003");
		Path folder = Files.createTempDirectory("upgrade");
		Files.createDirectories(folder.resolve("SI300"));
		// the device's version code is its VERCODE character, '1' (49)
		Files.writeString(folder.resolve("SI300/ver.json"),
				"{\"si300\": {\"verCode\": 49, \"verName\": \"1.0\", \"file\": \"firmware.bin\", \"description\": \"\"}}");
		serve(folder);
		FirmwareActivity firmware = openFirmware();
		// verCode 49 is not above the device's, so nothing is offered.
		waitFor(() -> text(firmware, R.id.version_context).equals("The firmware is up to date."));
		assertEquals(View.INVISIBLE, firmware.findViewById(R.id.installbtn).getVisibility());
	}

	@Test
	public void aMissingFirmwareFileIsADownloadError() throws Exception {
		DeviceStandIn.Device si = device("127.0.0.1", "SI300.2d", "3331544300000003");
		Path folder = Files.createTempDirectory("upgrade");
		Files.createDirectories(folder.resolve("SI300"));
		// Only the version file is copied, so the offer appears but the firmware it names answers
		// 404.
		Files.copy(SERVED.resolve("SI300/ver.json"), folder.resolve("SI300/ver.json"));
		serve(folder);
		FirmwareActivity firmware = openFirmware();
		waitFor(() -> text(firmware, R.id.version_context).equals("Firmware 1.1 is available."));
		click(firmware, R.id.installbtn);
		waitFor(() -> "The firmware download failed.".equals(dialogMessage()));
		// A further second of pumping checks that the error stays up and that nothing reaches the
		// device.
		pumpUntil(() -> false, 1000);
		assertEquals("The firmware download failed.", dialogMessage());
		assertEquals(0, si.firmwareLength);
	}

	@Test
	public void withoutAServerTheNetworkErrorShows() throws Exception {
		device("127.0.0.1", "SI300.2d", "3331544300000003");
		AppConfig.getAppConfig(app).setValue("UPGRADE_SERVER", "127.0.0.1:9");
		openFirmware();
		waitFor(() -> "The upgrade server cannot be reached.".equals(dialogMessage()));
	}

	@Test
	public void cancelStopsTheDownload() throws Exception {
		DeviceStandIn.Device si = device("127.0.0.1", "SI300.2d", "3331544300000003");
		// Set before serve, so the download stalls after 1500 bytes with time to press Cancel.
		slow = new CountDownLatch(1);
		serve(SERVED);
		FirmwareActivity firmware = openFirmware();
		waitFor(() -> text(firmware, R.id.version_context).equals("Firmware 1.1 is available."));
		click(firmware, R.id.installbtn);
		// The upgrade dialog is read from the activity's private dlg field.
		AlertDialog upgrade = (AlertDialog) field(firmware, "dlg");
		waitFor(upgrade::isShowing);
		upgrade.findViewById(R.id.cancel).performClick();
		// The latch is released only after Cancel. The pumping that follows shows that the late
		// bytes bring back neither the dialog nor a failure message, and that nothing reaches the
		// device.
		slow.countDown();
		pumpUntil(() -> false, 1500);
		assertFalse(upgrade.isShowing());
		assertNotEquals("The firmware upgrade failed.", dialogMessage());
		assertEquals(0, si.firmwareLength);

		click(firmware, R.id.installbtn);
		waitFor(() -> "The firmware upgrade is complete.".equals(dialogMessage()));
		assertEquals(2500, si.firmwareReceived);
	}
}
