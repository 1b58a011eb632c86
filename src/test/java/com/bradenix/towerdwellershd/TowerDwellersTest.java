/*
 * Robolectric tests for the HD game activity, launched through SdLauncher with the HD activity and
 * service, which drains the main looper before returning. Beyond the checks shared with the SD
 * tests, they cover the licence refusal at start: the dialog it shows, asking again, exiting and
 * opening the store page. Static fields such as downloadProgress outlive each activity, so tests
 * set them before the launch under test.
 */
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
import com.google.android.gms.games.GamesClient;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TowerDwellersTest {
	/**
	 * Its shadow lists started services and receives the broadcasts sent here.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/** Records the download state that reaches the activity. */
	public static class Probe extends TowerDwellers {
		/**
		 * Holds the last state passed to onDownloadStateChanged; 0 before any arrives.
		 */
		int state;

		@Override
		public void onDownloadStateChanged(int newState) {
			state = newState;
			// Calling the activity's handler as well keeps the progress text updated.
			super.onDownloadStateChanged(newState);
		}
	}

	@Test
	public void startReadsVersionFromManifest() {
		SdLauncher.launch(TowerDwellers.class, SampleDownloaderService.class);
		// Expected as "ver. " plus version name and code: 1.0.6 and 6 here.
		assertEquals("ver. 1.0.6 6", TowerDwellers.getVersion());
		assertEquals(6, TowerDwellers.getVersionCode());
	}

	@Test
	public void startDownloadsUnlessFileOfRightSizeIsThere() throws Exception {
		// Missing file: the service's onStartCommand sends STATE_FAILED_UNLICENSED to its
		// registered client.
		Probe missing = SdLauncher.launch(Probe.class, SampleDownloaderService.class);
		assertEquals(IDownloaderClient.STATE_FAILED_UNLICENSED, missing.state);
		assertEquals("START DOWNLOAD", TowerDwellers.getDownloadProgress());

		// Matches the path Helpers.doesFileExist checks, with versionCode 6 in the name.
		File obb = new File(Environment.getExternalStorageDirectory(),
				"Android/obb/com.bradenix.towerdwellershd/main.6.com.bradenix.towerdwellershd.obb");
		obb.getParentFile().mkdirs();
		try (RandomAccessFile file = new RandomAccessFile(obb, "rw")) {
			// One byte below 167357808, so the size check fails and a download starts.
			file.setLength(167357807L);
			// Reset so the following assertion must come from this launch.
			TowerDwellers.downloadProgress = null;
			Probe wrongSize = SdLauncher.launch(Probe.class, SampleDownloaderService.class);
			assertEquals(IDownloaderClient.STATE_FAILED_UNLICENSED, wrongSize.state);
			assertEquals("START DOWNLOAD", TowerDwellers.getDownloadProgress());

			file.setLength(167357808L);
			// Marker: unchanged afterwards means this launch did not touch the progress text.
			TowerDwellers.downloadProgress = "as it was";
			// After the clear, a null next-started service shows this launch started none.
			shadowOf(app).clearStartedServices();
			// Not SdLauncher.launch, which itself consumes the next started service.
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
		// 83678904*100/167357808 is 50 in integer division; right shifts by 20 bits turn the byte
		// counts into 79 and 159 MB.
		data.putLong(DownloaderClientMarshaller.PARAM_OVERALL_TOTAL, 167357808L);
		data.putLong(DownloaderClientMarshaller.PARAM_OVERALL_PROGRESS, 83678904L);
		progress.setData(data);
		stub.send(progress);
		// The stub's handler runs on the main looper, so idle is needed before reading the text.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("50% (79 of 159 MB)", TowerDwellers.getDownloadProgress());

		stub.send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED,
				IDownloaderClient.STATE_FAILED, 0));
		shadowOf(Looper.getMainLooper()).idle();
		// STATE_FAILED leaves the earlier progress text in place.
		assertEquals("50% (79 of 159 MB)", TowerDwellers.getDownloadProgress());

		stub.send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED,
				IDownloaderClient.STATE_COMPLETED, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("DOWNLOAD COMPLETED", TowerDwellers.getDownloadProgress());
	}

	@Test
	public void alarmRestartsDownloaderService() {
		// The receiver runs once idle drains the main looper, and it starts the service.
		app.sendBroadcast(new Intent(app, SampleAlarmReceiver.class));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(SampleDownloaderService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void startRefusesLicenceAndRecheckAsksAgain() {
		// The launch drains the main looper, so the refused licence answer has already been
		// handled, as the three flags show.
		TowerDwellers activity = SdLauncher.launch(TowerDwellers.class, SampleDownloaderService.class);
		assertFalse(activity.licensed);
		assertTrue(activity.didCheck);
		assertFalse(activity.checkingLicense);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Back or an outside touch cannot dismiss it; one of its buttons must be used.
		assertFalse(shadowOf(dialog).isCancelable());

		// The neutral button checks again; that answer is refused too, so the dialog stays and the
		// activity keeps running.
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(dialog.isShowing());
		assertFalse(activity.licensed);
		assertFalse(activity.isFinishing());
	}

	@Test
	public void exitFinishesAndBuyOpensStorePage() {
		// The negative button finishes the activity.
		TowerDwellers exited = SdLauncher.launch(TowerDwellers.class, SampleDownloaderService.class);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE)
				.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(exited.isFinishing());

		// The positive button opens the game's store page with ACTION_VIEW and also finishes.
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

	@Test
	public void signInSubmitScoreAndUpdateAchievement() {
		TowerDwellers activity = SdLauncher.launch(TowerDwellers.class, SampleDownloaderService.class);
		// Accepted before sign-in; GamesClient keeps the larger score per leaderboard.
		TowerDwellers.updateTopScoreLeaderboard(1200);
		assertEquals(Long.valueOf(1200), activity.getGamesClient().scores.get("leaderboardid"));

		TowerDwellers.gameServicesSignIn();
		shadowOf(Looper.getMainLooper()).idle();
		// Checked through the inherited isSignedIn(), which returns GamesClient.isConnected().
		assertTrue(activity.isSignedIn());
		TowerDwellers.updateAchievement("tower", 3);
		assertEquals(Integer.valueOf(3), activity.getGamesClient().achievementSteps.get("tower"));
	}

	@Test
	public void postAchievementUnlocksAtHundredAndIncrementsOtherwise() {
		GamesClient games = SdLauncher.launch(TowerDwellers.class, SampleDownloaderService.class)
				.getGamesClient();
		// Not signed in, so nothing is recorded even at 100.
		TowerDwellers.postAchievement("dropped", 100);
		assertTrue(games.unlockedAchievements.isEmpty());

		TowerDwellers.gameServicesSignIn();
		shadowOf(Looper.getMainLooper()).idle();
		// Signed in: 100 unlocks, 25 increments by 25, and 0 records nothing.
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
		// Compared through toUri(0) because Intent equality is by reference.
		assertEquals(activity.getGamesClient().getLeaderboardIntent("leaderboardidfromgoogleplay")
				.toUri(0), leaderboard.intent.toUri(0));
		TowerDwellers.showAchievements();
		shadowOf(Looper.getMainLooper()).idle();
		IntentForResult achievements = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(5001, achievements.requestCode);
		assertEquals(activity.getGamesClient().getAchievementsIntent().toUri(0),
				achievements.intent.toUri(0));
	}
}
