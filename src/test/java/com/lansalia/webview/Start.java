/*
 * Builds MainActivity from a launcher intent and prints the URL its WebView was asked to load. It
 * then draws the window's decor view into a bitmap and writes it out as a PNG.
 */
package com.lansalia.webview;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.webkit.WebView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import lansalia.web.unityads.R;

// The start, not a test: Robolectric hosts MainActivity as the launcher would, and the screen
// it shows is saved to target/screen.png.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		// Robolectric's log goes to standard output, so the log lines from the ad classes appear
		// in the run.
		ShadowLog.stream = System.out;
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		WebView webview = activity.findViewById(R.id.webview);
		System.out.println("WebView loads " + shadowOf(webview).getLastLoadedUrl());

		View screen = activity.getWindow().getDecorView();
		// Uses the decor view's size after setup has laid it out; a zero width or height would
		// make createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The relative path resolves from the working directory, and a missing target folder makes
		// the stream constructor throw.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen saved to target/screen.png");
	}
}
