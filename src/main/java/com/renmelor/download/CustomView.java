/*
 * Base layout for the download screens. The constructor decodes the asset image
 * downloadcontent/title.png once into bmpBg. init() makes the view fill the parent's width and
 * stack its children vertically from the top, then installs a drawable that paints that image
 * centered. clean() is an empty hook that subclasses extend. addButton is a static helper that
 * appends an equal-weight button to any LinearLayout.
 */
package com.renmelor.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.IOException;
import java.io.InputStream;

public class CustomView extends LinearLayout implements IDownloadView {
	protected Context context;
	protected static final float TEXT_BODY_SIZE = 16f;

	/**
	 * Background image
	 */
	Bitmap bmpBg = null;

	// ------
	// Init
	// ------
	public CustomView(Context context) {
		super(context);
		this.context = context;
		try {
			InputStream is = context.getAssets().open("downloadcontent/title.png");
			bmpBg = Bitmap.createBitmap(BitmapFactory.decodeStream(is));
			is.close();
		} catch (IOException e) {
			// A missing or unreadable asset leaves bmpBg null, so the background draws nothing
			// instead of failing.
			bmpBg = null;
		}
	}

	public void init() {
		// Background
		showBackground();
	}

	public void clean() {
	}

	/**
	 * @brief Show background
	 */
	protected void showBackground() {
		setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.TOP);

		// Background image
		BackGround background = new BackGround();
		setBackgroundDrawable(background);
	}

	public static Button addButton(Context context, LinearLayout view,
			String label) {
		Button btn = new Button(context);
		btn.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		btn.setPadding(15, 15, 15, 15);
		btn.setTextSize(TEXT_BODY_SIZE);
		btn.setText(label);
		view.addView(btn);
		return btn;
	}

	/**
	 * @brief Class for custom background
	 */
	class BackGround extends Drawable {
		@Override
		public void draw(Canvas canvas) {
			if (bmpBg != null) {
				// Subtraction binds tighter than the shift, so each offset is (canvas size -
				// bitmap size) / 2. For example, (480 - 200) >> 1 = 140. A bitmap larger than the
				// canvas gets a negative offset and is cropped evenly on both sides.
				canvas.drawBitmap(bmpBg, canvas.getWidth() - bmpBg.getWidth() >> 1, canvas.getHeight() - bmpBg.getHeight() >> 1, null);
			}
		}

		@Override
		public int getOpacity() {
			return PixelFormat.UNKNOWN;
		}

		@Override
		public void setAlpha(int alpha) {
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
		}
	}
}
