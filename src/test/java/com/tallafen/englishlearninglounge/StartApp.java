/*
 * Prints and saves a picture of the screen the app settles on after a full start from
 * SplashActivity; it asserts nothing. NATIVE graphics mode makes drawing into the bitmap produce
 * real pixels.
 */
package com.tallafen.englishlearninglounge;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app from SplashActivity as a phone would, prints what the screen it settles
 * on shows and saves a picture of it as target/start.png. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		Activity screen = new AppHost().launch();
		View window = screen.getWindow().getDecorView();
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		for (String text : AppHost.texts(window)) System.out.println("  " + text);
		// createBitmap throws on a zero width or height, so this needs the decor view already laid
		// out by launch.
		Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(picture));
		// The target directory must already exist, or FileOutputStream throws.
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved target/start.png");
	}
}
