// Part of the stand-in for the APK expansion downloader library, which no registry serves: only the
// members that the apps call, written from those callers.
package com.google.android.vending.expansion.downloader;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;

public class DownloaderClientMarshaller {
	public static final int NO_DOWNLOAD_REQUIRED = 0;
	public static final int DOWNLOAD_REQUIRED = 2;

	/** Messages from the service to the client: the state in arg1, or the progress in its data. */
	public static final int MSG_ONDOWNLOADSTATE_CHANGED = 10;
	public static final int MSG_ONDOWNLOADPROGRESS = 11;
	public static final String PARAM_OVERALL_TOTAL = "overallTotal";
	public static final String PARAM_OVERALL_PROGRESS = "overallProgress";
	public static final String EXTRA_PENDING_INTENT = "EPI";

	/**
	 * Starts the download service, handing on what opens the app from its notification: the
	 * activity's PendingIntent, or the Intent that the alarm receiver got.
	 */
	public static int startDownloadServiceIfRequired(Context context,
			Parcelable notificationClient, Class<?> serviceClass) throws NameNotFoundException {
		context.startService(new Intent(context, serviceClass).putExtra(EXTRA_PENDING_INTENT,
				notificationClient));
		return DOWNLOAD_REQUIRED;
	}

	public static IStub CreateStub(final IDownloaderClient client, final Class<?> serviceClass) {
		final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == MSG_ONDOWNLOADSTATE_CHANGED) {
					client.onDownloadStateChanged(msg.arg1);
				} else if (msg.what == MSG_ONDOWNLOADPROGRESS) {
					client.onDownloadProgress(new DownloadProgressInfo(
							msg.getData().getLong(PARAM_OVERALL_TOTAL),
							msg.getData().getLong(PARAM_OVERALL_PROGRESS)));
				}
			}
		});
		return new IStub() {
			@Override
			public Messenger getMessenger() {
				return messenger;
			}

			@Override
			public void connect(Context c) {
				c.bindService(new Intent(c, serviceClass), new ServiceConnection() {
					@Override
					public void onServiceConnected(ComponentName name, IBinder service) {
						client.onServiceConnected(new Messenger(service));
					}

					@Override
					public void onServiceDisconnected(ComponentName name) {
					}
				}, Context.BIND_AUTO_CREATE);
			}
		};
	}
}
