/*
 * Checks that DEBUG_OUT writes under the tag DownloadActivity only while the static DEBUG_ON flag
 * is set.
 */
package com.renmelor.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LoggingTest {
	@After
	public void switchOff() {
		// The flag is static and shared, so it is reset for the tests that follow.
		Logging.DEBUG_ON = false;
	}

	@Test
	public void debugOutputIsLoggedOnlyWhileSwitchedOn() {
		Logging.DEBUG_OUT("hidden");
		assertTrue(ShadowLog.getLogsForTag("DownloadActivity").isEmpty());
		Logging.DEBUG_ON = true;
		Logging.DEBUG_OUT("shown");
		assertEquals("shown", ShadowLog.getLogsForTag("DownloadActivity").get(0).msg);
	}
}
