/*
 * Runs a JDK HttpServer at the host and port of the content_url setting and serves the files of a
 * temporary folder, so the activity downloads real bytes. Each test starts the server only when it
 * needs it; before that, every request fails to connect. Files can be written or deleted while the
 * server runs, because each request reads the folder again. start() waits for any update check to
 * finish, and the checks afterwards read the data file, record 0 and the started intent.
 */
package com.renmelor.download;

import static com.renmelor.download.Screens.assertGameStarted;
import static com.renmelor.download.Screens.awaitProgress;
import static com.renmelor.download.Screens.back;
import static com.renmelor.download.Screens.press;
import static com.renmelor.download.Screens.texts;
import static com.renmelor.download.Screens.title;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.net.ConnectivityManager;

import com.renmelor.Fifa.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The download and the update check against a content server at the content_url setting. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	@Rule
	public TemporaryFolder served = new TemporaryFolder();

	private HttpServer server;
	private byte[] data;

	@Before
	public void serveTheStandIn() throws IOException {
		// The bytes are kept so the stored file can be compared with what was served.
		data = Files.readAllBytes(new File("stubs/content/data.zip").toPath());
		serve("data.zip", data);
		serve("version.txt", "1.0\n".getBytes());
		// Enough space and Wi-Fi mean that Download on the prompt goes straight to the download.
		Screens.freeSpace(Screens.BLOCKS_80_MB);
		Screens.network(ConnectivityManager.TYPE_WIFI, true);
	}

	@After
	public void stopServer() {
		// The server is null in tests that never started it.
		if (server != null) {
			server.stop(0);
		}
	}

	private void serve(String name, byte[] content) throws IOException {
		Files.write(new File(served.getRoot(), name).toPath(), content);
	}

	private void startServer() throws IOException {
		URL url = new URL(RuntimeEnvironment.getApplication().getString(R.string.content_url));
		server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				// The request path, such as "/data.zip", is looked up under the folder's root.
				File file = new File(served.getRoot(), exchange.getRequestURI().getPath());
				byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : null;
				// A missing file gets a 404 with length -1, meaning no body, which openContent
				// turns into a failure.
				exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
				if (body != null) {
					exchange.getResponseBody().write(body);
				}
				exchange.close();
			}
		});
		server.start();
	}

	/** Starts the app as its launcher does and waits out any update check. */
	private DownloadActivity start() throws InterruptedException {
		DownloadActivity activity = Robolectric.setupActivity(DownloadActivity.class);
		// Without a version record no progress dialog is shown, and the wait returns at once.
		awaitProgress();
		return activity;
	}

	private File dataFile() {
		return new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "data.zip");
	}

	private String installedVersion() {
		// Record 0 is the activity's VERSION_RECORD.
		byte[] record = SQLLiteStore.loadRecord(0);
		return record == null ? null : new String(record);
	}

	private void assertDownloaded(Activity activity) throws IOException {
		assertArrayEquals(data, Files.readAllBytes(dataFile().toPath()));
		assertEquals("1.0", installedVersion());
		assertGameStarted(activity);
	}

	@Test
	public void downloadStoresTheDataAndItsVersionThenStartsTheGame() throws Exception {
		startServer();
		DownloadActivity activity = start();
		press("Download");
		// The progress dialog is kept now, because later dialogs replace it as the latest.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertEquals("Download game data", title());
		awaitProgress();
		// The final message shows the full length twice: the bytes read match the Content-Length
		// the server sent.
		assertEquals("Downloading the game data...\n" + data.length + " of " + data.length + " bytes",
				shadowOf((ProgressDialog) progress).getMessage().toString());
		assertDownloaded(activity);
	}

	@Test
	public void failedDownloadRetriesUntilTheServerAnswers() throws Exception {
		DownloadActivity activity = start();
		press("Download");
		awaitProgress();
		assertEquals("Download failed", title());

		// The server answers version.txt but gives a 404 for data.zip, so the download fails after
		// the version was read, and no version is recorded.
		startServer();
		new File(served.getRoot(), "data.zip").delete();
		press("Retry");
		awaitProgress();
		assertEquals("Download failed", title());
		assertNull(installedVersion());

		serve("data.zip", data);
		press("Retry");
		awaitProgress();
		assertDownloaded(activity);

		// The new start finds the recorded 1.0 matching the server, so it goes to the game; back
		// on the failure screen also starts the game.
		activity = start();
		activity.setState(5);
		back();
		assertGameStarted(activity);
	}

	@Test
	public void interruptedDownloadOffersToDownloadAgain() throws Exception {
		startServer();
		// Three bytes with no version record look like a cut-short download, so the first screen
		// offers to resume.
		Files.write(dataFile().toPath(), new byte[] { 1, 2, 3 });
		DownloadActivity activity = start();
		assertEquals("Resume download", title());
		press("Exit");
		assertGameStarted(activity);

		activity = start();
		// OK downloads again, and the three bytes are overwritten by the served file.
		press("OK");
		awaitProgress();
		assertDownloaded(activity);
	}

	@Test
	public void updateCheckComparesTheServedVersionWithTheInstalledOne() throws Exception {
		startServer();
		// The store is opened on a plain activity so that an older version can be recorded before
		// the launcher starts.
		SQLLiteStore.InitRMSInstance(Robolectric.setupActivity(Activity.class));
		SQLLiteStore.saveRecord(0, "0.9".getBytes());

		DownloadActivity activity = start();
		// The first dialog shown is the update check, which the later screens cover.
		ProgressDialog check = (ProgressDialog) ShadowDialog.getShownDialogs().get(0);
		assertEquals("Checking for updates...", shadowOf(check).getMessage().toString());
		assertEquals("New game data is available.\nDownload it now?", texts().get(1));
		back();
		assertGameStarted(activity);

		// Download on the update offer leads to the usual prompt, and its Download fetches 1.0 and
		// records it.
		activity = start();
		press("Download");
		assertEquals("The game needs to download its data before it can be played.\n"
				+ "The download needs 80 MB of free space.", texts().get(1));
		press("Download");
		awaitProgress();
		assertDownloaded(activity);

		// With 1.0 installed and served the game starts; with the server stopped, the failed check
		// still starts it.
		assertGameStarted(start());
		server.stop(0);
		assertGameStarted(start());
	}
}
