package com.bradenix.towerdwellershd;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Messenger;
import android.provider.Settings;
import android.util.Log;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;

public class TowerDwellers extends BaseGameActivity implements
		IDownloaderClient {
	private static final String TAG = TowerDwellers.class.getSimpleName();

	static {
		// Runs once, at class initialization, before any activity instance exists.
		System.loadLibrary("game");
	}

	/**
	 * Null when no download was needed; otherwise "START DOWNLOAD", then progress text, then
	 * "DOWNLOAD COMPLETED".
	 */
	public static String downloadProgress;
	public static String applicationVersion;
	/**
	 * Every static helper casts this to TowerDwellers, so it must hold the activity stored in
	 * onCreate.
	 */
	static Context mContext;

	/**
	 * Used to build the expansion file name; it stays 0 if the package lookup fails.
	 */
	public static int versionCode;

	private IStub mDownloaderClientStub;
	private IDownloaderService mRemoteService;

	/**
	 * Exact byte length the OBB must have; a file of any other length counts as absent and leads
	 * to a download.
	 */
	private final long obbFileSize = 167357808; // size of your OBB file

	@Override
	protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

		mContext = this;

		// Becomes, for example, "ver. 2.0 7" from versionName "2.0" and versionCode 7; it stays
		// "ver. " if the lookup fails.
		applicationVersion = "ver. ";
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			versionCode = pInfo.versionCode;
			applicationVersion = applicationVersion + pInfo.versionName + " "
					+ versionCode;
			Log.d(TAG, applicationVersion);

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		mLicenseCheckerCallback = new MyLicenseCheckerCallback();
		String deviceId = Settings.Secure.getString(getContentResolver(),
				Settings.Secure.ANDROID_ID);
		mChecker = new LicenseChecker(this, new ServerManagedPolicy(this,
				new AESObfuscator(SALT, getPackageName(), deviceId)), BASE64_PUBLIC_KEY);
		// The result comes back later through the callback; onCreate continues straight on to the
		// expansion check without waiting for it.
		doCheck();

		// download obb file, after the version lookup: the file name is built from versionCode
		if (!expansionFilesDelivered()) {
			downloadProgress = "START DOWNLOAD";
			try {
				// Build an Intent to start this activity from the Notification
				Intent launchIntent = getIntent();
				// Copies the launch intent's action and categories so a tap on the download
				// notification reopens this activity; NEW_TASK with CLEAR_TOP reuses a running
				// instance.
				Intent intentToLaunchThisActivityFromNotification = new Intent(this, this.getClass());
				intentToLaunchThisActivityFromNotification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intentToLaunchThisActivityFromNotification.setAction(launchIntent.getAction());
				if (launchIntent.getCategories() != null) {
					for (String category : launchIntent.getCategories()) {
						intentToLaunchThisActivityFromNotification.addCategory(category);
					}
				}
				PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
						intentToLaunchThisActivityFromNotification, PendingIntent.FLAG_UPDATE_CURRENT);
				// On NO_DOWNLOAD_REQUIRED no stub is made, so no downloader callbacks follow.
				int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(this,
						pendingIntent, SampleDownloaderService.class);
				if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
					// Connecting the stub to this activity lets the service call
					// onServiceConnected and the state and progress callbacks.
					mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this,
							SampleDownloaderService.class);
					mDownloaderClientStub.connect(this);
				}
			} catch (PackageManager.NameNotFoundException e) {
				Log.d(TAG, "Cannot find own package! MAYDAY!");
				e.printStackTrace();
			}
		}
	}


	@Override
	public void onServiceConnected(Messenger m) {
		// download obb file
		Log.d(TAG, "DOWNLOAD OBB onServiceConnected");
		// Relies on mDownloaderClientStub set in onCreate before connect; registering its
		// messenger routes updates back here.
		mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
		mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
	}

	/**
	 * Checks that each expansion file is present and has the required size.
	 * 
	 * @return true if they are present.
	 */
	boolean expansionFilesDelivered() {
		// A single main file is expected, tied to versionCode and obbFileSize; the loop returns
		// false at the first absent or wrong-length file.
		XAPKFile[] xAPKS = {
		new XAPKFile(true, // true signifies a main file
		versionCode, // the version of the APK that the file was uploaded against
		obbFileSize // the length of the file in bytes
		)
		};
		for (XAPKFile xf : xAPKS) {
			String fileName = Helpers.getExpansionAPKFileName(this, xf.mIsMain,
					xf.mFileVersion);
			if (!Helpers.doesFileExist(this, fileName, xf.mFileSize, false)) {
				Log.d(TAG,
						"!!!!! DOWNLOAD OBB NO EXPANSION FILE OR INCORECT FILE SIZE !!!! ");
				return false;
			}
		}
		Log.d(TAG, "!!!!! DOWNLOAD OBB expansionFilesDelivered  (TRUE)!!!!!");
		return true;
	}

	/**
	 * Used by the DownloaderClientMarshaller
	 */
	@Override
	public void onDownloadStateChanged(int newState) {
		Log.d(TAG, "DOWNLOAD OBB onDownloadStateChanged");

		// Only STATE_COMPLETED has an effect: it sets the progress text and falls through to the
		// failure cases, whose break ends the switch.
		switch (newState) {
		case IDownloaderClient.STATE_DOWNLOADING:
			break;

		case IDownloaderClient.STATE_PAUSED_NEED_WIFI:
		case IDownloaderClient.STATE_PAUSED_NETWORK_SETUP_FAILURE:
		case IDownloaderClient.STATE_PAUSED_NETWORK_UNAVAILABLE:
		case IDownloaderClient.STATE_PAUSED_ROAMING:
		case IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE:

		case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
		case IDownloaderClient.STATE_PAUSED_BY_REQUEST:
		case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED:
			// Paused states need no handling here.
			break;

		case IDownloaderClient.STATE_COMPLETED:
			downloadProgress = "DOWNLOAD COMPLETED";
			
		case IDownloaderClient.STATE_FAILED_CANCELED:
		case IDownloaderClient.STATE_FAILED:
		case IDownloaderClient.STATE_FAILED_FETCHING_URL:
		case IDownloaderClient.STATE_FAILED_SDCARD_FULL:
		case IDownloaderClient.STATE_FAILED_UNLICENSED:
			break;
		}
	}

	/**
	 * Used by the DownloaderClientMarshaller
	 */
	@Override
	public void onDownloadProgress(DownloadProgressInfo progress) {
		Log.d(TAG, "DOWNLOAD OBB onDownloadProgress");
		// getDownloadProgress returns this string form of the library's progress info.
		downloadProgress = progress.toString();

	}

	public static String getDownloadProgress() {
		return downloadProgress;
	}

	/**
	 * Returns null if called before any onCreate.
	 */
	public static String getVersion() {
		return applicationVersion;
	}

	// Describes an expansion file and its expected size.
	private static class XAPKFile {
		public final boolean mIsMain;
		public final int mFileVersion;
		public final long mFileSize;

		XAPKFile(boolean isMain, int fileVersion, long fileSize) {
			mIsMain = isMain;
			mFileVersion = fileVersion;
			mFileSize = fileSize;
		}
	}

	// Base64 key of TowerDwellersHD
	static final String BASE64_PUBLIC_KEY = "YOUR_HD_BASE64_PUBLIC_KEY";

	
	// SALT

	private static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	/**
	 * Created once in onCreate; the Re-Check button reuses the same callback and checker.
	 */
	private LicenseCheckerCallback mLicenseCheckerCallback;
	private LicenseChecker mChecker;

	/**
	 * doCheck sets checkingLicense to true and didCheck to false; allow and dontAllow clear
	 * checkingLicense and set didCheck; applicationError sets licensed to true but leaves didCheck
	 * false.
	 */
	boolean checkingLicense;
	boolean didCheck;
	boolean licensed;

	/**
	 * Resets the flags before each request, including one started from the dialog, and shows the
	 * indeterminate progress indicator in the title bar.
	 */
	private void doCheck() {
		didCheck = false;
		checkingLicense = true;
		setProgressBarIndeterminateVisibility(true);
		mChecker.checkAccess(mLicenseCheckerCallback);
	}

	/*
	 * СЕРВИС ДЛЯ ГУГЛ ИГРО
	 */

	@Override
	public void onSignInFailed() {

	}

	/**
	 * Only logs.
	 */
	@Override
	public void onSignInSucceeded() {
		Log.d(TAG, "!!!!!!!!!! onSignInSucceeded !!!!!!!!!!");
	}

	/**
	 * Posted so the sign-in runs on the UI thread whatever thread calls this.
	 */
	public static void gameServicesSignIn() {

		((TowerDwellers) mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				((TowerDwellers) mContext).beginUserInitiatedSignIn();
			}
		});

	}

	/**
	 * Submits on the calling thread without a sign-in check, unlike postAchievement.
	 */
	public static void updateTopScoreLeaderboard(int newHighestScore) {
		((TowerDwellers) mContext).getGamesClient().submitScore(
				"leaderboardid",
				newHighestScore);
	}
	
	
	/*
	 * опубликовать ачивменты, т.е. открыть их полностью
	 */
	public static void postAchievement(String achId, int percentage) {
		// Does nothing unless signed in; 100 unlocks the achievement, any other positive value
		// increments by that amount (25 adds 25), and zero or a negative value does nothing.
		if (((TowerDwellers) mContext).isSignedIn()) {

			if (percentage == 100) {
				((TowerDwellers) mContext).getGamesClient()
						.unlockAchievement(achId);
			} else if (percentage > 0) {
				((TowerDwellers) mContext).getGamesClient().incrementAchievement(
						achId, percentage);
			}
		}

	}

	/*
	 * обновить ачивменты, т.е. открыть их частчно - вызывается много раз, для
	 * каждой части который прогрессирует
	 */
	public static void updateAchievement(String achId, int percentage) {
		((TowerDwellers) mContext).getGamesClient().incrementAchievement(achId,
				percentage);

	}

	/*
	 * лидерборды. из Активити, подтверждая ID лидерборда - запускается часть
	 * Гугл Плея его отображающая
	 */
	public static void showLeaderboards() {
		((TowerDwellers) mContext).runOnUiThread(new Runnable() {
			// Opens the leaderboard screen from the UI thread with request code 5001, the same
			// code showAchievements uses.
			@Override
			public void run() {
				((TowerDwellers) mContext).startActivityForResult(
						((TowerDwellers) mContext).getGamesClient()
								.getLeaderboardIntent(
										"leaderboardidfromgoogleplay"),
						5001);
			}
		});

	}

	/*
	 * показ ачивментов
	 */
	public static void showAchievements() {
		((TowerDwellers) mContext).runOnUiThread(new Runnable() {
			// Runs on the UI thread with request code 5001.
			@Override
			public void run() {
				((TowerDwellers) mContext).startActivityForResult(
						((TowerDwellers) mContext).getGamesClient()
								.getAchievementsIntent(), 5001);
			}
		});
	}

	// LICENSE HANDLING

	@Override
	protected Dialog onCreateDialog(int id) {
		// We have only one dialog.
		return new AlertDialog.Builder(this)
				.setTitle("UNLICENSED APPLICATION DIALOG TITLE")
				.setMessage(
						"This application is not licensed, please buy it from the play store.")
				.setPositiveButton("Buy", // Перевести в предложение о покупке
						new DialogInterface.OnClickListener() {
							// Opens the store page for this package, then finishes the activity.
							public void onClick(DialogInterface dialog,
									int which) {
								// Переход на страницу HD
								Intent marketIntent = new Intent(
										Intent.ACTION_VIEW,
										Uri.parse("http://market.android.com/details?id="
												+ getPackageName()));
								startActivity(marketIntent);
								finish();
							}
						})
				.setNegativeButton("Exit",
						new DialogInterface.OnClickListener() {
							// Closes the activity without a further check.
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}
						})
				.setNeutralButton("Re-Check",
						new DialogInterface.OnClickListener() {
							// Starts a new license request; because the dialog cannot be
							// cancelled, the user must pick one of the three buttons.
							public void onClick(DialogInterface dialog,
									int which) {
								doCheck();
							}
						}).setCancelable(false).create();
	}

	/**
	 * Each callback returns early while the activity is finishing, so no flags change and no
	 * dialog is shown then.
	 */
	private class MyLicenseCheckerCallback implements
			LicenseCheckerCallback {

		@Override
		public void allow(int reason) {
			// Returning here leaves checkingLicense true and didCheck false.
			if (isFinishing()) {
				// Don't update UI if Activity is finishing.
				return;
			}
			Log.i("License", "Accepted!");
			// Should allow user access.
			licensed = true;
			checkingLicense = false;
			didCheck = true;
		}

		@Override
		public void dontAllow(int reason) {
			if (isFinishing()) {
				// Don't update UI if Activity is finishing.
				return;
			}
			Log.i("License", "Denied!");
			Log.i("License", "Reason for denial: " + reason);
			// Should not allow access: show a dialog that takes the user to
			// the store.
			licensed = false;
			checkingLicense = false;
			didCheck = true;
			// The id is ignored: onCreateDialog builds the unlicensed dialog for any id.
			showDialog(0);
		}

		@Override
		public void applicationError(int reason) {
			// The license checker library was set up or called incorrectly.
			Log.i("License", "Error: " + reason);
			// Unlike the other two callbacks, this one logs before the finishing check.
			if (isFinishing()) {
				// Don't update UI if Activity is finishing.
				return;
			}
			// Leaves didCheck false but still shows the unlicensed dialog, whose Re-Check button
			// can retry.
			licensed = true;
			checkingLicense = false;
			didCheck = false;
			showDialog(0);
		}

	}
	
	
	/**
	 * 0 until onCreate reads the package info.
	 */
	public static int getVersionCode(){
		return versionCode;
	}
	

}
