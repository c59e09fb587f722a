/*
 * Runs the launcher flow that puts the game data on the device before the game activity starts.
 * onCreate picks the first state from what is stored, and setState swaps in the screen for each
 * state number; the screens call setState again as the player chooses. States 2 and 9 show a
 * progress dialog and fetch from the content server on a background thread, which hands the next
 * state back to the UI thread through endProgress. The installed version is kept in a store record
 * and the data as a file in the app's external files directory.
 */
package com.renmelor.download;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;

import com.renmelor.Fifa.Fifa;
import com.renmelor.Fifa.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * @class DownloadActivity
 * 
 * @brief Launcher activity: leads the player through downloading the game data, then starts the
 *        game. Each state puts up one screen; the numbers are those the views pass to setState.
 */
public class DownloadActivity extends Activity {
	/**
	 * Virtual record of SQLLiteStore that holds the installed content version.
	 */
	private static final int VERSION_RECORD = 0;
	/**
	 * Files on the content server, found at the content_url setting.
	 */
	private static final String VERSION_FILE = "version.txt";
	private static final String DATA_FILE = "data.zip";

	/**
	 * Set in onCreate and never cleared, so both static getters return the most recently created
	 * activity, or null before the first one.
	 */
	private static DownloadActivity instance = null;

	private Language language = new Language();
	/**
	 * The screen on show; setState cleans and drops it before the next one goes up, and it is null
	 * until the first state.
	 */
	private IDownloadView currentView = null;
	/**
	 * The dialog of the running download or update check; endProgress dismisses whichever one was
	 * shown last.
	 */
	private ProgressDialog progressDialog = null;

	public static DownloadActivity getInstance() {
		return instance;
	}

	public static DownloadActivity getMainActivity() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		SQLLiteStore.InitRMSInstance(this);
		// Falls back to English when the device language has no strings, for example on a French
		// device where loadStrings("fr") returns false.
		if (!language.loadStrings(Locale.getDefault().getLanguage())) {
			language.loadStrings("en");
		}

		// An installed version asks for an update check; a data file without one is an
		// interrupted download.
		if (SQLLiteStore.loadRecord(VERSION_RECORD) != null) {
			// The record is checked before the file because a finished download leaves both, and
			// it must not be offered again as an interrupted one.
			setState(9);
		} else if (getDataFile().exists()) {
			setState(8);
		} else {
			setState(1);
		}
	}

	/**
	 * @fn setState(int state)
	 * 
	 * @brief Cleans the screen on show and puts up the one of the new state.
	 */
	public void setState(int state) {
		Logging.DEBUG_OUT("setState: " + state);
		// Cleaning comes first, so a state with no screen, such as 3, or a number outside 1 to 11,
		// still drops the old screen.
		if (currentView != null) {
			currentView.clean();
			currentView = null;
		}

		switch (state) {
		case 1: showView(new DownloadMsgView(this)); break;
		case 2: showView(new CustomView(this)); startDownload(); break;
		case 3: startGameActivity(0); break;
		case 4: showView(new SpaceUnavailableView(this)); break;
		case 5: showView(new DownloadFailedView(this)); break;
		case 6: showView(new ShowWifiView(this)); break;
		case 7: showView(new NetworkUnavailableView(this)); break;
		case 8: showView(new StartDownloadMsgView(this)); break;
		case 9: showView(new CustomView(this)); checkUpdates(); break;
		case 10: showView(new UpdatesFoundView(this)); break;
		case 11: showView(new Show3GView(this)); break;
		}
	}

	/**
	 * init() comes first: the layout parameters it sets are converted when the view is added.
	 */
	private void showView(CustomView view) {
		currentView = view;
		view.init();
		setContentView(view);
	}

	/**
	 * @fn startGameActivity(int flags)
	 * 
	 * @brief Starts the game with the given intent flags and closes this activity.
	 */
	public void startGameActivity(int flags) {
		Intent intent = new Intent(this, Fifa.class);
		intent.addFlags(flags);
		startActivity(intent);
		// finish() closes the launcher, so pressing back in the game does not return to these
		// screens.
		finish();
	}

	public boolean isWifiAvailable() {
		return isConnected(ConnectivityManager.TYPE_WIFI);
	}

	public boolean test3GNetwork() {
		return isConnected(ConnectivityManager.TYPE_MOBILE);
	}

	private boolean isConnected(int networkType) {
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getNetworkInfo(networkType);
		// getNetworkInfo gives null for a network type the device lacks, which counts as not
		// connected.
		return info != null && info.isConnected();
	}

	/**
	 * @fn startWifiManager()
	 * 
	 * @brief Opens the system's Wi-Fi settings.
	 */
	public void startWifiManager() {
		startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
	}

	private File getDataFile() {
		// Every call gives the same path, so onCreate can tell a leftover download by whether the
		// file exists.
		return new File(getExternalFilesDir(null), DATA_FILE);
	}

	/**
	 * @brief State 2: reads the served version, streams the data file to external storage and
	 *        records the version, then starts the game; any failure leads to state 5.
	 */
	private void startDownload() {
		// The dialog is indeterminate and not cancelable, so back cannot dismiss it while the
		// thread runs.
		progressDialog = ProgressDialog.show(this, Language.getString(Language.DOWNLOAD_TITLE),
				progressText(0, 0), true, false);
		new Thread() {
			@Override
			public void run() {
				try {
					// The version is read before the data, so an unreachable server fails before
					// anything is written.
					String version = readVersion();
					downloadData();
					// The version is recorded only after the whole file is written, so a download
					// cut short leaves the file without a record and the next start offers state
					// 8.
					SQLLiteStore.saveRecord(VERSION_RECORD, version.getBytes());
					endProgress(3);
				} catch (Exception e) {
					Logging.DEBUG_OUT("Download failed: " + e);
					endProgress(5);
				}
			}
		}.start();
	}

	/**
	 * @brief State 9: a served version other than the installed one leads to state 10; the same
	 *        one, or no answer, to state 3.
	 */
	private void checkUpdates() {
		// The record is loaded on the UI thread before the dialog goes up; onCreate enters 9 only
		// when this record exists.
		final String installed = new String(SQLLiteStore.loadRecord(VERSION_RECORD));
		progressDialog = ProgressDialog.show(this, "",
				Language.getString(Language.CHECK_UPDATES), true, false);
		new Thread() {
			@Override
			public void run() {
				try {
					// Both sides are trimmed strings: a stored "0.9" against a served "1.0\n",
					// read as "1.0", differs and gives 10.
					endProgress(installed.equals(readVersion()) ? 3 : 10);
				} catch (Exception e) {
					Logging.DEBUG_OUT("Update check failed: " + e);
					// With no answer the installed data is played, so a start without a network
					// still reaches the game.
					endProgress(3);
				}
			}
		}.start();
	}

	/**
	 * @brief From the background thread: closes the progress dialog and enters the state on the
	 *        UI thread.
	 */
	private void endProgress(final int state) {
		// Dialogs and views must be touched on the UI thread, hence the hop; dismissing before
		// setState keeps the dialog off the next screen.
		runOnUiThread(new Runnable() {
			public void run() {
				progressDialog.dismiss();
				setState(state);
			}
		});
	}

	private String progressText(int done, int total) {
		// Fills the two markers in order, so 3 done of 5 total reads "3 of 5 bytes".
		return Language.getString(Language.DOWNLOAD_PROGRESS,
				new String[] { String.valueOf(done), String.valueOf(total) });
	}

	private HttpURLConnection openContent(String name) throws IOException {
		// The name is appended as it is, so the content_url setting must end where a file name can
		// follow.
		URL url = new URL(getString(R.string.content_url) + name);
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		// Any answer but 200, such as a 404 for a missing file, becomes an IOException that the
		// callers turn into a state.
		if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
			connection.disconnect();
			throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
		}
		return connection;
	}

	private String readVersion() throws IOException {
		HttpURLConnection connection = openContent(VERSION_FILE);
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			// Only the first line counts; trim drops the newline and any spaces around the
			// version.
			return reader.readLine().trim();
		} finally {
			connection.disconnect();
		}
	}

	private void downloadData() throws IOException {
		HttpURLConnection connection = openContent(DATA_FILE);
		// The length comes from the response header and is -1 when the server sends none; it is
		// only shown, never checked against done.
		final int total = connection.getContentLength();
		InputStream in = connection.getInputStream();
		// A new FileOutputStream truncates the file, so a leftover partial file is overwritten
		// from its first byte.
		OutputStream out = new FileOutputStream(getDataFile());
		try {
			byte[] buffer = new byte[language.BUFFER_SIZE];
			int done = 0;
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
				done += read;
				// The text is built on this thread and captured as a final copy because done keeps
				// changing before the UI thread runs the update.
				final String text = progressText(done, total);
				runOnUiThread(new Runnable() {
					public void run() {
						progressDialog.setMessage(text);
					}
				});
			}
		} finally {
			// Closing in finally releases the file and the connection even when a read fails,
			// before the caller moves to state 5.
			out.close();
			in.close();
			connection.disconnect();
		}
	}
}
