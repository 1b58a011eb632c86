// Part of the stand-in for the APK expansion downloader library, which no registry serves. A
// started service would ask Google Play's licensing server for the expansion file's address; that
// server always refuses here, so the state becomes STATE_FAILED_UNLICENSED and nothing is
// downloaded.
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

public abstract class DownloaderService extends Service {
	/** 0 until the service is started. */
	private int mState;
	private Messenger mClient;
	private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			mClient = msg.replyTo;
			sendState();
		}
	});

	public abstract String getPublicKey();

	public abstract byte[] getSALT();

	public abstract String getAlarmReceiverClassName();

	@Override
	public IBinder onBind(Intent intent) {
		return mMessenger.getBinder();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		mState = IDownloaderClient.STATE_FAILED_UNLICENSED;
		sendState();
		return START_NOT_STICKY;
	}

	private void sendState() {
		if (mClient == null || mState == 0) {
			return;
		}
		try {
			mClient.send(Message.obtain(null,
					DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, mState, 0));
		} catch (RemoteException e) {
			mClient = null;
		}
	}
}
