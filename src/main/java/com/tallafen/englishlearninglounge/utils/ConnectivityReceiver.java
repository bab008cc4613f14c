/*
 * Receives connectivity broadcasts and tells the one static listener, set through
 * Application.setConnectivityListener, whether the device is now connected. isConnected asks
 * ConnectivityManager directly, so screens can also call it at any time once Application.onCreate
 * has run.
 */
package com.tallafen.englishlearninglounge.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tallafen.englishlearninglounge.Application;

/**
 * Tells the registered screen when the network connection changes
 */
public class ConnectivityReceiver extends BroadcastReceiver {
	public static ConnectivityListener connectivityListener;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (connectivityListener != null) {
			// The broadcast's extras are not read; the current state is looked up again.
			connectivityListener.onConnectivityChanged(isConnected());
		}
	}

	/**
	 * @return true while the device has a network connection
	 */
	public static boolean isConnected() {
		ConnectivityManager manager = (ConnectivityManager) Application.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
		// No active network counts as offline, and so does a network that exists but is not yet
		// connected.
		return activeNetwork != null && activeNetwork.isConnected();
	}

	public interface ConnectivityListener {
		void onConnectivityChanged(boolean isConnected);
	}
}
