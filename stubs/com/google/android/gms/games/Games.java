// Stand-in for Google Play Games (a sign-in service, not served): its intents say what they
// show, and the scores, unlocked ids and steps it is given stay in memory to be read back.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class Games {

	public static final class Leaderboards {
		public static final Map<String, Long> scores = new HashMap<>();

		public static Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
			return new Intent("com.google.android.gms.games.SHOW_LEADERBOARD").putExtra("leaderboard_id", leaderboardId);
		}

		public static Intent getAllLeaderboardsIntent(GoogleApiClient client) {
			return new Intent("com.google.android.gms.games.SHOW_LEADERBOARDS");
		}

		public static void submitScore(GoogleApiClient client, String leaderboardId, long score) {
			// Keeps the last score given; Play Games keeps the player's best one.
			scores.put(leaderboardId, score);
		}
	}

	public static final class Achievements {
		public static final Set<String> unlocked = new HashSet<>();
		public static final Map<String, Integer> steps = new HashMap<>();

		public static Intent getAchievementsIntent(GoogleApiClient client) {
			return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS");
		}

		public static void unlock(GoogleApiClient client, String id) {
			unlocked.add(id);
		}

		public static void increment(GoogleApiClient client, String id, int numSteps) {
			// Adds steps without limit; Play Games stops at the achievement's total.
			steps.merge(id, numSteps, Integer::sum);
		}
	}
}
