// Part of the stand-in for the APK expansion downloader library, which no registry serves: only the
// members that the apps call, written from those callers.
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderClient {
	int STATE_DOWNLOADING = 1;
	int STATE_COMPLETED = 2;
	int STATE_PAUSED_NETWORK_UNAVAILABLE = 3;
	int STATE_PAUSED_BY_REQUEST = 4;
	int STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION = 5;
	int STATE_PAUSED_NEED_WIFI = 6;
	int STATE_PAUSED_WIFI_DISABLED = 7;
	int STATE_PAUSED_ROAMING = 8;
	int STATE_PAUSED_NETWORK_SETUP_FAILURE = 9;
	int STATE_PAUSED_SDCARD_UNAVAILABLE = 10;
	int STATE_FAILED_UNLICENSED = 11;
	int STATE_FAILED_FETCHING_URL = 12;
	int STATE_FAILED_SDCARD_FULL = 13;
	int STATE_FAILED_CANCELED = 14;
	int STATE_FAILED = 15;

	void onServiceConnected(Messenger m);

	void onDownloadStateChanged(int newState);

	void onDownloadProgress(DownloadProgressInfo progress);
}
