/*
 * Shows the download-failure message in a modal Dialog built when init() runs; the view itself
 * only supplies the CustomView background. The dialog holds a scrollable message and a single
 * retry button whose labels come from Language, so strings must already be loaded. Retry dismisses
 * the dialog and asks the main activity for state 2. Cancelling the dialog dismisses it and starts
 * the game activity with 0. clean() dismisses whatever dialog init() created.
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

public class DownloadFailedView extends CustomView {
	Dialog dialog;

	public DownloadFailedView(Context context) {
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
			// If clean() runs before init(), dialog is still null; the resulting exception is
			// swallowed, so clean() is a no-op then.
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
				// Here dialog is the listener's parameter, which shadows the field of the same
				// name.
				dialog.dismiss();
				DownloadActivity.getMainActivity().startGameActivity(0);
			}
		});

		// Language.getString returns the raw array entry, so this title is null unless
		// Language.loadStrings has already succeeded.
		dialog.setTitle(Language.getString(Language.FAILED_TITLE));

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
		textView.setText(Language.getString(Language.FAILED_MSG));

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
				.getString(Language.BTN_RETRY));

		// Add views to layout
		middleLayout.addView(scrollView);
		mainLayout.addView(middleLayout);
		mainLayout.addView(layoutSoftkey);

		dialog.setContentView(mainLayout);
		dialog.show();

		lskBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				// Retry re-enters state 2, the same state DownloadMsgView chooses when enough
				// space and Wi-Fi are available.
				DownloadActivity.getMainActivity().setState(2);
			}
		});
	}
}
