/*
 * Robolectric tests for the SD game activity, each launched through SdLauncher, which binds and
 * starts SampleDownloaderService and drains the main looper. They cover the version text, the
 * expansion-file size check, state and progress sent through the downloader stub, the alarm
 * receiver, scores and achievements, and pausing. Static fields such as downloadProgress outlive
 * each activity, so tests reset them before the launch they check.
 */
package com.bradenix.towerdwellers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.google.android.gms.games.GamesClient;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

import java.io.File;
import java.io.RandomAccessFile;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class TowerDwellersTest {
	/**
	 * Its shadow records started services, which the download and alarm tests read.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/** Records the download state that reaches the activity. */
	public static class Probe extends TowerDwellers {
		/**
		 * Last state handed to onDownloadStateChanged; 0 until one arrives.
		 */
		int state;

		@Override
		public void onDownloadStateChanged(int newState) {
			state = newState;
			// Passing the call on keeps the activity's own handling, so the progress text is still
			// set.
			super.onDownloadStateChanged(newState);
		}
	}

	@Test
	public void startReadsVersionFromManifest() {
		// The expected text is "ver. " then the version name and code, 1.4 and 14 here.
		SdLauncher.launch(TowerDwellers.class, SampleDownloaderService.class);
		assertEquals("ver. 1.4 14", TowerDwellers.getVersion());
		assertEquals(14, TowerDwellers.getVersionCode());
	}

	@Test
	public void startDownloadsUnlessFileOfRightSizeIsThere() throws Exception {
		// With no file, the started service's onStartCommand sets STATE_FAILED_UNLICENSED and
		// sends it to the client messenger that registered with it.
		Probe missing = SdLauncher.launch(Probe.class, SampleDownloaderService.class);
		assertEquals(IDownloaderClient.STATE_FAILED_UNLICENSED, missing.state);
		assertEquals("START DOWNLOAD", TowerDwellers.getDownloadProgress());

		// Same path that Helpers.doesFileExist builds: the package's obb folder, then
		// main.<versionCode>.<package>.obb with versionCode 14.
		File obb = new File(Environment.getExternalStorageDirectory(),
				"Android/obb/com.bradenix.towerdwellers/main.14.com.bradenix.towerdwellers.obb");
		obb.getParentFile().mkdirs();
		try (RandomAccessFile file = new RandomAccessFile(obb, "rw")) {
			// One byte short of 70817401, the size that counts as present, so a download starts
			// again.
			file.setLength(70817400L);
			// Cleared so the next assertion proves this launch set the text.
			TowerDwellers.downloadProgress = null;
			Probe wrongSize = SdLauncher.launch(Probe.class, SampleDownloaderService.class);
			assertEquals(IDownloaderClient.STATE_FAILED_UNLICENSED, wrongSize.state);
			assertEquals("START DOWNLOAD", TowerDwellers.getDownloadProgress());

			file.setLength(70817401L);
			// Marker value: if it survives, this launch left the progress text alone.
			TowerDwellers.downloadProgress = "as it was";
			// Drops earlier launches' services, so a null result below means this launch started
			// none.
			shadowOf(app).clearStartedServices();
			// Built directly, because SdLauncher.launch would take the next started service
			// itself.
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
		// DownloadProgressInfo.toString gives 35408701*100/70817401 = 50 in integer division, and
		// shifting each size right by 20 bits gives 33 and 67 MB.
		data.putLong(DownloaderClientMarshaller.PARAM_OVERALL_TOTAL, 70817401L);
		data.putLong(DownloaderClientMarshaller.PARAM_OVERALL_PROGRESS, 35408701L);
		progress.setData(data);
		stub.send(progress);
		// Messenger.send only queues on the main looper; idle delivers the message.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("50% (33 of 67 MB)", TowerDwellers.getDownloadProgress());

		stub.send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED,
				IDownloaderClient.STATE_FAILED, 0));
		shadowOf(Looper.getMainLooper()).idle();
		// A failed state keeps the last progress text.
		assertEquals("50% (33 of 67 MB)", TowerDwellers.getDownloadProgress());

		stub.send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED,
				IDownloaderClient.STATE_COMPLETED, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("DOWNLOAD COMPLETED", TowerDwellers.getDownloadProgress());
	}

	@Test
	public void alarmRestartsDownloaderService() {
		// An explicit broadcast to the receiver; idle lets onReceive run and start the service.
		app.sendBroadcast(new Intent(app, SampleAlarmReceiver.class));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(SampleDownloaderService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void signInSubmitScoreAndUpdateAchievement() {
		TowerDwellers activity = SdLauncher.launch(TowerDwellers.class, SampleDownloaderService.class);
		// Accepted before sign-in; GamesClient keeps the highest score sent to a leaderboard.
		TowerDwellers.updateTopScoreLeaderboard(1200);
		assertEquals(Long.valueOf(1200), activity.getGamesClient().scores.get("leaderboardid"));

		TowerDwellers.gameServicesSignIn();
		// Runs the work the sign-in left on the main looper before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(TowerDwellers.isSignedInS());
		TowerDwellers.updateAchievement("tower", 3);
		assertEquals(Integer.valueOf(3), activity.getGamesClient().achievementSteps.get("tower"));
	}

	@Test
	public void postAchievementUnlocksAtHundredAndIncrementsOtherwise() {
		GamesClient games = SdLauncher.launch(TowerDwellers.class, SampleDownloaderService.class)
				.getGamesClient();
		TowerDwellers.postAchievement("dropped", 100);
		assertTrue(games.unlockedAchievements.isEmpty());

		TowerDwellers.gameServicesSignIn();
		shadowOf(Looper.getMainLooper()).idle();
		// After sign-in, 100 unlocks, 25 adds 25 steps, and 0 does neither.
		TowerDwellers.postAchievement("full", 100);
		TowerDwellers.postAchievement("part", 25);
		TowerDwellers.postAchievement("none", 0);
		assertTrue(games.unlockedAchievements.contains("full"));
		assertFalse(games.unlockedAchievements.contains("part"));
		assertEquals(Integer.valueOf(25), games.achievementSteps.get("part"));
		assertFalse(games.achievementSteps.containsKey("full")
				|| games.achievementSteps.containsKey("none"));
	}

	@Test
	public void showLeaderboardsAndAchievementsForResult() {
		TowerDwellers activity = SdLauncher.launch(TowerDwellers.class, SampleDownloaderService.class);
		TowerDwellers.showLeaderboards();
		shadowOf(Looper.getMainLooper()).idle();
		IntentForResult leaderboard = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(5001, leaderboard.requestCode);
		// Intent has no content-based equals, so the two are compared through toUri(0).
		assertEquals(activity.getGamesClient().getLeaderboardIntent("leaderboardidfromgoogleplay")
				.toUri(0), leaderboard.intent.toUri(0));
		TowerDwellers.showAchievements();
		shadowOf(Looper.getMainLooper()).idle();
		IntentForResult achievements = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(5001, achievements.requestCode);
		assertEquals(activity.getGamesClient().getAchievementsIntent().toUri(0),
				achievements.intent.toUri(0));
	}

	@Test
	public void pausePausesMusic() {
		SdLauncher.launch(TowerDwellers.class, SampleDownloaderService.class);
		// Set false first, so true afterwards shows that the pause set it.
		Cocos2dxHelper.sBackgroundMusicPaused = false;
		Robolectric.buildActivity(TowerDwellers.class).setup().pause();
		assertTrue(Cocos2dxHelper.sBackgroundMusicPaused);
	}
}
