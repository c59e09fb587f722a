/*
 * Launches the activity under Robolectric and prints the texts of its first screen, giving a way
 * to see the app start without a device.
 */
package com.renmelor.download;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: Robolectric, the Android host here, launches DownloadActivity as a
 * launcher would, and the texts of its first screen are printed. Not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() {
		Robolectric.setupActivity(DownloadActivity.class);
		// With no version record and no data file, these are the texts of the download prompt,
		// with its buttons last.
		for (String text : Screens.texts()) {
			System.out.println(text);
		}
	}
}
