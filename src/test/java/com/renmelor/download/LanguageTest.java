package com.renmelor.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class LanguageTest {
	@Test
	@Config(qualifiers = "fr")
	public void aDeviceLanguageWithoutAFileFallsBackToEnglish() {
		Robolectric.setupActivity(DownloadActivity.class);
		assertFalse(new Language().loadStrings(Locale.getDefault().getLanguage()));
		assertEquals("Download game data", Language.getString(Language.DOWNLOAD_TITLE));
		assertEquals("Not enough space", Language.getString(Language.SPACE_UNAVAIL_TITLE));
		assertEquals("Download over the mobile network? Your operator may charge for the data.",
				Language.getString(Language.NETWORK_WARNING_TXT));
	}

	@Test
	public void getStringFillsTheMarkersInTurn() {
		Robolectric.setupActivity(DownloadActivity.class);
		String[] figures = { "3", "5", "7" };
		assertEquals("Downloading the game data...\n3 of 5 bytes",
				Language.getString(Language.DOWNLOAD_PROGRESS, figures));
		assertEquals("Downloading the game data...\n3 of %% bytes",
				Language.getString(Language.DOWNLOAD_PROGRESS, new String[] { "3" }));
	}
}
