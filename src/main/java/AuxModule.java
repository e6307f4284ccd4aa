/*
 * Bridges calls from the game side to Android UI and services, always through the activity held in
 * LoaderActivity.m_Activity: private int preferences, OK or Yes/No alert dialogs, a WebView, the
 * user's email, a notification, a connectivity check and a subscription prompt. Each dialog call
 * stores its title, message, button type and redirect URL in shared fields and posts m_ShowMessage
 * to the UI thread, which builds the dialog from whatever the fields hold when it runs. The caller
 * then polls AuxModule_HasAnsweredDialog and AuxModule_GetLastReponse, which onClick fills in. The
 * email is read in two steps: AuxModule_ObtainUserEmail caches it and returns its length, then
 * AuxModule_GetUserEmailCharAt hands back one character per index. The subscription prompt sends
 * the email to a server and stores HAS_SUBSCRIBED as 1 on success, so the prompt is not shown
 * again.
 */
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.boxitsoft.UserEmailFetcher;
import com.cytelor.marmalade.LoaderActivity;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.apache.http.util.ByteArrayBuffer;

/**
 * Acts as its own click listener for the OK and Yes/No dialogs, so a single instance's fields
 * describe only the most recent dialog.
 */
class AuxModule implements DialogInterface.OnClickListener {
	
	/**
	 * Chooses the buttons: Ok adds one positive "OK" button, and YesNo adds a positive "Yes" and a
	 * negative "No".
	 */
	enum EnumMsgType
	{
		Ok,
		YesNo
	}
	EnumMsgType _msgType = EnumMsgType.Ok;
	/**
	 * Opened with ACTION_VIEW when the positive button is pressed; null means the dialog redirects
	 * nowhere.
	 */
	String _redirectUrl = null;
	String _message = null;
	String _title = null;
	String _userEmail = null;
	
	boolean _hasAsweredDialog = false;
	/**
	 * Keeps its previous value until a button is pressed; OK is a positive button, so pressing it
	 * also stores 1.
	 */
	int _lastButtonDialogPressed = 0; // 0 for no, 1 for yes
	
	/**
	 * Writes to the activity's private preferences; commit() writes synchronously, so a following
	 * AuxModule_GetInt sees the value.
	 */
	public void AuxModule_SetInt(String key, int value)
	{
		SharedPreferences.Editor editor = LoaderActivity.m_Activity.getPreferences(LoaderActivity.m_Activity.MODE_PRIVATE).edit();
		editor.putInt(key, value);
		editor.commit();
	}
	
	/**
	 * Returns defValue when the key has never been stored; AuxModule_AskToSubscribe reads
	 * HAS_SUBSCRIBED this way with a default of 0.
	 */
	public int AuxModule_GetInt(String key, int defValue)
	{
		return LoaderActivity.m_Activity.getPreferences(LoaderActivity.m_Activity.MODE_PRIVATE).getInt(key,defValue);
	}
	
	public void AuxModule_ShowMsgYesNoRedirectOnYes(String title, String message, String redirectUrl)
	{		
		_msgType = EnumMsgType.YesNo;
		this._redirectUrl = redirectUrl;
		_message = message;
		_title = title;
		// The fields above must be set before this call, because the runnable reads them only when
		// it runs on the UI thread.
		LoaderActivity.m_Activity.runOnUiThread(m_ShowMessage);
		
		_hasAsweredDialog = false;
	}
	
	public void AuxModule_ShowMsgOk(String title, String message)
	{
		_msgType = EnumMsgType.Ok;
		_redirectUrl = null;
		_message = message;
		_title = title;
		LoaderActivity.m_Activity.runOnUiThread(m_ShowMessage);
		
		_hasAsweredDialog = false;
	}
	public void AuxModule_ShowMsgOkRedirectOnOk(String title, String message, String redirectUrl)
	{
		_msgType = EnumMsgType.Ok;
		_redirectUrl = redirectUrl;
		_message = message;
		_title = title;
		LoaderActivity.m_Activity.runOnUiThread(m_ShowMessage);
		
		_hasAsweredDialog = true;
	}
	
	/**
	 * One shared runnable for all dialog types; it captures no arguments and relies entirely on
	 * the current field values.
	 */
	private final Runnable m_ShowMessage = new Runnable() {
		public void run() {
			showMessageReal();
		}
	};
	
	private void showMessageReal() {		
	    AlertDialog.Builder builder = new AlertDialog.Builder(LoaderActivity.m_Activity);
	    builder.setTitle(_title);
	    builder.setMessage(_message);
	    
	    if (_msgType == EnumMsgType.Ok)
	    	builder.setPositiveButton("OK", this);
	    if (_msgType == EnumMsgType.YesNo)
	    {
		    builder.setPositiveButton("Yes", this);
		    builder.setNegativeButton("No", this);
	    }
	    
	    AlertDialog dialog = builder.create();
	    dialog.show();
	}

	/**
	 * Records the answer, then opens the redirect only for a positive press. For example,
	 * AuxModule_ShowMsgOk clears _redirectUrl, so its OK only sets the answer to 1 and dismisses.
	 */
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE)
			_lastButtonDialogPressed = 1;
		if (which == DialogInterface.BUTTON_NEGATIVE)
			_lastButtonDialogPressed = 0;
		_hasAsweredDialog = true;
		if (which == DialogInterface.BUTTON_POSITIVE && _redirectUrl != null)
		{
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(_redirectUrl));
			LoaderActivity.m_Activity.startActivity(i);
		}
		dialog.dismiss();
	}
	
	/**
	 * URL for the next load, written on the calling thread and read by _showWebView on the UI
	 * thread.
	 */
	String _ulrMoreGames = null;
	WebView _webview = null;
	public void AuxModule_ShowWebView(String url) {
		_ulrMoreGames = url;
		LoaderActivity.m_Activity.runOnUiThread(_showWebView);
	}

	/**
	 * Creates the WebView once and adds it to the activity's frame layout; later calls reuse it,
	 * make it visible again and load the new URL.
	 */
	final Runnable _showWebView = new Runnable() {
		public void run() {
			if (_webview == null)
			{
				_webview = new WebView(LoaderActivity.m_Activity);
				LoaderActivity.m_Activity.m_FrameLayout.addView(_webview);
			}
			_webview.setVisibility(View.VISIBLE);
			_webview.loadUrl(_ulrMoreGames);
		}
	};
	
	/**
	 * GONE hides the view without removing it, so the next show reuses it; the null check covers a
	 * hide before any show.
	 */
	public void AuxModule_HideWebView()
	{
		LoaderActivity.m_Activity.runOnUiThread(new Runnable() {
			public void run() {
				if (_webview != null)
					_webview.setVisibility(View.GONE);
			}
		});
	}
	
	public boolean AuxModule_HasAnsweredDialog() {
		return _hasAsweredDialog;
	}

	public int AuxModule_GetLastReponse() {
		return _lastButtonDialogPressed; 
	}
	
	public int AuxModule_ObtainUserEmail() {
		_userEmail = UserEmailFetcher.getEmail(LoaderActivity.m_Activity);
		if(_userEmail == null)
			return 0;
		return _userEmail.length();
	}
	
	/**
	 * Returns the UTF-16 code of the character as an int, or 0 when nothing is cached; an index
	 * outside the string throws.
	 */
	public int AuxModule_GetUserEmailCharAt(int i) {
		if(_userEmail != null)
			return _userEmail.charAt(i);
		else
			return 0;
	}
	
	/**
	 * Uses notification id 1 each time, so a new notification replaces the previous one; tapping
	 * it opens url through a PendingIntent.
	 */
	public void AuxModule_SendNotification(String title, String message, String url) {
		NotificationManager nm;
		nm = (NotificationManager) LoaderActivity.m_Activity.getSystemService(Context.NOTIFICATION_SERVICE); 
		int idResAux = LoaderActivity.m_Activity.getResources().getIdentifier("icon", "drawable", LoaderActivity.m_Activity.getPackageName());					
		CharSequence tickerText = "Hello";
		long when = System.currentTimeMillis();
		Notification notification = new Notification(idResAux, tickerText, when);
		
		Context context = LoaderActivity.m_Activity.getApplicationContext();
		
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		notification.setLatestEventInfo(context, title, message, PendingIntent.getActivity(LoaderActivity.m_Activity, 0, i, 0));				
		nm.notify(1, notification);
	}
	
	public boolean AuxModule_IsNetworkAvailable() {

		ConnectivityManager connectivityManager = (ConnectivityManager) LoaderActivity.m_Activity.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        // A null active network means no connection; a network that is still connecting also
        // counts as available.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();

	}
	
	/**
	 * Does nothing when HAS_SUBSCRIBED is already non-zero or when there is no network.
	 */
	public void AuxModule_AskToSubscribe(final String Title, final String Message)
	{	
		if (AuxModule_GetInt("HAS_SUBSCRIBED", 0) == 0)
		{
			if (AuxModule_IsNetworkAvailable())
			{
				LoaderActivity.m_Activity.runOnUiThread(new Runnable() {
					public void run() {
						AlertDialog.Builder builder = new AlertDialog.Builder(LoaderActivity.m_Activity);
						 
					    builder.setTitle(Title);
					    builder.setMessage(Message);
					   
					    builder.setPositiveButton("Yes", new SubscribeListener());
					    
					    builder.setNegativeButton("No", new SubscribeListener());
					    
					    AlertDialog dialog = builder.create();
					    dialog.show();
					}
				});
			}
		}
	}
	
	/**
	 * On Yes, sends the URL-encoded email and marks the user as subscribed only if the server's
	 * whole reply is EMAIL_SAVED. A missing email, a No press or any exception leaves the flag
	 * unchanged.
	 */
	class SubscribeListener implements DialogInterface.OnClickListener 
	{
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (which == DialogInterface.BUTTON_POSITIVE)
			{
				String dataToSend = UserEmailFetcher.getEmail(LoaderActivity.m_Activity);
				if (dataToSend != null)
				 {
					 try {
						 // The server's address is the subscription_url setting; the email goes after it.
						 int idUrl = LoaderActivity.m_Activity.getResources().getIdentifier("subscription_url", "string", LoaderActivity.m_Activity.getPackageName());
						 URL url = new URL(LoaderActivity.m_Activity.getString(idUrl) + URLEncoder.encode(dataToSend, "UTF-8"));
						 URLConnection urlConnection = url.openConnection();
					
					
						 InputStream in2send = urlConnection.getInputStream();
						 BufferedInputStream bis = new BufferedInputStream(in2send);
	
						 /* Read bytes to the Buffer until there is nothing more to read(-1). */
						 int current = 0;
						
						 ByteArrayBuffer baf = new ByteArrayBuffer(50);
	
						 while ((current = bis.read()) != -1)
						 {
						      baf.append(current);
						 }
						
						 // Decodes the reply with the platform default charset; because the match
						 // ignores case only, a reply with extra whitespace does not count.
						 String r = new String(baf.toByteArray());
						 if (r.compareToIgnoreCase("EMAIL_SAVED") == 0)
						 {
							 SharedPreferences.Editor editor = LoaderActivity.m_Activity.getPreferences(LoaderActivity.m_Activity.MODE_PRIVATE).edit();
							 editor.putInt("HAS_SUBSCRIBED", 1);
							 editor.commit();
						 }
					 }
					 catch(Exception e)
					 {
					 }
				 }
			}
			// Runs for both buttons and after any failure, so the dialog always closes.
			dialog.dismiss();
		}
	}
	
}
