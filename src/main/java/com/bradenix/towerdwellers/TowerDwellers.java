/*
 * Game activity that, when created, records the app's version, checks whether the main expansion
 * (OBB) file for that version exists with the expected byte size, and if it does not, starts the
 * expansion downloader service and connects to it. Download state and progress then arrive through
 * the IDownloaderClient callbacks. Progress and version text live in static fields that static
 * getters return. The static game-service helpers reach the activity through the static mContext
 * set in onCreate, so they rely on onCreate having run. The native library "game" is loaded once,
 * when the class is initialized.
 */
package com.bradenix.towerdwellers;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Messenger;
import android.util.Log;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;

import org.cocos2dx.lib.Cocos2dxHelper;

public class TowerDwellers extends BaseGameActivity implements
		IDownloaderClient {
	private static final String TAG = TowerDwellers.class.getSimpleName();

	static {
		// Runs once, at class initialization, before any activity instance exists.
		System.loadLibrary("game");
	}

	// The following activity downloads the OBB file

	public static String downloadProgress;
	/**
	 * Built in onCreate as "ver. " plus versionName, a space and versionCode, e.g. "ver. 1.2 15";
	 * it stays "ver. " if the package lookup fails.
	 */
	public static String applicationVersion;
	/**
	 * Every static helper casts this to TowerDwellers, so it must hold the activity stored in
	 * onCreate.
	 */
	static Context mContext;

	/**
	 * Feeds the expansion file name built in expansionFilesDelivered; it stays 0 if the package
	 * lookup fails.
	 */
	public static int versionCode;
	
	/**
	 * Created only when a download is required; onServiceConnected hands its messenger to the
	 * service.
	 */
	private IStub mDownloaderClientStub;
	private IDownloaderService mRemoteService;

	/**
	 * Exact byte length the OBB must have; a file of any other length counts as absent and leads
	 * to a download.
	 */
	private final long obbFileSize = 70817401; // size of your OBB file

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stored first so the static helpers can reach this activity.
		mContext = this;
		
		applicationVersion = "ver. ";
		try {
			// Must run before expansionFilesDelivered, because the expected file name depends on
			// versionCode.
			PackageInfo pInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			versionCode = pInfo.versionCode;
			applicationVersion = applicationVersion + pInfo.versionName + " " +versionCode;
			Log.d(TAG, applicationVersion);

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// download obb file

		Log.d(TAG, "TowerDwellers DOWNLOAD OBB 1");
		// When the file is already present with the right size, no downloader is started and
		// downloadProgress stays null.
		if (!expansionFilesDelivered()) {
			// Вот здесь запускается процесс закачки
			downloadProgress = "START DOWNLOAD";
			try {
				// Build an Intent to start this activity from the Notification
				Intent launchIntent = getIntent();
				// Copies the launch intent's action and categories so a tap on the download
				// notification reopens this activity the same way; NEW_TASK with CLEAR_TOP reuses
				// a running instance rather than stacking another.
				Intent intentToLaunchThisActivityFromNotification = new Intent(this, this.getClass());
				intentToLaunchThisActivityFromNotification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intentToLaunchThisActivityFromNotification.setAction(launchIntent.getAction());

				if (launchIntent.getCategories() != null) {
					for (String category : launchIntent.getCategories()) {
						intentToLaunchThisActivityFromNotification.addCategory(category);
					}
				}

				// Build PendingIntent used to open this activity when user
				// taps the notification. (Needed for downloadService)
				PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				intentToLaunchThisActivityFromNotification,PendingIntent.FLAG_UPDATE_CURRENT);

				Log.d(TAG, "DOWNLOAD OBB 2");
				// The library makes its own decision whether downloading is needed; on
				// NO_DOWNLOAD_REQUIRED no stub is created and no downloader callbacks follow.
				int startResult = DownloaderClientMarshaller
						.startDownloadServiceIfRequired(this, pendingIntent,
								SampleDownloaderService.class);
				if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
					Log.d(TAG, "DOWNLOAD OBB DOWNLOAD 1");
					
					// Connecting the stub to this activity is what lets the service call
					// onServiceConnected, onDownloadStateChanged and onDownloadProgress.
					mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(
									this, SampleDownloaderService.class);
					mDownloaderClientStub.connect(this);
					
					Log.d(TAG, "DOWNLOAD OBB DOWNLOAD 2");
					Log.d(TAG, "DOWNLOAD OBB DOWNLOAD 3");
				}

			} catch (PackageManager.NameNotFoundException e) {
				Log.d(TAG, "Cannot find own package! MAYDAY!");
				e.printStackTrace();
			}
		}

	}

	/*
	 * pause for application
	 */
	@Override
	public void onPause() {
		super.onPause();
		// Background music pauses whenever the activity leaves the foreground.
		Cocos2dxHelper.pauseBackgroundMusic();
	}

	@Override
	public void onServiceConnected(Messenger m) {
		// download obb file
		Log.d(TAG, "DOWNLOAD OBB onServiceConnected");
		// Wraps the service messenger, then registers the stub's messenger so updates come back
		// here; this relies on mDownloaderClientStub set in onCreate before connect.
		mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
		mRemoteService
				.onClientUpdated(mDownloaderClientStub.getMessenger());
	}

	/**
	 * Checks that each expansion file is present and has the required size.
	 *
	 * @return true if they are present.
	 */
	boolean expansionFilesDelivered() {
		// A single main file is expected, tied to the current versionCode and obbFileSize; the
		// loop returns false at the first file that is absent or has another length.
		XAPKFile[] xAPKS = {
			new XAPKFile(true, // true signifies a main file
					versionCode, // the version of the APK that the file was uploaded against 
					obbFileSize // the length of the file in bytes
			)
		};
		for (XAPKFile xf : xAPKS) {
			String fileName = Helpers.getExpansionAPKFileName(this, xf.mIsMain,xf.mFileVersion);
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
		// failure cases, whose break ends the switch; every other state only logs.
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
		// Replaces the shared text with the library's string form of the progress;
		// getDownloadProgress returns that text.
		downloadProgress = progress.toString();

	}

	/**
	 * Null when no download was needed; otherwise "START DOWNLOAD", then progress text, then
	 * "DOWNLOAD COMPLETED".
	 */
	public static String getDownloadProgress() {
		return downloadProgress;
	}
	
	public static String getVersion(){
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

	/**
	 * Google Play Services
	 */

	@Override
	public void onSignInFailed() {

	}

	@Override
	public void onSignInSucceeded() {
		Log.d(TAG, "!!!!!!!!!! onSignInSucceeded !!!!!!!!!!");
	}

	/**
	 * Posted to the UI thread, so the sign-in runs there whatever thread calls this.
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
		// increments by that amount (40 adds 40), and zero or a negative value does nothing.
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
	
	/**
	 * Static form of isSignedIn for callers without the activity instance.
	 */
	public static boolean isSignedInS() {
		return ((TowerDwellers) mContext).isSignedIn();
	}

	/**
	 * 0 until onCreate reads the package info.
	 */
	public static int getVersionCode(){
		return versionCode;
	}
 

}
