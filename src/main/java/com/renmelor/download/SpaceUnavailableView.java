/*
 * Shows a dialog telling the user that there is not enough space, with Exit as its only button.
 * The dialog cannot be cancelled, so Back does nothing; it closes only when the user presses Exit
 * or when clean() dismisses it. Exit dismisses the dialog and starts the game activity with 0, and
 * any Throwable from that start is caught.
 */
package com.renmelor.download;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class SpaceUnavailableView extends CustomView {

    /**
     * A new dialog is made on each showContent call; the field stays null until init() runs.
     */
    Dialog dialog=null;

    public SpaceUnavailableView(final Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void init() {
        // The base setup runs first, and the dialog is then built and shown at once.
        super.init();
        showContent(this);
    }

    @Override
    public void clean() {
       super.clean();

        // The try lets clean() return even if init() never ran and dialog is still null.
        try {
            dialog.dismiss();
        }
        catch(Exception e){

        }
    }

    private void showContent(View viewParent)
    {
        dialog = new Dialog(context);
        dialog.setCancelable(false); // BACK event is ignored.
        dialog.setTitle(Language.getString(Language.SPACE_UNAVAIL_TITLE));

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
        textView.setText(Language.getString(Language.SPACE_UNAVAIL_MSG));
        scrollView.addView(textView);

        LinearLayout softkeyLayer = new LinearLayout(context);
        softkeyLayer.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1.0f));
        softkeyLayer.setPadding(5, 0, 5, 5);
        softkeyLayer.setOrientation(LinearLayout.HORIZONTAL);
        softkeyLayer.setGravity(Gravity.BOTTOM);

        // Only Exit is added, and Back is ignored, so this button is the only user action that
        // closes the dialog.
        Button rskBtn = addButton(context, softkeyLayer, Language.getString(Language.BTN_EXIT));
        rskBtn.setOnClickListener(new View.OnClickListener(){

            public void onClick(View clickedView) {
                dialog.dismiss();

                // Any Throwable from starting the game activity is caught, so the click handler
                // returns even if the start fails; by then the dialog is already dismissed.
                try {
                    DownloadActivity.getMainActivity().startGameActivity(0);
                }
                catch (Throwable t){

                }
            }

        });

        middleLayer.addView(scrollView);
        mainLayer.addView(middleLayer);
        mainLayer.addView(softkeyLayer);
        dialog.setContentView(mainLayer);
        dialog.show();
    }
}
