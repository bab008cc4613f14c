package com.tallafen.englishlearninglounge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingServiceStandIn;
import com.tallafen.englishlearninglounge.utils.AppConfig;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The host's part of a phone, under Robolectric: the user grants storage, the Play Store answers the
 * billing bind with its stand-in, the store has put the expansion file in place, and every activity
 * the app asks for is started.
 */
public final class AppHost {
	public final InAppBillingServiceStandIn store = new InAppBillingServiceStandIn();

	public AppHost() {
		android.app.Application app = RuntimeEnvironment.getApplication();
		ShadowApplication host = shadowOf(app);
		host.grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		host.setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", "InAppBillingService"), store);
		File obb = new File("target/main." + AppConfig.imageSource + "." + app.getPackageName() + ".obb");
		ShadowEnvironment.addExternalDir("sdcard");
		try {
			if (obb.exists()) {
				app.getObbDir().mkdirs();
				Files.copy(obb.toPath(), new File(app.getObbDir(), obb.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
				giveClipLengths(app, obb);
			}
		} catch (java.io.IOException | javax.sound.sampled.UnsupportedAudioFileException e) {
			throw new RuntimeException(e);
		}
	}

	/** Starts the app as the launcher does and returns the screen it leads to. */
	public Activity launch() {
		Robolectric.buildActivity(SplashActivity.class).setup();
		return next();
	}

	/** Runs the app's main looper and background work until it asks for an activity, and starts that one. */
	public static Activity next() {
		for (int round = 0; round < 100; round++) {
			idle();
			Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (intent != null) {
				Activity activity = start(intent);
				idle();
				return activity;
			}
		}
		throw new AssertionError("the app started no activity");
	}

	/** Starts one activity for the intent the app gave. */
	public static Activity start(Intent intent) {
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Lets background threads finish their turn and runs what they posted to the main thread. */
	public static void idle() {
		for (int i = 0; i < 5; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The texts of the visible text views of a screen, in layout order. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<>();
		if (view.getVisibility() != View.VISIBLE) return texts;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	/**
	 * MediaPlayer's shadow plays only what it knows the length of: each clip of the expansion file
	 * gets its length, read from the WAV itself, for the cache path AudioPlayer plays it from.
	 */
	private static void giveClipLengths(android.app.Application app, File obb)
			throws java.io.IOException, javax.sound.sampled.UnsupportedAudioFileException {
		try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(obb)) {
			for (java.util.zip.ZipEntry entry : java.util.Collections.list(zip.entries())) {
				if (entry.isDirectory() || !entry.getName().startsWith("Audio/")) continue;
				try (javax.sound.sampled.AudioInputStream clip = javax.sound.sampled.AudioSystem.getAudioInputStream(
						new java.io.BufferedInputStream(zip.getInputStream(entry)))) {
					int lengthMs = (int) (clip.getFrameLength() * 1000 / clip.getFormat().getFrameRate());
					String path = new File(app.getCacheDir(), new File(entry.getName()).getName()).getPath();
					ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(lengthMs, 0));
				}
			}
		}
	}
}
