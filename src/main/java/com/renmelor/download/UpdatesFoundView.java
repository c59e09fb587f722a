/*
 * Shows a cancelable dialog that reports updates were found, with Download as its only button.
 * Download dismisses the dialog and moves the main activity to state 1. Back cancels the dialog
 * and moves to state 3. Unlike the other dialogs, it has no Exit button, so these are the only two
 * ways the user can leave it. init() runs the base setup and then shows the dialog; clean()
 * dismisses it.
 */
package com.renmelor.download;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class UpdatesFoundView extends CustomView {

    /**
     * A new dialog is made on each showContent call; the field stays null until init() runs.
     */
    Dialog dialog=null;

    public UpdatesFoundView(Context context) {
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
       // The base setup runs first; the dismiss that follows is wrapped so a null dialog does not
       // stop clean().
       super.clean();

        try {
            dialog.dismiss();
        }
        catch(Exception e){

        }
    }

    private void showContent(View viewParent)
    {
        dialog = new Dialog(context);
        dialog.setCancelable(true); // BACK button triggers the cancel listener
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){

            @Override
            public void onCancel(DialogInterface cancelledDialog) {
               // Back leads to state 3, a different state from the one Download leads to.
               cancelledDialog.dismiss();
               DownloadActivity.getMainActivity().setState(3);
            }

        });
        dialog.setTitle(Language.getString(Language.DOWNLOAD_TITLE));

        // mainLayer stacks the scrolling message, held in middleLayer, above the button row.
        LinearLayout mainLayer = new LinearLayout(context);
        mainLayer.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1.0f));
        mainLayer.setOrientation(LinearLayout.VERTICAL);
        mainLayer.setGravity(Gravity.CENTER_VERTICAL);

        LinearLayout middleLayer = new LinearLayout(context);
        middleLayer.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1.0f));
        middleLayer.setOrientation(LinearLayout.VERTICAL);
        middleLayer.setGravity(Gravity.CENTER_VERTICAL);

        ScrollView scrollView = new ScrollView(context);
        scrollView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1.0f));
        scrollView.setForegroundGravity(Gravity.CENTER_VERTICAL);

        TextView textView = new TextView(context);
        textView.setClickable(false);
        textView.setCursorVisible(false);
        textView.setPadding(10, 10, 10, 10);
        textView.setTextSize(TEXT_BODY_SIZE);
        textView.setText(Language.getString(Language.UPDATES_FOUND_TXT));
        scrollView.addView(textView);

        LinearLayout softkeyLayer = new LinearLayout(context);
        softkeyLayer.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1.0f));
        softkeyLayer.setPadding(5, 0, 5, 5);
        softkeyLayer.setOrientation(LinearLayout.HORIZONTAL);
        softkeyLayer.setGravity(Gravity.BOTTOM);

        // The row holds only this button, so the dialog offers no Exit.
        Button lskBtn = addButton(context, softkeyLayer, Language.getString(Language.BTN_DOWNLOAD));
        lskBtn.setOnClickListener(new View.OnClickListener(){

            public void onClick(View clickedView) {
                dialog.dismiss();

                // Download always requests state 1, with no check first.
                DownloadActivity.getMainActivity().setState(1);
            }

        });

        // The children are nested and the content is set before show(), so the dialog opens fully
        // built.
        middleLayer.addView(scrollView);
        mainLayer.addView(middleLayer);
        mainLayer.addView(softkeyLayer);
        dialog.setContentView(mainLayer);
        dialog.show();
    }
}
