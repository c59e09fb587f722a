/*
 * Shows the initial download prompt as a modal Dialog built when init() runs, with a scrollable
 * message and one download button. Pressing the button dismisses the dialog and picks the next
 * activity state from two checks made in order. First it checks free external storage, then Wi-Fi
 * availability. Cancelling dismisses the dialog and starts the game activity with 0. clean()
 * dismisses the dialog created by init(); before init() the null dialog raises an exception that
 * is swallowed.
 */
package com.renmelor.download;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class DownloadMsgView extends CustomView {
	Dialog dialog;

	public DownloadMsgView(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public void init() {
		super.init();
		showContent(this);
	}
	
	@Override
	public void clean() {
		super.clean();
		try {
			dialog.dismiss();
		}catch(Exception e){
		}
	}
	
	private void showContent(View viewParent) {
		dialog = new Dialog(context);
		dialog.setCancelable(true);

		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// The parameter dialog shadows the field; both refer to the dialog being
				// cancelled.
				dialog.dismiss();
				DownloadActivity.getMainActivity().startGameActivity(0);
			}
		});

		// Relies on Language.loadStrings having filled the shared string table; otherwise the
		// title is null.
		dialog.setTitle(Language.getString(Language.DOWNLOAD_TITLE));

		LinearLayout mainLayout = new LinearLayout(context);
		mainLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setGravity(Gravity.CENTER_VERTICAL);

		LinearLayout middleLayout = new LinearLayout(context);
		middleLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		middleLayout.setOrientation(LinearLayout.VERTICAL);
		middleLayout.setGravity(Gravity.CENTER_VERTICAL);

		ScrollView scrollView = new ScrollView(context);
		scrollView.setLayoutParams(new LinearLayout.LayoutParams(
		LinearLayout.LayoutParams.FILL_PARENT,
		LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		scrollView.setForegroundGravity(Gravity.CENTER_VERTICAL);

		TextView textView = new TextView(context);
		textView.setClickable(false);
		textView.setCursorVisible(false);
		textView.setPadding(10, 10, 10, 10);
		textView.setTextSize(TEXT_BODY_SIZE);
		textView.setText(Language.getString(Language.DOWNLOAD_MSG));

		scrollView.addView(textView);

		LinearLayout layoutSoftkey = new LinearLayout(context);
		layoutSoftkey.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1f));

		layoutSoftkey.setPadding(5, 0, 5, 5);
		layoutSoftkey.setOrientation(LinearLayout.HORIZONTAL);
		layoutSoftkey.setGravity(Gravity.BOTTOM);

		// softkeys
		Button lskBtn = addButton(context, layoutSoftkey, Language
				.getString(Language.BTN_DOWNLOAD));

		// Add views to layout
		middleLayout.addView(scrollView);
		mainLayout.addView(middleLayout);
		mainLayout.addView(layoutSoftkey);

		dialog.setContentView(mainLayout);
		// The dialog is shown before the click listener below is attached; both steps happen
		// within this one call.
		dialog.show();

		lskBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				// The threshold is 80 × 1024 × 1024 = 83,886,080 bytes. For example, 50 MiB free
				// goes to state 4 without checking the network, while 200 MiB free goes on to the
				// Wi-Fi test.
				if (MemoryStatus.getAvailableExternalMemorySize() < 80L * 1024L * 1024L) {
					DownloadActivity.getMainActivity().setState(4);
				} else {
					// With enough space, an available Wi-Fi connection leads to state 2 and
					// anything else to state 6, the same split NetworkUnavailableView makes.
					if (DownloadActivity.getMainActivity().isWifiAvailable()) {
						DownloadActivity.getMainActivity().setState(2);
					} else {
						DownloadActivity.getMainActivity().setState(6);
					}
				}
			}
		});
	}
}
