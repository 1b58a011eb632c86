// Stand-in for Google Play Games services' client (a sign-in service, not rebuilt here): a local
// player signs in at connect(); scores and achievements are kept in memory.
package com.google.android.gms.games;

import android.content.Intent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class GamesClient {
	public final Map<String, Long> scores = new HashMap<>();
	public final Map<String, Integer> achievementSteps = new HashMap<>();
	public final Set<String> unlockedAchievements = new HashSet<>();
	private boolean mConnected;

	public void connect() {
		mConnected = true;
	}

	public boolean isConnected() {
		return mConnected;
	}

	/** A leaderboard keeps the best score submitted to it. */
	public void submitScore(String leaderboardId, long score) {
		scores.merge(leaderboardId, score, Math::max);
	}

	public void unlockAchievement(String id) {
		unlockedAchievements.add(id);
	}

	public void incrementAchievement(String id, int numSteps) {
		achievementSteps.merge(id, numSteps, Integer::sum);
	}

	public Intent getLeaderboardIntent(String leaderboardId) {
		return new Intent("com.google.android.gms.games.SHOW_LEADERBOARD")
				.putExtra("leaderboardId", leaderboardId);
	}

	public Intent getAchievementsIntent() {
		return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS");
	}
}
