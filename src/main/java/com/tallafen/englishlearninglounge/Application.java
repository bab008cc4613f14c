/*
 * Keeps the one Application instance for static lookups and registers a connectivity receiver at
 * start-up. Screens hand themselves in through setConnectivityListener so the receiver knows whom
 * to tell.
 */
package com.tallafen.englishlearninglounge;

import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.tallafen.englishlearninglounge.utils.ConnectivityReceiver;

/**
 * The application: keeps its instance and passes connectivity changes to the screen in front
 */
public class Application extends android.app.Application {
	/**
	 * Null until onCreate runs, so getInstance callers must run after start-up.
	 */
	private static Application instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// Connectivity changes reach only receivers registered at runtime
		registerReceiver(new ConnectivityReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	public static Application getInstance() {
		return instance;
	}

	/**
	 * Set the screen that is told of connectivity changes
	 *
	 * @param listener the screen that shows or hides its banner
	 */
	public void setConnectivityListener(ConnectivityReceiver.ConnectivityListener listener) {
		// Only one listener is held at a time: a new screen replaces the last one, and null stops
		// the calls.
		ConnectivityReceiver.connectivityListener = listener;
	}
}
