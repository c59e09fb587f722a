/*
 * Checks that the strings follow the device language with English as the fallback, that getString
 * fills its markers from the figures, and that a language file is decoded as UTF-8.
 */
package com.renmelor.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class LanguageTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	@Config(qualifiers = "fr")
	public void aDeviceLanguageWithoutAFileFallsBackToEnglish() {
		Robolectric.setupActivity(DownloadActivity.class);
		// French has no file, so loading it fails, while the strings that onCreate loaded are
		// still the English ones.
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
		// Markers are filled in turn: surplus figures are ignored, and a marker with no figure
		// stays as "%%".
		assertEquals("Downloading the game data...\n3 of %% bytes",
				Language.getString(Language.DOWNLOAD_PROGRESS, new String[] { "3" }));
	}

	@Test
	public void aLanguageFileIsReadAsUtf8() throws Exception {
		DownloadActivity activity = Robolectric.setupActivity(DownloadActivity.class);
		File apk = folder.newFile("de.apk");
		// Every line holds the same word, so whichever line a key reads, the ß and the umlaut
		// survive only if the file is decoded as UTF-8.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
			zip.putNextEntry(new ZipEntry("assets/downloadcontent/de.txt"));
			for (int i = 0; i < 25; i++)
				zip.write("Größe\n".getBytes("UTF-8"));
		}
		// The zip is added as an asset path so that its assets/downloadcontent/de.txt can be read
		// as an asset.
		activity.getAssets().addAssetPath(apk.getPath());
		assertTrue(new Language().loadStrings("de"));
		assertEquals("Größe", Language.getString(Language.DOWNLOAD_TITLE));
	}
}
