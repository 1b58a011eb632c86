// Part of the stand-in for the APK expansion downloader library, which no registry serves: only the
// members that the apps call, written from those callers.
package com.google.android.vending.expansion.downloader;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

public class DownloaderServiceMarshaller {
	/** Message to the service: replyTo is the client's messenger. */
	public static final int MSG_REQUEST_CLIENT_UPDATE = 1;

	public static IDownloaderService CreateProxy(final Messenger serviceMessenger) {
		return new IDownloaderService() {
			@Override
			public void onClientUpdated(Messenger clientMessenger) {
				Message msg = Message.obtain(null, MSG_REQUEST_CLIENT_UPDATE);
				msg.replyTo = clientMessenger;
				try {
					serviceMessenger.send(msg);
				} catch (RemoteException e) {
					Log.w("DownloaderService", "service gone", e);
				}
			}
		};
	}
}
