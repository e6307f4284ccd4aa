/*
 * Game activity built on BaseGameActivity that serves the IGooglePlayServices calls (leaderboards,
 * achievements, scores, sign-in and a +1 button) and also activates Facebook app events and starts
 * ImoTracking. The static singleton and _isAppRunning expose the live instance and whether it has
 * been created and not yet destroyed. When a leaderboard or achievements screen is requested while
 * signed out, the request is kept in the _googlePlay fields and sign-in begins; onSignInSucceeded
 * opens the pending screen and clears it, and onSignInFailed drops it. Unlocks, increments and
 * scores sent while signed out are dropped. The +1 button is inflated in onCreate and
 * re-initialized on resume and on every show or hide.
 */
package com.cytelor.marmalade.bxcustom;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.bx.googleplayservices.Utils;
import com.bxgoogle.IGooglePlayServices;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.PlusOneButton;
import com.google.example.games.basegameutils.BaseGameActivity;
import com.cytelor.marmalade.LoaderActivity;
import com.imosys.imotracking.ImoTrackingSdk;

public class BxActivity extends BaseGameActivity implements IGooglePlayServices
{
	/**
	 * Assigned before super.onCreate, so it is already set while the base class creates the
	 * activity.
	 */
	public static BxActivity singleton;
	private static final String URL = "https://market.android.com/details?id=metal.terror.soldier";
	private static final int PLUS_ONE_REQUEST_CODE = 0;
	
	@Override
	protected void onResume() {
		super.onResume();
		UpdateGooglePlusOne();
		// App-event activation runs only on API 11 or higher and is paired with deactivation in
		// onPause.
		if (android.os.Build.VERSION.SDK_INT >= 11) {
		    AppEventsLogger.activateApp(this);
		}

	}
	
	protected void onPause() {
		super.onPause();
		if (android.os.Build.VERSION.SDK_INT >= 11) {
      		AppEventsLogger.deactivateApp(this);
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate, so the requested clients are set before the base class
		// initializes.
		Utils.checkAvaiability(this);
		if (Utils.canUseServices()) {
			// request that the super class initialize and manage the GoogleApiClient class
			setRequestedClients(7);
		}
		
		singleton = this;
		
		super.onCreate(savedInstanceState);
		
		// Becomes true here and false in onDestroy; isAppRunning reports it.
		_isAppRunning = true;

		SetGooglePlusOne();
				
		ImoTrackingSdk.init(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		_isAppRunning = false;
	}	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	    super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onConfigurationChanged( Configuration config) {
		super.onConfigurationChanged(config);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus) ;
	}

	@Override
	public boolean dispatchKeyEvent (KeyEvent event) {		
		return super.dispatchKeyEvent(event);
	}
	

	private static boolean _isAppRunning = false;
	public static boolean isAppRunning()
	{
		return _isAppRunning;
	}
	
	// Google Services Module
	
	public void onSignInFailed() {
		_googlePlayConnected = false;
		_googlePlayLeaderboardRequested = false;
		_googlePlayLeaderboardRequestedId = "";
		_googlePlayAchievementsRequested = false;
	}

	public void onSignInSucceeded() {
		_googlePlayConnected = true;

		// An empty id opens all leaderboards (request 33333) and a non-empty one opens that
		// leaderboard (22222). If a leaderboard and achievements are both pending, only the
		// leaderboard opens and the achievements flag stays set.
		if (_googlePlayLeaderboardRequested) {
			if ("".equals(_googlePlayLeaderboardRequestedId))
				startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(getApiClient()),33333);
			else
				startActivityForResult(Games.Leaderboards.getLeaderboardIntent(getApiClient(), _googlePlayLeaderboardRequestedId),22222);
				
			_googlePlayLeaderboardRequested = false;
			_googlePlayLeaderboardRequestedId = "";
		}else if (_googlePlayAchievementsRequested) {
			startActivityForResult(Games.Achievements.getAchievementsIntent(getApiClient()),11111);
			_googlePlayAchievementsRequested = false;
		}
	}	
	
	public boolean _googlePlayConnected = false;
	public boolean _googlePlayLeaderboardRequested = false;
	public String  _googlePlayLeaderboardRequestedId = "";
	public boolean _googlePlayAchievementsRequested = false;
	public GoogleApiClient _client = null;
	public boolean _googlePlayPlusOneVisible = false;
		
	/**
	 * Wraps the fragment_main layout in a RelativeLayout anchored bottom-left and adds it over the
	 * content, then finds the +1 button by resource name. The button starts hidden because
	 * _googlePlayPlusOneVisible starts false.
	 */
	void SetGooglePlusOne()
	{
		RelativeLayout parent = new RelativeLayout(LoaderActivity.m_Activity);		
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		View child = ((LayoutInflater)LoaderActivity.m_Activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(LoaderActivity.m_Activity.getResources().getIdentifier("fragment_main", "layout", LoaderActivity.m_Activity.getPackageName()), null);
		parent.addView(child, rlp);
		LoaderActivity.m_Activity.addContentView(parent, rlp);
		
		int idResAux = LoaderActivity.m_Activity.getResources().getIdentifier("plus_one_medium_button", "id", LoaderActivity.m_Activity.getPackageName());
		_mPlusOneMediumButton = LoaderActivity.m_Activity.findViewById(idResAux);
		_mPlusOneMediumButton.initialize(URL, PLUS_ONE_REQUEST_CODE);
		
		if (!_googlePlayPlusOneVisible)
		{
			_mPlusOneMediumButton.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Re-initializing refreshes the button; the null check covers calls before SetGooglePlusOne
	 * has assigned it.
	 */
	void UpdateGooglePlusOne()
	{		
		if (_mPlusOneMediumButton != null)
		{
			_mPlusOneMediumButton.initialize(URL, PLUS_ONE_REQUEST_CODE);
		}
	}
	
	@Override
	public void googleServicesShowLeaderboard(String leaderboardID)
	{
		// If services are unusable, the request stays stored without a sign-in, and a later
		// successful sign-in still opens it.
		if (isGoogleServicesSignedIn())
		{
			startActivityForResult(Games.Leaderboards.getLeaderboardIntent(getApiClient(), leaderboardID),22222);
		} else
		{
			_googlePlayLeaderboardRequested = true;
			_googlePlayLeaderboardRequestedId = leaderboardID;
			if (Utils.canUseServices())
				beginUserInitiatedSignIn();
		}	
	}
	
	public void googleServicesShowLeaderboards()
	{
		if (isGoogleServicesSignedIn())
		{
			startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(getApiClient()), 33333);
		} else
		{
			_googlePlayLeaderboardRequested = true;
			_googlePlayLeaderboardRequestedId = "";
			if (Utils.canUseServices())
				beginUserInitiatedSignIn();
		}
	}
	
	public void googleServicesShowAchievements()
	{
		if (isGoogleServicesSignedIn())
		{
			startActivityForResult(Games.Achievements.getAchievementsIntent(getApiClient()),11111);
		} else
		{
			_googlePlayAchievementsRequested = true;
			if (Utils.canUseServices())
				beginUserInitiatedSignIn();
		}
	}
	
	public void googleServicesUnlockAchievement(String achievementID)
	{
		if (isGoogleServicesSignedIn())
			Games.Achievements.unlock(getApiClient(), achievementID);
	}
	
	/**
	 * Adds number steps to the achievement's progress.
	 */
	public void googleServicesUnlockIncrementalAchievement(String achievementID, int number)
	{
		if (isGoogleServicesSignedIn())
			Games.Achievements.increment(getApiClient(), achievementID, number);
	}
	
	public void googleServicesShowPlusOne()
	{
		UpdateGooglePlusOne();
		_googlePlayPlusOneVisible = true;
		_mPlusOneMediumButton.setVisibility(View.VISIBLE);
	}
	
	public void googleServicesHidePlusOne()
	{
		UpdateGooglePlusOne();
		_googlePlayPlusOneVisible = false;
		_mPlusOneMediumButton.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Does nothing when services are unavailable.
	 */
	public void googleServicesSignIn()
	{	
		if (Utils.canUseServices())
			beginUserInitiatedSignIn();
	}
	
	public void googleServicesSubmitScore(String leaderboardID, long score)
	{
		if (isGoogleServicesSignedIn())
			Games.Leaderboards.submitScore(getApiClient(), leaderboardID, score);
	}
	
	/**
	 * Delegates to the base class's sign-in state, which every show, unlock and submit method
	 * checks first.
	 */
	public boolean isGoogleServicesSignedIn()
	{
		return isSignedIn();
	}
	// +1 Module
	public PlusOneButton _mPlusOneMediumButton;	
	// +1 Module finished

}
