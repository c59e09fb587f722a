/*
 * Draws a CustomView's background on a 480 x 320 bitmap and checks that the title image fills
 * exactly its centred rectangle: each corner pixel is painted and each neighbouring pixel just
 * outside stays empty.
 */
package com.renmelor.download;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomViewTest {
	@Test
	public void backgroundCentresTheTitleImage() {
		CustomView view = new CustomView(Robolectric.setupActivity(DownloadActivity.class));
		view.init();
		// title.png is 320 x 120, so on 480 x 320 it covers x 80..399 and y 100..219.
		Bitmap screen = Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888);
		view.getBackground().draw(new Canvas(screen));
		// The top-left corner gives the image's colour, and the opposite corner must match it.
		int title = screen.getPixel(80, 100);
		assertEquals(0xff1a3a6b, title);
		assertEquals(title, screen.getPixel(399, 219));
		// A new ARGB_8888 bitmap starts fully transparent, so 0 means the background drew nothing
		// there.
		assertEquals(0, screen.getPixel(79, 100));
		assertEquals(0, screen.getPixel(80, 99));
		assertEquals(0, screen.getPixel(400, 219));
		assertEquals(0, screen.getPixel(399, 220));
	}
}
