/*
 * Lists the Play Games and +1 calls the game makes on its activity. The tests make these calls on
 * BxActivity and expect scores and achievements to be dropped while the player is signed out.
 */
package com.bxgoogle;

/**
 * The Google Play services calls that the game makes on its activity.
 */
public interface IGooglePlayServices {
	void googleServicesShowLeaderboard(String leaderboardID);
	void googleServicesShowLeaderboards();
	void googleServicesShowAchievements();
	void googleServicesUnlockAchievement(String achievementID);
	void googleServicesUnlockIncrementalAchievement(String achievementID, int number);
	void googleServicesShowPlusOne();
	void googleServicesHidePlusOne();
	void googleServicesSignIn();
	void googleServicesSubmitScore(String leaderboardID, long score);
	boolean isGoogleServicesSignedIn();
}
