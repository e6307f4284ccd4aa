/*
 * Drives AuxModule against a Robolectric-built BxActivity and reads the results back through
 * Robolectric shadows: stored ints, alert dialogs and their answers, started intents, the web view
 * in m_FrameLayout, notifications, connectivity and subscription requests. Each test gets a new
 * activity and module from launch. Dialogs are answered by clicking a button and then idling the
 * main looper, so posted work runs before the assertions. Subscription tests run
 * SubscriptionServer on the port of the subscription_url string resource, and stopServer shuts it
 * down afterwards.
 */
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.cytelor.marmalade.bxcustom.BxActivity;
import com.sun.net.httpserver.HttpServer;

import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AuxModuleTest {
	private BxActivity activity;
	private AuxModule aux;
	/**
	 * Null until subscribe first runs; later subscribe calls in the same test reuse it, and
	 * stopServer frees the port for the next test.
	 */
	private HttpServer server;

	@Before
	public void launch() {
		// setup() takes the activity through create, start and resume, so its frame layout exists
		// before any module call.
		activity = Robolectric.buildActivity(BxActivity.class).setup().get();
		aux = new AuxModule();
	}

	@After
	public void stopServer() {
		if (server != null)
			server.stop(0);
	}

	private void addAccount(String name) {
		shadowOf(AccountManager.get(activity)).addAccount(new Account(name, "com.google"));
	}

	private AlertDialog answer(int button) {
		// Always the most recently shown dialog, so each dialog has to be answered before another
		// one is shown.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		// Runs what the click posted to the main thread, such as a dismissal or a redirect, before
		// the caller checks the result.
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	private String opened() {
		// Each call pops one started intent; null means nothing was started since the previous
		// call.
		Intent i = shadowOf(activity).getNextStartedActivity();
		return i == null ? null : i.getDataString();
	}

	@Test
	public void intSettingsKeepTheirValues() {
		aux.AuxModule_SetInt("level", 7);
		assertEquals(7, aux.AuxModule_GetInt("level", 0));
		assertEquals(-1, aux.AuxModule_GetInt("never", -1));
	}

	@Test
	public void okDialogIsAnsweredByItsButton() {
		aux.AuxModule_ShowMsgOk("Title", "Message");
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Title", shadowOf(dialog).getTitle().toString());
		assertEquals("Message", shadowOf(dialog).getMessage().toString());
		assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertFalse(aux.AuxModule_HasAnsweredDialog());
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(aux.AuxModule_HasAnsweredDialog());
		// The single OK button reports 1, the same value a yes gives.
		assertEquals(1, aux.AuxModule_GetLastReponse());
		assertNull(opened());
	}

	@Test
	public void redirectDialogsOpenTheirUrlOnThePositiveButton() {
		aux.AuxModule_ShowMsgYesNoRedirectOnYes("Rate", "Rate us?", "http://yes.example");
		assertFalse(aux.AuxModule_HasAnsweredDialog());
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(aux.AuxModule_HasAnsweredDialog());
		assertEquals(0, aux.AuxModule_GetLastReponse());
		assertNull(opened());

		aux.AuxModule_ShowMsgYesNoRedirectOnYes("Rate", "Rate us?", "http://yes.example");
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, aux.AuxModule_GetLastReponse());
		assertEquals("http://yes.example", opened());

		aux.AuxModule_ShowMsgOkRedirectOnOk("News", "See it", "http://ok.example");
		// Showing this dialog does not clear the earlier answer: the flag stays true while the
		// dialog is open.
		assertTrue(aux.AuxModule_HasAnsweredDialog());
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("http://ok.example", opened());
	}

	@Test
	public void webViewIsAddedOnceShownAndHidden() {
		aux.AuxModule_HideWebView();
		assertEquals(0, activity.m_FrameLayout.getChildCount());

		aux.AuxModule_ShowWebView("http://one.example/");
		WebView web = (WebView) activity.m_FrameLayout.getChildAt(0);
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals("http://one.example/", shadowOf(web).getLastLoadedUrl());

		aux.AuxModule_HideWebView();
		assertEquals(View.GONE, web.getVisibility());
		aux.AuxModule_ShowWebView("http://two.example/");
		// A second show reuses the first WebView: there is still one child, made visible again and
		// loaded with the new URL.
		assertEquals(1, activity.m_FrameLayout.getChildCount());
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals("http://two.example/", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void userEmailIsReadCharByChar() {
		// With no Google account the length is 0 and every index reads 0.
		assertEquals(0, aux.AuxModule_ObtainUserEmail());
		assertEquals(0, aux.AuxModule_GetUserEmailCharAt(0));

		addAccount("ab@c.d");
		assertEquals(6, aux.AuxModule_ObtainUserEmail());
		assertEquals('a', aux.AuxModule_GetUserEmailCharAt(0));
		assertEquals('@', aux.AuxModule_GetUserEmailCharAt(2));
	}

	@Test
	public void notificationOneOpensItsUrlAndIsReplaced() throws Exception {
		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		aux.AuxModule_SendNotification("First", "Hello", "http://first.example");
		aux.AuxModule_SendNotification("Second", "Come back", "http://second.example");
		// Both posts use id 1, so the second notification replaces the first.
		assertEquals(1, shadowOf(nm).size());
		Notification n = shadowOf(nm).getNotification(1);
		assertEquals("Second", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Come back", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("http://second.example", shadowOf(n.contentIntent).getSavedIntent().getDataString());
	}

	@Test
	public void networkIsAvailableOnlyWithAConnection() {
		assertTrue(aux.AuxModule_IsNetworkAvailable());
		// Clearing the active network makes the check fail, and AskToSubscribe then shows no
		// dialog.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(aux.AuxModule_IsNetworkAvailable());
		aux.AuxModule_AskToSubscribe("Subscribe", "Get news?");
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	private int subscribe(String email, int button) throws Exception {
		if (server == null) {
			// The port comes from the subscription_url resource, so requests sent to that URL
			// reach this process.
			URL setting = new URL(activity.getString(activity.getResources().getIdentifier("subscription_url", "string", activity.getPackageName())));
			server = SubscriptionServer.start(setting.getPort());
		}
		if (email != null)
			addAccount(email);
		aux.AuxModule_AskToSubscribe("Subscribe", "Get news?");
		assertFalse(answer(button).isShowing());
		// HAS_SUBSCRIBED is read back through GetInt; it stays 0 unless the server kept the email.
		return aux.AuxModule_GetInt("HAS_SUBSCRIBED", 0);
	}

	@Test
	public void subscriptionSendsTheEmailOnYesOnly() throws Exception {
		// A yes with no account and a no with a valid address both leave the server's list empty.
		assertEquals(0, subscribe(null, DialogInterface.BUTTON_POSITIVE));
		assertEquals(0, subscribe("a+b@example.com", DialogInterface.BUTTON_NEGATIVE));
		assertTrue(SubscriptionServer.emails.isEmpty());

		// The account added in the previous call is still there. The + must arrive as %2B, because
		// the server's URLDecoder turns a bare + into a space.
		assertEquals(1, subscribe(null, DialogInterface.BUTTON_POSITIVE));
		assertEquals("a+b@example.com", SubscriptionServer.emails.get(0));

		AlertDialog last = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// Once the user has subscribed, asking again shows no new dialog.
		aux.AuxModule_AskToSubscribe("Subscribe", "Get news?");
		assertSame(last, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void otherRepliesLeaveTheSubscriptionOpen() throws Exception {
		// This address has no @, so the server answers NO_EMAIL and HAS_SUBSCRIBED stays 0.
		assertEquals(0, subscribe("not-an-email", DialogInterface.BUTTON_POSITIVE));
	}
}
