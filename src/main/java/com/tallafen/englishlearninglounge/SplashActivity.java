/*
 * Shows a full-screen splash screen, prepares the lesson database and purchase data, then opens
 * MainActivity. On first run it copies the bundled SQLite database from assets to the app's
 * database path, then reads the product SKU list from that database. It asks for storage read
 * permission and sets up an IabHelper that stores each product's price in SharedPreferences under
 * "<sku>_price". It also binds the billing service; once connected, OwnedPurchasesLoader lists
 * owned in-app purchases, checks each signature and writes boolean unlock flags. The permission
 * result and the purchase task coordinate through purchaseCheckRunning and
 * storagePermissionGranted, and mainActivityLaunched lets only the first call to
 * launchMainActivity open MainActivity.
 */
package com.tallafen.englishlearninglounge;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.tallafen.englishlearninglounge.purchaseUtils.IabHelper;
import com.tallafen.englishlearninglounge.purchaseUtils.IabResult;
import com.tallafen.englishlearninglounge.purchaseUtils.Inventory;
import com.tallafen.englishlearninglounge.utils.AppConfig;
import com.tallafen.englishlearninglounge.utils.DatabaseManager;
import com.google.android.gms.ads.MobileAds;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This activity represents the splash screen of the english learning lounge
 * It will copy the database, check the purchased items and then redirects
 * to the main activity
 */
public class SplashActivity extends AppCompatActivity {
	// SharedPreferences of the application
	private SharedPreferences preferences;

	// DatabaseManager is used to handle database response
	private DatabaseManager lessonDatabase;
	// This variable helps to check purchases
	private IInAppBillingService billingService;
	/**
	 * Used only for setup and the price query, while billingService, bound separately, is what
	 * reads the owned purchases.
	 */
	private IabHelper billingHelper;
	// Handler for the system ui hide runnables
	private final Handler handler = new Handler();
	/**
	 * True from OwnedPurchasesLoader.onPreExecute until its onPostExecute; while true the
	 * permission paths do not launch the main screen.
	 */
	private boolean purchaseCheckRunning = false;
	/**
	 * Written in onCreate and in onRequestPermissionsResult; the purchase task and a service
	 * disconnect launch the main screen only when this is true.
	 */
	private boolean storagePermissionGranted;
	// Set by the first launchMainActivity, on the main thread.
	private boolean mainActivityLaunched = false;
	// Skus list of in-app purchases
	private ArrayList<String> skuList = new ArrayList<>();
	// Purchase details listener
	IabHelper.QueryInventoryFinishedListener inventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inv) {
			// A failed query leaves all stored prices as they were; it only logs in debug builds.
			if (result.isFailure()) {
				if (AppConfig.debug) Log.e("SplashActivity", "Query Inventory Error Result " + result.toString());
			} else {
				// Stores each database SKU's price under "<sku>_price"; if the inventory yields no
				// details for a SKU, the NullPointerException is caught inside the loop, so the
				// remaining SKUs are still stored.
				for (int i = 0; i < skuList.size(); i++) {
					try {
						if (AppConfig.debug)
							Log.e("SplashActivity", "Sku Details: Name " + skuList.get(i) + " Price " + inv.getSkuDetails(skuList.get(i)).price);
						preferences.edit().putString(skuList.get(i) + "_price", inv.getSkuDetails(skuList.get(i)).price).apply();
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};
	/**
	 * Root view whose system UI flags are toggled; uiVisible records whether the bars are
	 * currently meant to be shown.
	 */
	private View fullscreenContentView;
	private boolean uiVisible;
	// Runnable to hide system ui
	private final Runnable hideSystemUiRunnable = new Runnable() {
		@SuppressLint("InlinedApi")
		@Override
		public void run() {
			// Hides the status and navigation bars; the layout flags keep the content from
			// resizing when they come and go, and sticky immersive mode brings them back only
			// briefly on a swipe.
			fullscreenContentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}
	};
	// Auto hide runnable
	private final Runnable autoHideRunnable = new Runnable() {
		@Override
		public void run() {
			// A separate runnable from hideSystemUiRunnable, so a pending auto-hide can be
			// cancelled and re-posted without touching a hide already scheduled.
			scheduleSystemUiHide();
		}
	};

	/**
	 * Marks the bars as hidden at once, then applies the flags 300 ms later.
	 */
	private void scheduleSystemUiHide() {
		// Schedule a runnable to remove the status and navigation bar after a delay
		uiVisible = false;
		handler.postDelayed(hideSystemUiRunnable, 300);
	}

	/**
	 * Removing the pending callback first makes each call restart the countdown instead of
	 * stacking runs; onPostCreate posts it at 100 ms and a tap on hidden bars posts it at 500 ms.
	 */
	private void scheduleAutoHide(final int delayMillis) {
		// Reset the timer on each interaction
		handler.removeCallbacks(autoHideRunnable);
		handler.postDelayed(autoHideRunnable, delayMillis);
	}

	/**
	 * The actual main screen launch. It will show up for 0.5 sec and then start the main activity
	 */
	private void launchMainActivity() {
		// The permission result and the purchase check may both get here; only the first starts it.
		if (mainActivityLaunched) return;
		// Set on the main thread before the timer thread starts, so a second caller returns at the
		// guard above.
		mainActivityLaunched = true;
		// Start mainActivity after 0.5 sec delay

		Thread timer = new Thread() {
			public void run() {

				try {
					// Keeps the splash up for 500 ms; the finally block opens MainActivity and
					// finishes this activity even if the sleep is interrupted, and both calls run
					// on this timer thread.
					sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				} finally {
					Intent intent = new Intent(getApplicationContext(), MainActivity.class);
					startActivity(intent);
					finish();
				}
			}
		};

		timer.start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		// Without the permission, either a rationale dialog or a direct request is shown; both
		// lead to onRequestPermissionsResult or to the dialog's Cancel branch, and each of those
		// may launch the main screen.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

			storagePermissionGranted = false;

			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
				String message = getResources().getString(R.string.ask_storage_permission);

				// One listener answers both buttons. Cancel brings no permission result, so it moves
				// on here as a denial does.
				DialogInterface.OnClickListener answerListener = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								// Request code 1 is the case that onRequestPermissionsResult
								// handles.
								ActivityCompat.requestPermissions(SplashActivity.this,
										new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
										1);
								break;
							case DialogInterface.BUTTON_NEGATIVE:
								Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_suggestion), Toast.LENGTH_SHORT).show();
								// Launches only while no purchase check is in progress.
								if (!purchaseCheckRunning)
									launchMainActivity();
								break;
						}
					}
				};
				AlertDialog dialog = new AlertDialog.Builder(this)
						.setMessage(message)
						.setPositiveButton("OK", answerListener)
						.setNegativeButton("Cancel", answerListener)
						.create();
				dialog.show();
			} else {
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
						1);
			}

		} else {
			storagePermissionGranted = true;
		}

		// Get The Shared Preferences
		preferences = getSharedPreferences("learning_app", Context.MODE_PRIVATE);

		// Connect The Database
		lessonDatabase = DatabaseManager.getInstance(getApplicationContext());

		// The copy runs while this preference is 0 (the default when absent); the database is
		// opened and closed before its file at getDatabasePath is overwritten by the asset.
		if (preferences.getInt("DBCopy1632017_2", 0) == 0) {
			lessonDatabase.open();
			lessonDatabase.close();

			String outputFileName = getDatabasePath("TheLearningLounge.sqlite") + "";
			Log.e("DatabsePath", outputFileName);
			try (InputStream databaseInputStream = getApplicationContext().getAssets().open("TheLearningLounge.sqlite");
					OutputStream databaseOutputStream = new FileOutputStream(outputFileName)) {
				byte[] buff = new byte[1024];
				int length;

				// Copies in 1 KB chunks; read returns -1 at end of stream, which ends the loop.
				while ((length = databaseInputStream.read(buff)) > 0) {
					databaseOutputStream.write(buff, 0, length);
				}

				databaseOutputStream.flush();

				// Set only after the whole copy and flush succeed, so an IOException leaves the
				// flag at 0 and the next launch copies again.
				preferences.edit().putInt("DBCopy1632017_2", 1).apply();

			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		lessonDatabase.open();
		// The SKU list must be loaded before billing setup and service binding, because the price
		// query and the unlock expansion in OwnedPurchasesLoader both read skuList.
		skuList = lessonDatabase.getSkus();
		lessonDatabase.close();

		String base64EncodedPublicKey = getResources().getString(R.string.purchase_license_key);
		billingHelper = new IabHelper(getApplicationContext(), base64EncodedPublicKey);

		// Setup finishes asynchronously; only on success does it query inventory with SKU details
		// (the true argument) for skuList.
		billingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					if (AppConfig.debug)
						Log.e("SplashActivity", "In-app Billing setup failed: " + result);
				} else {
					// Hooray, IAB is fully set up.
					if (AppConfig.debug)
						Log.e("SplashActivity", "In-app Billing is set up OK");
					// Query the prices of the in-app products in the background. inventoryListener
					// is called back on this callback's thread.
					billingHelper.queryInventoryAsync(true, skuList, inventoryListener);
				}
			}
		});

		// Initializes the Mobile Ads SDK with the id from resources.
		MobileAds.initialize(getApplicationContext(), getResources().getString(R.string.banner_ad_unit_id));
		// Bind to the service and start checking library items that user purchased
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		bindService(intent, billingConnection, Context.BIND_AUTO_CREATE);

		// The bars start visible, and the 100 ms auto-hide from onPostCreate hides them.
		uiVisible = true;

		fullscreenContentView = findViewById(R.id.fullscreen_content);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) actionBar.hide();
		fullscreenContentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap on shown bars hides them after 300 ms; a tap on hidden bars shows them,
				// cancels any pending hide and hides them again 500 ms later.
				if (uiVisible) scheduleSystemUiHide();
				else {
					// Show the system bars and hide them again after a delay
					fullscreenContentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
					uiVisible = true;

					handler.removeCallbacks(hideSystemUiRunnable);
					scheduleAutoHide(500);
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unbinds only while a service handle is held; onServiceDisconnected sets it back to null.
		if (billingService != null) unbindService(billingConnection);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// The first hide of the system bars happens 100 ms after creation.
		scheduleAutoHide(100);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 1: {
				// An empty grantResults array is treated as a denial.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.permission_granted), Toast.LENGTH_SHORT).show();
					storagePermissionGranted = true;
				} else {
					Toast.makeText(this, getResources().getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
					storagePermissionGranted = false;
				}
				// When the purchase task is running the launch is left to its onPostExecute, which
				// launches only if permission was granted.
				if (!purchaseCheckRunning)
					launchMainActivity();
			}
			break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}

	/**
	 * On connect, stores the service handle and loads purchases in the background; on disconnect,
	 * clears the handle and launches the main screen if permission was granted.
	 */
	ServiceConnection billingConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			billingService = IInAppBillingService.Stub.asInterface(service);

			// THREAD_POOL_EXECUTOR runs the task in parallel instead of on the serial default
			// executor.
			new OwnedPurchasesLoader().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			billingService = null;
			if (storagePermissionGranted)
				launchMainActivity();
		}
	};

	/**
	 * Task that will load the purchased items
	 */

	private final class OwnedPurchasesLoader extends AsyncTask {

		private OwnedPurchasesLoader() {

		}

		@Override
		protected Object doInBackground(Object[] objects) {
			return loadOwnedPurchases();
		}

		@Override
		protected void onPostExecute(Object o) {
			super.onPostExecute(o);
			if (AppConfig.debug) Log.e("SplashActivity", "onPostExecute: " + o);
			// Cleared before launching, so later permission results are no longer held back by the
			// purchase check.
			purchaseCheckRunning = false;
			// Do Whatever after purchases loads
			if (storagePermissionGranted)
				launchMainActivity();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// onPreExecute runs on the main thread before doInBackground, so the flag is already
			// set if a permission result arrives during the query.
			purchaseCheckRunning = true;
		}

		private String loadOwnedPurchases() {
			String info = "";
			try {

				// Asks billing API version 3 for owned "inapp" items; the null continuation token
				// requests the start of the list.
				Bundle ownedItems = billingService.getPurchases(3, getPackageName(), "inapp", null);

				int response = ownedItems.getInt("RESPONSE_CODE");
				if (AppConfig.debug) Log.e("SplashActivity", ownedItems.toString());
				if (AppConfig.debug) Log.e("SplashActivity", "Response Code " + response);

				// A response code of 0 means the request succeeded; any other code writes no flags
				// and returns an empty string.
				if (response == 0) {
					ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
					ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
					String publicKey = getResources().getString(R.string.purchase_license_key);
					if (purchaseDataList != null) {
						for (int i = 0; i < purchaseDataList.size(); ++i) {
							// Purchase data and signatures are paired by index; an entry with no
							// matching signature, or one that fails verification, is skipped.
							if (signatureList == null || i >= signatureList.size()
									|| !isSignatureValid(publicKey, purchaseDataList.get(i), signatureList.get(i))) {
								if (AppConfig.debug) Log.e("SplashActivity", "Purchase signature verification failed");
								continue;
							}
							JSONObject jsonObject = new JSONObject(purchaseDataList.get(i));
							if (jsonObject.has("productId")) {
								String sku = jsonObject.getString("productId");
								if (AppConfig.debug) Log.e("SplashActivity", "owned items SKU: " + sku);
								// The bought SKU itself is always flagged; bundle SKUs then also
								// flag every database SKU whose name contains the bundle's
								// substrings.
								preferences.edit().putBoolean(sku, true).apply();

								// The whole-app purchase flags every database SKU, the four bundle
								// keys and the remove-ads key.
								if (sku.equalsIgnoreCase("com.englishlearninglounge.wholeapp")) {
									// Whole App Is purchased
									for (int k = 0; k < skuList.size(); ++k) {
										preferences.edit().putBoolean(skuList.get(k), true).apply();
									}
									// All Exam Type Is purchased
									preferences.edit().putBoolean("com.englishlearninglounge.allexam", true).apply();
									// Beginner, Elementry and First Words is purchased
									preferences.edit().putBoolean("com.englishlearninglounge.alllowerlevel", true).apply();
									// Intermediate and Pre Intermediate is purchased
									preferences.edit().putBoolean("com.englishlearninglounge.intermediate", true).apply();
									// Advanced and Upper Intermediate is purchased
									preferences.edit().putBoolean("com.englishlearninglounge.advanced", true).apply();
									// Remove ads will be set.
									preferences.edit().putBoolean("com.englishlearninglounge.removeads", true).apply();
								} else if (sku.equalsIgnoreCase("com.englishlearninglounge.allexam")) {
									for (int k = 0; k < skuList.size(); ++k) {
										// A database SKU is unlocked if it contains any of these
										// exam substrings.
										if (skuList.get(k).contains("fce") || skuList.get(k).contains("caeadvanced") || skuList.get(k).contains("cpep") || skuList.get(k).contains("ielts")
												|| skuList.get(k).contains("tofel")) {
											preferences.edit().putBoolean(skuList.get(k), true).apply();
										}
									}
								} else if (sku.equalsIgnoreCase("com.englishlearninglounge.alllowerlevel")) {
									for (int k = 0; k < skuList.size(); ++k) {
										if (skuList.get(k).contains("firstwords") || skuList.get(k).contains("beginner") || skuList.get(k).contains("elementary")) {
											preferences.edit().putBoolean(skuList.get(k), true).apply();
										}
									}
								} else if (sku.equalsIgnoreCase("com.englishlearninglounge.intermediate")) {
									for (int k = 0; k < skuList.size(); ++k) {
										// Since "preintermediate" contains "intermediate", a SKU
										// passes when it contains "intermediate" and does not
										// contain "upperintermediate".
										if ((skuList.get(k).contains("preintermediate") || skuList.get(k).contains("intermediate")) && (!skuList.get(k).contains("upperintermediate"))) {
											preferences.edit().putBoolean(skuList.get(k), true).apply();
										}
									}
								} else if (sku.equalsIgnoreCase("com.englishlearninglounge.advanced")) {
									for (int k = 0; k < skuList.size(); ++k) {
										// A SKU containing "upperintermediate" or "advanced"
										// matches.
										if (skuList.get(k).contains("upperintermediate") || skuList.get(k).contains("advanced")) {
											preferences.edit().putBoolean(skuList.get(k), true).apply();
										}
									}
								} else if (sku.equalsIgnoreCase("com.englishlearninglounge.advancedexpansionpack")) {
									for (int k = 0; k < skuList.size(); k++) {
										if (skuList.get(k).contains("advanced")) {
											preferences.edit().putBoolean(skuList.get(k), true).apply();
										}
									}
								} else if (sku.equalsIgnoreCase("com.englishlearninglounge.beginnerexpansionpack")) {
									for (int k = 0; k < skuList.size(); k++) {
										if (skuList.get(k).contains("beginner")) {
											preferences.edit().putBoolean(skuList.get(k), true).apply();
										}
									}
								} else if (sku.equalsIgnoreCase("com.englishlearninglounge.caeadvancedexpansionpack")) {
									for (int k = 0; k < skuList.size(); k++) {
										if (skuList.get(k).contains("caeadvanced")) {
											preferences.edit().putBoolean(skuList.get(k), true).apply();
										}
									}
								} else if (sku.equalsIgnoreCase("com.englishlearninglounge.cpepexpansionpack")) {
									for (int k = 0; k < skuList.size(); k++) {
										if (skuList.get(k).contains("cpe")) {
											preferences.edit().putBoolean(skuList.get(k), true).apply();
										}
									}
								} else if (sku.equalsIgnoreCase("com.englishlearninglounge.elementaryexpansionpack")) {
									for (int k = 0; k < skuList.size(); k++) {
										if (skuList.get(k).contains("elementary")) {
											preferences.edit().putBoolean(skuList.get(k), true).apply();
										}
									}
								} else if (sku.equalsIgnoreCase("com.englishlearninglounge.fceexpansionpack")) {
									for (int k = 0; k < skuList.size(); k++) {
										if (skuList.get(k).contains("fce")) {
											preferences.edit().putBoolean(skuList.get(k), true).apply();
										}
									}
								} else if (sku.equalsIgnoreCase("com.englishlearninglounge.firstwordsexpansionpack")) {
									for (int k = 0; k < skuList.size(); k++) {
										if (skuList.get(k).contains("firstwords")) {
											preferences.edit().putBoolean(skuList.get(k), true).apply();
										}
									}
								} else if (sku.equalsIgnoreCase("com.englishlearninglounge.ieltsexpansionpack")) {
									for (int k = 0; k < skuList.size(); k++) {
										if (skuList.get(k).contains("ielts")) {
											preferences.edit().putBoolean(skuList.get(k), true).apply();
										}
									}
								} else if (sku.equalsIgnoreCase("com.englishlearninglounge.intermediateexpansionpack")) {
									for (int k = 0; k < skuList.size(); k++) {
										// Only plain intermediate SKUs match, because pre- and
										// upper-intermediate names also contain "intermediate".
										if ((skuList.get(k).contains("intermediate")) && (!skuList.get(k).contains("preintermediate")) && (!skuList.get(k).contains("upperintermediate"))) {
											preferences.edit().putBoolean(skuList.get(k), true).apply();
										}
									}
								} else if (sku.equalsIgnoreCase("com.englishlearninglounge.preintermediateexpansionpack")) {
									for (int k = 0; k < skuList.size(); k++) {
										if (skuList.get(k).contains("preintermediate")) {
											preferences.edit().putBoolean(skuList.get(k), true).apply();
										}
									}
								} else if (sku.equalsIgnoreCase("com.englishlearninglounge.tofelexpansionpack")) {
									for (int k = 0; k < skuList.size(); k++) {
										if (skuList.get(k).contains("tofel")) {
											preferences.edit().putBoolean(skuList.get(k), true).apply();
										}
									}
								} else if (sku.equalsIgnoreCase("com.englishlearninglounge.upperintermediateexpansionpack")) {
									for (int k = 0; k < skuList.size(); k++) {
										if (skuList.get(k).contains("upperintermediate")) {
											preferences.edit().putBoolean(skuList.get(k), true).apply();
										}
									}
								}
							}
						}

						// The raw purchase list text is returned to onPostExecute, which only logs
						// it in debug builds.
						info = purchaseDataList.toString();
					}
				}

				if (info == null) info = "";
			} catch (RemoteException | JSONException | NullPointerException e) {
				e.printStackTrace();
				// An exception ends the whole loop; flags already written stay, and its message
				// becomes the result.
				info = e.getMessage();
			}
			return info;
		}

		private boolean isSignatureValid(String publicKey, String signedData, String signature) {
			// A missing key, missing data or missing signature counts as invalid.
			if (publicKey == null || signedData == null || signature == null) return false;
			try {
				// The key is a base64 X.509 public key; the signature is SHA1withRSA over the
				// UTF-8 bytes of the purchase JSON, and a bad key, bad base64 or a crypto error
				// returns false.
				PublicKey key = KeyFactory.getInstance("RSA")
						.generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
				Signature verifier = Signature.getInstance("SHA1withRSA");
				verifier.initVerify(key);
				verifier.update(signedData.getBytes(Charset.forName("UTF-8")));
				return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
			} catch (GeneralSecurityException | IllegalArgumentException e) {
				return false;
			}
		}

	}
}
