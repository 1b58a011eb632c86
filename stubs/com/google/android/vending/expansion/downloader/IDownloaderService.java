// Part of the stand-in for the APK expansion downloader library, which no registry serves: only the
// members that the apps call, written from those callers.
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderService {
	/** Registers the client's messenger, which then gets the service's state and progress. */
	void onClientUpdated(Messenger clientMessenger);
}
