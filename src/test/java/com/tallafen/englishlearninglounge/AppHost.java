package com.tallafen.englishlearninglounge;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.InAppBillingServiceStandIn;
import com.tallafen.englishlearninglounge.utils.AppConfig;
import com.tallafen.englishlearninglounge.utils.DatabaseManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part of a phone, under Robolectric: the user grants storage, the Play Store answers the
 * billing bind with its stand-in, the store has put the expansion file in place, and every activity
 * the app asks for is started.
 */
public final class AppHost {
	public final InAppBillingServiceStandIn store = new InAppBillingServiceStandIn();

	public AppHost() {
		// A new process: the app's database singleton starts empty, as statics do on a phone
		ReflectionHelpers.setStaticField(DatabaseManager.class, "instance", null);
		android.app.Application app = RuntimeEnvironment.getApplication();
		ShadowApplication host = shadowOf(app);
		// Granted before launch so permission checks made during start-up already pass.
		host.grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
		bindStore(store);
		// Looked for in the build's target directory under the app's package and
		// AppConfig.mainExpansionVersion; when absent, nothing is copied and no clip lengths are
		// registered.
		File obb = new File("target/main." + AppConfig.mainExpansionVersion + "." + app.getPackageName() + ".obb");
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
		// setup drives the splash screen through its lifecycle up to resumed; next then waits for
		// the screen it hands over to.
		Robolectric.buildActivity(SplashActivity.class).setup();
		return next();
	}

	/** Runs the app's main looper and background work until it asks for an activity, and starts that one. */
	public static Activity next() {
		// Up to 100 rounds of idle, each sleeping about 100 ms, so a start-up that never raises an
		// intent fails after roughly ten seconds instead of hanging.
		for (int round = 0; round < 100; round++) {
			idle();
			// getNextStartedActivity removes the intent it returns, so each started activity is
			// handed back only once.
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
			// Only the component's class name is used, so the intent must name its component
			// explicitly.
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Lets background threads finish their turn and runs what they posted to the main thread. */
	public static void idle() {
		// Five rounds of draining the main looper and then sleeping 20 ms give background threads
		// time to post their results; the final idle runs whatever the last sleep let them post.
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
		// A view that is not visible contributes nothing, and neither do its children.
		if (view.getVisibility() != View.VISIBLE) return texts;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		// Children are visited depth-first in index order, which gives the layout order.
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
				// Only files under Audio/ count as clips; directories and other entries are
				// skipped.
				if (entry.isDirectory() || !entry.getName().startsWith("Audio/")) continue;
				try (javax.sound.sampled.AudioInputStream clip = javax.sound.sampled.AudioSystem.getAudioInputStream(
						new java.io.BufferedInputStream(zip.getInputStream(entry)))) {
					// Length in ms is frames times 1000 over frames per second: 44100 frames at
					// 22050 Hz gives 2000 ms; multiplying first keeps the fraction of a second
					// until the cast truncates it.
					int lengthMs = (int) (clip.getFrameLength() * 1000 / clip.getFormat().getFrameRate());
					// Only the entry's last name is kept, so Audio/x/y.wav maps to y.wav in the
					// cache directory.
					String path = new File(app.getCacheDir(), new File(entry.getName()).getName()).getPath();
					// The second MediaInfo argument is the preparation delay, 0 so that preparing
					// completes at once.
					ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(lengthMs, 0));
				}
			}
		}
	}

	/** Taps a row of a list as a finger does (the app's lists take taps through touch listeners), then lets 250 ms pass. */
	public static void tap(RecyclerView list, int position) {
		View row = row(list, position);
		float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle();
		// The 250 ms of looper time runs any callbacks the app delays after a tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
	}

	/**
	 * Puts a recorder between the app and the store for the binds that follow: it notes each SKU the
	 * app asks to buy and passes every call on to the store. Returns the list of those SKUs.
	 */
	public List<String> recordBuyRequests() {
		// Filled whenever the app calls getBuyIntent, so the returned list keeps growing after
		// this method returns.
		final List<String> skus = new ArrayList<>();
		IInAppBillingService.Stub recorder = new IInAppBillingService.Stub() {
			@Override
			public int isBillingSupported(int version, String pkg, String type) throws RemoteException {
				return store.isBillingSupported(version, pkg, type);
			}

			@Override
			public Bundle getSkuDetails(int version, String pkg, String type, Bundle skusBundle) throws RemoteException {
				return store.getSkuDetails(version, pkg, type, skusBundle);
			}

			@Override
			public Bundle getBuyIntent(int version, String pkg, String sku, String type, String payload) throws RemoteException {
				// Noted before forwarding, so a SKU is recorded even when the store refuses it.
				skus.add(sku);
				return store.getBuyIntent(version, pkg, sku, type, payload);
			}

			@Override
			public Bundle getPurchases(int version, String pkg, String type, String token) throws RemoteException {
				return store.getPurchases(version, pkg, type, token);
			}

			@Override
			public int consumePurchase(int version, String pkg, String token) throws RemoteException {
				return store.consumePurchase(version, pkg, token);
			}
		};
		bindStore(recorder);
		return skus;
	}

	/** The Play Store answers the app's billing binds that follow with this service. */
	public static void bindStore(IInAppBillingService.Stub service) {
		// Registered against this action and package; the app's bind intent must match it for this
		// service to be handed over.
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", "InAppBillingService"), service);
	}

	/** Taps "restore purchase" on the Levels screen and runs the app until it has asked the store and let go of it. */
	public static void restorePurchases(Activity main) {
		ShadowApplication host = shadowOf(RuntimeEnvironment.getApplication());
		// Counts unbinds before the tap; a rise means the app has finished with the store and let
		// it go.
		int unbound = host.getUnboundServiceConnections().size();
		main.findViewById(R.id.button_restore_purchase).performClick();
		// Gives up after 100 rounds of idle, about ten seconds, even if no unbind arrives, leaving
		// the caller's assertions to fail.
		for (int round = 0; round < 100 && host.getUnboundServiceConnections().size() == unbound; round++) {
			idle();
		}
	}

	/** The row of a list at the position, scrolled into view. */
	public static View row(RecyclerView list, int position) {
		// Scrolls first because a holder exists only for laid-out rows; idle lets that layout
		// happen.
		list.scrollToPosition(position);
		idle();
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	/** Launches the app on a new host, opens the drawer and taps the item; returns the fragment shown. */
	public static Fragment open(int itemId) {
		return select((MainActivity) new AppHost().launch(), itemId);
	}

	/** Opens the drawer, taps the item and lets the drawer close; returns the fragment shown. */
	public static Fragment select(MainActivity main, int itemId) {
		((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
		return pick(main, itemId);
	}

	/** Lets the opening drawer slide in, taps the item and lets the drawer close; returns the fragment shown. */
	public static Fragment pick(MainActivity main, int itemId) {
		// Draws frames so the opening slide finishes; the assertion then checks that the drawer
		// really opened.
		frames(main);
		assertTrue(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
		((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
		// Frames again so the drawer closes and the chosen screen's posted work runs before the
		// fragment is looked up.
		frames(main);
		return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
	}

	/** Opens My App from the drawer and taps one of its cards; returns the screen the card starts. */
	public static Activity openCard(MainActivity main, int card) {
		return tapCard(select(main, R.id.nav_my_app).getView(), card);
	}

	/** Taps a card of My App, lets its 200 ms start delay pass and returns the screen it starts. */
	public static Activity tapCard(View myApp, int card) {
		myApp.findViewById(card).performClick();
		// 250 ms of looper time covers the card's delay before next looks for the intent.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		return next();
	}

	/** Draws the screen frame by frame for a second, as the display does while the drawer slides. */
	public static void frames(Activity activity) {
		View decor = activity.getWindow().getDecorView();
		// Needs a laid-out decor view, because createBitmap rejects a zero width or height.
		Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
		// 60 frames of 16 ms give about 960 ms of looper time, each followed by a draw so the
		// drawer animation advances.
		for (int i = 0; i < 60; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			decor.draw(canvas);
		}
		idle();
	}

	/** The text a text view of the screen shows. */
	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The app's preferences, where the question pages store the answers given. */
	public static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("learning_app", Context.MODE_PRIVATE);
	}

	/** The rows of ZSCORELIST in the app's database, in the order saved: the columns' values (a REAL as a double) joined by "|". */
	public static List<String> scores(String columns) {
		Context app = RuntimeEnvironment.getApplication();
		List<String> rows = new ArrayList<>();
		try (SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("TheLearningLounge.sqlite").getPath(), null, SQLiteDatabase.OPEN_READONLY);
				Cursor c = db.rawQuery("select " + columns + " from ZSCORELIST order by Z_PK", null)) {
			while (c.moveToNext()) {
				String[] values = new String[c.getColumnCount()];
				for (int i = 0; i < values.length; i++) {
					// A REAL becomes String.valueOf of its double, so 80 stored as REAL reads back
					// as 80.0; other types use getString.
					values[i] = c.getType(i) == Cursor.FIELD_TYPE_FLOAT ? String.valueOf(c.getDouble(i)) : c.getString(i);
				}
				rows.add(String.join("|", values));
			}
		}
		return rows;
	}
}
