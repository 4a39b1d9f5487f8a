/*
 * Boots the app under Robolectric with native graphics, prints the text of every visible TextView
 * in the first screen's view tree (its hint when the text is empty), then draws the whole decor
 * view into a bitmap and writes it as a PNG under target. The server's data folder is printed
 * first so its files can be found.
 */
package com.wx.one;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): the stand-in server, then the app as a phone starts it; prints the screen's texts
 * and saves a picture of it. A launcher, not a test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher extends AppTestSupport {

	@Test
	public void start() throws Exception {
		System.out.println("server data: " + server.dataDir());
		Activity screen = launch();
		// The condition is already true, so this call is made only for what waitUntil does before
		// checking it; the texts and the drawing below rely on that having run.
		waitUntil(() -> true);
		View root = screen.getWindow().getDecorView();
		printTexts(root);
		// The bitmap is sized from the laid-out decor view; native graphics mode is what makes the
		// drawn pixels real.
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: target/screen.png");
	}

	private static void printTexts(View v) {
		// A hidden or gone view ends the walk for its whole subtree, so texts of children under a
		// gone container never print.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			// Empty text prints the hint instead; a missing hint prints as "null" through string
			// concatenation.
			String text = t.getText().length() > 0 ? t.getText().toString() : "" + t.getHint();
			System.out.println(text);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				printTexts(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
