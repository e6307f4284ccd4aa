/*
 * Checks BxActivity's startup wiring and its Play Games behaviour on devices set up by launch,
 * with or without the Play services package and a Google account. Leaderboard and achievement
 * screens are read from the intents the activity starts for a result and from their request codes.
 * Scores and achievements are read from the maps kept in Games, and the +1 button from its
 * visibility.
 */
package com.cytelor.marmalade.bxcustom;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.view.View;

import com.cytelor.marmalade.LoaderActivity;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.games.Games;
import com.imosys.imotracking.ImoTrackingSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class BxActivityTest {

	/**
	 * Both are placed in the shadow managers before the activity is built; an account can also be
	 * added later, as signInNeedsAGoogleAccount shows.
	 */
	private BxActivity launch(boolean playServices, boolean account) {
		Application app = RuntimeEnvironment.getApplication();
		if (playServices) {
			PackageInfo gms = new PackageInfo();
			gms.packageName = "com.google.android.gms";
			shadowOf(app.getPackageManager()).installPackage(gms);
		}
		if (account)
			shadowOf(AccountManager.get(app)).addAccount(new Account("player@example.com", "com.google"));
		return Robolectric.buildActivity(BxActivity.class).setup().get();
	}

	private void assertOpened(BxActivity activity, int requestCode, String leaderboardId) {
		IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(requestCode, opened.requestCode);
		// Only leaderboard intents carry leaderboard_id; the others give null here.
		assertEquals(leaderboardId, opened.intent.getStringExtra("leaderboard_id"));
	}

	@Test
	public void startPlacesHiddenPlusOneAndTracksLifecycle() {
		ActivityController<BxActivity> controller = Robolectric.buildActivity(BxActivity.class).setup();
		BxActivity activity = controller.get();
		assertSame(activity, BxActivity.singleton);
		assertSame(activity, LoaderActivity.m_Activity);
		assertTrue(BxActivity.isAppRunning());
		assertTrue(ImoTrackingSdk.initialised);
		assertTrue(AppEventsLogger.active);
		// The +1 button starts invisible and has already been given the store URL.
		assertEquals(View.INVISIBLE, activity._mPlusOneMediumButton.getVisibility());
		assertEquals("https://market.android.com/details?id=metal.terror.soldier", activity._mPlusOneMediumButton.url);

		// Pausing must deactivate the Facebook logger, and destroying must clear the running flag.
		controller.pause();
		assertFalse(AppEventsLogger.active);
		controller.stop().destroy();
		assertFalse(BxActivity.isAppRunning());
	}

	@Test
	public void withoutPlayServicesNoSignInStarts() {
		BxActivity activity = launch(false, true);
		// Without the package, sign-in starts nothing and the leaderboard request is only
		// remembered: the flag is set and the id kept.
		activity.googleServicesSignIn();
		activity.googleServicesShowLeaderboard("lb");
		assertFalse(activity.isGoogleServicesSignedIn());
		assertTrue(activity._googlePlayLeaderboardRequested);
		assertEquals("lb", activity._googlePlayLeaderboardRequestedId);
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}

	@Test
	public void signInNeedsAGoogleAccount() {
		BxActivity activity = launch(true, false);
		// Set by hand so the test can see a failed sign-in clear it.
		activity._googlePlayAchievementsRequested = true;
		// Play services is present but there is no account, so sign-in fails and all pending
		// requests are cleared, with the leaderboard id reset to an empty string.
		activity.googleServicesShowLeaderboard("lb");
		assertFalse(activity.isGoogleServicesSignedIn());
		assertFalse(activity._googlePlayLeaderboardRequested);
		assertEquals("", activity._googlePlayLeaderboardRequestedId);
		assertFalse(activity._googlePlayAchievementsRequested);
		assertNull(shadowOf(activity).getNextStartedActivityForResult());

		shadowOf(AccountManager.get(activity)).addAccount(new Account("player@example.com", "com.google"));
		activity.googleServicesSignIn();
		// The account added now is enough for a new sign-in to succeed.
		assertTrue(activity.isGoogleServicesSignedIn());
	}

	@Test
	public void leaderboardsOpenSignedInOrAfterSignIn() {
		BxActivity activity = launch(true, true);
		activity._googlePlayAchievementsRequested = true;
		// Signed out but with an account: this request signs in and opens lb1 with code 22222,
		// leaving the unrelated achievements flag as it was.
		activity.googleServicesShowLeaderboard("lb1");
		assertOpened(activity, 22222, "lb1");
		assertTrue(activity._googlePlayAchievementsRequested);

		// Now signed in, further requests open straight away.
		activity.googleServicesShowLeaderboard("lb2");
		assertOpened(activity, 22222, "lb2");
		activity.googleServicesShowLeaderboards();
		assertOpened(activity, 33333, null);

		activity = launch(true, true);
		activity.googleServicesShowLeaderboards();
		assertOpened(activity, 33333, null);
	}

	@Test
	public void achievementsAndScoresReachPlayGamesOnlySignedIn() {
		// Signed out with no account: none of these calls may reach the Games maps.
		BxActivity activity = launch(true, false);
		activity.googleServicesUnlockAchievement("off");
		activity.googleServicesUnlockIncrementalAchievement("off", 1);
		activity.googleServicesSubmitScore("off", 1);
		assertFalse(Games.Achievements.unlocked.contains("off"));
		assertFalse(Games.Achievements.steps.containsKey("off"));
		assertFalse(Games.Leaderboards.scores.containsKey("off"));

		activity = launch(true, true);
		activity.googleServicesShowAchievements();
		assertOpened(activity, 11111, null);
		activity.googleServicesShowAchievements();
		assertOpened(activity, 11111, null);
		activity.googleServicesUnlockAchievement("first");
		activity.googleServicesUnlockIncrementalAchievement("steps", 2);
		// Increments add up per id: 2 + 3 = 5.
		activity.googleServicesUnlockIncrementalAchievement("steps", 3);
		activity.googleServicesSubmitScore("high", 500);
		assertTrue(Games.Achievements.unlocked.contains("first"));
		assertEquals(5, (int) Games.Achievements.steps.get("steps"));
		// The unboxing cast picks assertEquals(long, long) rather than the Object overload.
		assertEquals(500L, (long) Games.Leaderboards.scores.get("high"));
	}

	@Test
	public void plusOneShowsAndHides() {
		// The +1 button works with neither Play services nor an account.
		BxActivity activity = launch(false, false);
		activity.googleServicesShowPlusOne();
		assertEquals(View.VISIBLE, activity._mPlusOneMediumButton.getVisibility());
		assertEquals("+1", activity._mPlusOneMediumButton.getText().toString());
		activity.googleServicesHidePlusOne();
		assertEquals(View.INVISIBLE, activity._mPlusOneMediumButton.getVisibility());
	}
}
