/*
 * Plays one scripted session to be read by eye. It installs the Play services package and a Google
 * account before building BxActivity, then calls each AuxModule entry point and the
 * IGooglePlayServices methods in turn and prints what each one left behind. Nothing is asserted;
 * press answers dialogs the way AuxModuleTest's answer does. The subscription server is started
 * and never stopped, so its port stays bound until the JVM exits.
 */
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.bxgoogle.IGooglePlayServices;
import com.cytelor.marmalade.bxcustom.BxActivity;
import com.google.android.gms.games.Games;

import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start: launches BxActivity on a device with Play services and a Google account, then plays
 * the game's native code, which Marmalade runs and which is not here. Run: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	private static void press(int button) {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// Logged before the click, so the output shows which dialog was answered and with which
		// button.
		System.out.println("dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage() + ", pressing " + dialog.getButton(button).getText());
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void game() throws Exception {
		PackageInfo gms = new PackageInfo();
		gms.packageName = "com.google.android.gms";
		// Installed before the activity is built, so a Play services check finds the package from
		// the start.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gms);
		// GoogleApiClient.connect looks for this account, so sign-in succeeds;
		// AuxModule_ObtainUserEmail reads the same name.
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("player@example.com", "com.google"));
		BxActivity activity = Robolectric.buildActivity(BxActivity.class).setup().get();
		System.out.println("launched " + activity.getClass().getSimpleName() + ", running: " + BxActivity.isAppRunning());
		SubscriptionServer.start(new URL(activity.getString(activity.getResources().getIdentifier("subscription_url", "string", activity.getPackageName()))).getPort());

		AuxModule aux = new AuxModule();
		aux.AuxModule_SetInt("level", 3);
		System.out.println("GetInt(level) = " + aux.AuxModule_GetInt("level", 0));
		aux.AuxModule_ShowMsgYesNoRedirectOnYes("Rate", "Rate the game?", "https://example.com/rate");
		press(DialogInterface.BUTTON_POSITIVE);
		// Pops the intent started by the yes; had nothing been started, getData would throw on
		// null.
		System.out.println("answered: " + aux.AuxModule_HasAnsweredDialog() + ", response " + aux.AuxModule_GetLastReponse() + ", opened " + shadowOf(activity).getNextStartedActivity().getData());
		aux.AuxModule_ShowWebView("https://example.com/more-games");
		System.out.println("web view shown: " + activity.m_FrameLayout.getChildAt(0).isShown());
		// ObtainUserEmail returns the length, and each character then comes back as an int that is
		// cast to char.
		int length = aux.AuxModule_ObtainUserEmail();
		StringBuilder email = new StringBuilder();
		for (int i = 0; i < length; i++)
			email.append((char) aux.AuxModule_GetUserEmailCharAt(i));
		System.out.println("user email: " + email);
		aux.AuxModule_SendNotification("Come back", "New levels", "https://example.com/news");
		System.out.println("notifications posted: " + shadowOf((android.app.NotificationManager) activity.getSystemService(android.content.Context.NOTIFICATION_SERVICE)).size());
		System.out.println("network available: " + aux.AuxModule_IsNetworkAvailable());
		aux.AuxModule_AskToSubscribe("Newsletter", "Subscribe with your email?");
		press(DialogInterface.BUTTON_POSITIVE);
		System.out.println("server kept " + SubscriptionServer.emails + ", HAS_SUBSCRIBED = " + aux.AuxModule_GetInt("HAS_SUBSCRIBED", 0));

		IGooglePlayServices services = BxActivity.singleton;
		// Sign-in comes first, because BxActivityTest expects scores and achievements to be
		// dropped while signed out.
		services.googleServicesSignIn();
		System.out.println("signed in: " + services.isGoogleServicesSignedIn());
		services.googleServicesShowLeaderboard("best_times");
		// The leaderboard is opened for a result; BxActivityTest expects request code 22222 here.
		org.robolectric.shadows.ShadowActivity.IntentForResult board = shadowOf(activity).getNextStartedActivityForResult();
		System.out.println("opened leaderboard " + board.intent.getStringExtra("leaderboard_id") + ", request " + board.requestCode);
		services.googleServicesSubmitScore("best_times", 4200);
		services.googleServicesUnlockAchievement("first_win");
		System.out.println("scores " + Games.Leaderboards.scores + ", unlocked " + Games.Achievements.unlocked);
		services.googleServicesShowPlusOne();
		// isShown is true only when the button and all its ancestors are visible and it is
		// attached to a window.
		System.out.println("+1 shown: " + activity._mPlusOneMediumButton.isShown());
	}
}
