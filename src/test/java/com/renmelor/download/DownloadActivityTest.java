/*
 * Walks a fresh activity through its screens by pressing buttons and going back, and checks each
 * screen's title, text or the started activity. No content server runs here, so any download that
 * starts ends on its failure screen. Free space and network state are set through the Screens
 * helpers before the press that reads them.
 */
package com.renmelor.download;

import static com.renmelor.download.Screens.assertGameStarted;
import static com.renmelor.download.Screens.BLOCKS_80_MB;
import static com.renmelor.download.Screens.back;
import static com.renmelor.download.Screens.freeSpace;
import static com.renmelor.download.Screens.network;
import static com.renmelor.download.Screens.press;
import static com.renmelor.download.Screens.texts;
import static com.renmelor.download.Screens.title;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The screens of DownloadActivity as the player moves through them, without a content server. */
@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest {
	/**
	 * JUnit makes a new instance for each test, so every test starts in state 1: there is no
	 * version record and no data file.
	 */
	private DownloadActivity activity = Robolectric.setupActivity(DownloadActivity.class);

	/** With no content server running, the download ends on its failure screen. */
	private void assertDownloadRan() throws InterruptedException {
		Screens.awaitProgress();
		assertEquals("Download failed", title());
	}

	private void assertWifiSettingsOpened() {
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void startShowsTheDownloadPromptWhoseBackStartsTheGame() {
		assertEquals("Download game data", title());
		assertEquals("The game needs to download its data before it can be played.\n"
				+ "The download needs 80 MB of free space.", texts().get(1));
		back();
		assertGameStarted(activity);
	}

	@Test
	public void underEightyMegabytesShowsNoSpaceWhoseExitStartsTheGame() {
		// One block under 80 MB shows the space screen even though Wi-Fi is connected, and back
		// does not leave that screen.
		freeSpace(BLOCKS_80_MB - 1);
		network(ConnectivityManager.TYPE_WIFI, true);
		press("Download");
		assertEquals("Not enough space", title());
		back();
		assertEquals("Not enough space", title());
		press("Exit");
		assertGameStarted(activity);
	}

	@Test
	public void wifiOfferOpensSettingsAndLeadsToTheMobileOffer() {
		freeSpace(BLOCKS_80_MB);
		// No Wi-Fi is set here, so Download leads to the Wi-Fi offer; Yes opens the settings and
		// keeps the offer on screen.
		press("Download");
		assertEquals("Wi-Fi", title());
		press("Yes");
		assertWifiSettingsOpened();
		assertEquals("Wi-Fi", title());
		// Back moves from the Wi-Fi offer to the mobile offer, and back again returns to the Wi-Fi
		// offer.
		back();
		assertEquals("Mobile network", title());
		back();
		assertEquals("Wi-Fi", title());
		press("Exit");
		assertGameStarted(activity);
	}

	@Test
	public void wifiConnectedInTheSettingsStartsTheDownload() throws Exception {
		freeSpace(BLOCKS_80_MB);
		press("Download");
		// Wi-Fi is connected only after the offer is shown, as if turned on in the settings, so
		// Yes now starts the download.
		network(ConnectivityManager.TYPE_WIFI, true);
		press("Yes");
		assertDownloadRan();
	}

	@Test
	public void mobileOfferTestsTheNetwork() throws Exception {
		// The mobile offer is entered directly; Yes checks the mobile network and shows the
		// unavailable screen when it is down.
		activity.setState(11);
		network(ConnectivityManager.TYPE_MOBILE, false);
		press("Yes");
		assertEquals("Network unavailable", title());

		activity.setState(11);
		network(ConnectivityManager.TYPE_MOBILE, true);
		press("Yes");
		assertDownloadRan();

		activity.setState(11);
		press("Exit");
		assertGameStarted(activity);
	}

	@Test
	public void noNetworkOpensTheWifiSettingsThenChecksWifi() {
		// The unavailable screen's button opens the Wi-Fi settings and then moves to the Wi-Fi
		// offer.
		activity.setState(7);
		press("Wi-Fi settings");
		assertWifiSettingsOpened();
		assertEquals("Wi-Fi", title());

		activity.setState(7);
		back();
		assertGameStarted(activity);
	}
}
