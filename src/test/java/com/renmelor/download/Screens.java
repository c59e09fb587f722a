/*
 * Helpers that read and press the dialog on screen and set up the device the activity sees: free
 * storage through ShadowStatFs and network state through the shadow ConnectivityManager. press and
 * back idle the main looper so that posted work runs before the test checks anything.
 * awaitProgress polls with a deadline until the background thread behind a progress dialog has
 * moved the activity on.
 */
package com.renmelor.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.renmelor.Fifa.Fifa;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

/** What a player sees and does on DownloadActivity's screens, and the device they run on. */
final class Screens {
	/** 80 MB in ShadowStatFs's 4096-byte blocks. */
	static final int BLOCKS_80_MB = 20480;

	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	static String title() {
		// String.valueOf turns a missing title into "null" instead of throwing.
		return String.valueOf(shadowOf(dialog()).getTitle());
	}

	/** The texts of the dialog on show, its buttons included, in order. */
	static List<String> texts() {
		List<String> texts = new ArrayList<String>();
		for (TextView view : textViews(dialog().getWindow().getDecorView(), new ArrayList<TextView>())) {
			texts.add(view.getText().toString());
		}
		return texts;
	}

	private static List<TextView> textViews(View view, List<TextView> found) {
		// Hidden and empty text views are skipped; the search is depth first, so texts come back
		// in layout order.
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE
				&& ((TextView) view).getText().length() > 0) {
			found.add((TextView) view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				textViews(((ViewGroup) view).getChildAt(i), found);
			}
		}
		return found;
	}

	static void press(String label) {
		for (TextView view : textViews(dialog().getWindow().getDecorView(), new ArrayList<TextView>())) {
			// The first visible button whose text matches exactly is clicked; a failure lists the
			// texts that are on screen.
			if (view instanceof Button && view.getText().toString().equals(label)) {
				view.performClick();
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		fail("no button " + label + " in " + texts());
	}

	static void back() {
		// Cancelling the dialog does what the back key does.
		dialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void assertGameStarted(Activity activity) {
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Fifa.class.getName(), started.getComponent().getClassName());
		// startGameActivity calls finish, so the launcher must be finishing.
		assertTrue(activity.isFinishing());
		// The game activity runs on the engine's stand-in.
		assertTrue(Robolectric.buildActivity(Fifa.class, started).setup().get() instanceof Fifa);
	}

	static void freeSpace(int blocks) {
		// Total, free and available blocks are all set to the same count for the external storage
		// directory.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), blocks, blocks, blocks);
	}

	static void network(int type, boolean connected) {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The network is always marked available; only its connected state follows the flag.
		shadowOf(manager).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				type, 0, true, connected));
	}

	/** Waits, with a deadline, for the background thread behind a progress dialog to finish. */
	static void awaitProgress() throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		// The loop ends once the latest dialog is no longer a progress dialog showing, which
		// covers the case where none was shown at all.
		while (dialog() instanceof ProgressDialog && dialog().isShowing()) {
			if (System.currentTimeMillis() > deadline) {
				fail("still showing " + texts());
			}
			Thread.sleep(10);
			// Idling runs the runnable that endProgress posted, which dismisses the dialog and
			// ends the loop.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
