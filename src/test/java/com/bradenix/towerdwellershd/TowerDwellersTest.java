package com.bradenix.towerdwellershd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.bradenix.towerdwellers.SdLauncher;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TowerDwellersTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** Records the download state that reaches the activity. */
	public static class Probe extends TowerDwellers {
		int state;

		@Override
		public void onDownloadStateChanged(int newState) {
			state = newState;
			super.onDownloadStateChanged(newState);
		}
	}

	@Test
	public void startReadsVersionFromManifest() {
		SdLauncher.launch(TowerDwellers.class, SampleDownloaderService.class);
		assertEquals("ver. 1.0.6 6", TowerDwellers.getVersion());
		assertEquals(6, TowerDwellers.getVersionCode());
	}

	@Test
	public void startDownloadsUnlessFileOfRightSizeIsThere() throws Exception {
		Probe missing = SdLauncher.launch(Probe.class, SampleDownloaderService.class);
		assertEquals(IDownloaderClient.STATE_FAILED_UNLICENSED, missing.state);
		assertEquals("START DOWNLOAD", TowerDwellers.getDownloadProgress());

		File obb = new File(Environment.getExternalStorageDirectory(),
				"Android/obb/com.bradenix.towerdwellershd/main.6.com.bradenix.towerdwellershd.obb");
		obb.getParentFile().mkdirs();
		try (RandomAccessFile file = new RandomAccessFile(obb, "rw")) {
			file.setLength(167357807L);
			TowerDwellers.downloadProgress = null;
			Probe wrongSize = SdLauncher.launch(Probe.class, SampleDownloaderService.class);
			assertEquals(IDownloaderClient.STATE_FAILED_UNLICENSED, wrongSize.state);
			assertEquals("START DOWNLOAD", TowerDwellers.getDownloadProgress());

			file.setLength(167357808L);
			TowerDwellers.downloadProgress = "as it was";
			shadowOf(app).clearStartedServices();
			Robolectric.buildActivity(TowerDwellers.class).setup();
			assertNull(shadowOf(app).getNextStartedService());
			assertEquals("as it was", TowerDwellers.getDownloadProgress());
		}
	}

	@Test
	public void stubHandsStateAndProgressToActivity() throws Exception {
		TowerDwellers activity = SdLauncher.launch(TowerDwellers.class, SampleDownloaderService.class);
		Messenger stub = DownloaderClientMarshaller.CreateStub(activity, SampleDownloaderService.class)
				.getMessenger();
		Message progress = Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADPROGRESS);
		Bundle data = new Bundle();
		data.putLong(DownloaderClientMarshaller.PARAM_OVERALL_TOTAL, 167357808L);
		data.putLong(DownloaderClientMarshaller.PARAM_OVERALL_PROGRESS, 83678904L);
		progress.setData(data);
		stub.send(progress);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("50% (79 of 159 MB)", TowerDwellers.getDownloadProgress());

		stub.send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED,
				IDownloaderClient.STATE_FAILED, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("50% (79 of 159 MB)", TowerDwellers.getDownloadProgress());

		stub.send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED,
				IDownloaderClient.STATE_COMPLETED, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("DOWNLOAD COMPLETED", TowerDwellers.getDownloadProgress());
	}

	@Test
	public void alarmRestartsDownloaderService() {
		app.sendBroadcast(new Intent(app, SampleAlarmReceiver.class));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(SampleDownloaderService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void startRefusesLicenceAndRecheckAsksAgain() {
		TowerDwellers activity = SdLauncher.launch(TowerDwellers.class, SampleDownloaderService.class);
		assertFalse(activity.licensed);
		assertTrue(activity.didCheck);
		assertFalse(activity.checkingLicense);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertFalse(shadowOf(dialog).isCancelable());

		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(dialog.isShowing());
		assertFalse(activity.licensed);
		assertFalse(activity.isFinishing());
	}

	@Test
	public void exitFinishesAndBuyOpensStorePage() {
		TowerDwellers exited = SdLauncher.launch(TowerDwellers.class, SampleDownloaderService.class);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE)
				.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(exited.isFinishing());

		TowerDwellers bought = SdLauncher.launch(TowerDwellers.class, SampleDownloaderService.class);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
				.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent store = shadowOf(bought).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("http://market.android.com/details?id=com.bradenix.towerdwellershd",
				store.getDataString());
		assertTrue(bought.isFinishing());
	}
}
