/*
 * Reads aapt's resource dump of resources.apk line by line. Each spec line yields an id, a type
 * and a name, and the static int field of that name in class R$type, found by reflection, must
 * hold the same id.
 */
package com.minelix.dac200t;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class ResourcesTest {

	@Test
	public void everyIdInTheResourcesApkHasRJavasTypeAndName() throws Exception {
		Process aapt = new ProcessBuilder("aapt", "dump", "resources", "target/android-res/resources.apk")
				.redirectErrorStream(true).start();
		Pattern spec = Pattern.compile("spec resource (0x[0-9a-f]+) com\\.minelix\\.dac200t:(\\w+)/(\\w+):");
		int count = 0;
		try (BufferedReader out = new BufferedReader(new InputStreamReader(aapt.getInputStream()))) {
			for (String line; (line = out.readLine()) != null; ) {
				Matcher m = spec.matcher(line);
				if (m.find()) {
					int value = Class.forName("com.minelix.dac200t.R$" + m.group(2)).getField(m.group(3)).getInt(null);
					assertEquals(m.group(2) + "/" + m.group(3), Integer.decode(m.group(1)).intValue(), value);
					count++;
				}
			}
		}
		// aapt must exit 0 and over a hundred lines must match, so an empty or failed dump cannot
		// pass.
		assertEquals(0, aapt.waitFor());
		assertTrue(count > 100);
	}
}
