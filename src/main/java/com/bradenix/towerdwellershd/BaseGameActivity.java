package com.bradenix.towerdwellershd;

import android.os.Bundle;

import com.google.android.gms.games.GamesClient;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Base of the game activity: creates the Play Games client and signs in through it when the user
 * asks.
 */
public abstract class BaseGameActivity extends Cocos2dxActivity {
	private GamesClient mGamesClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mGamesClient = new GamesClient();
	}

	public GamesClient getGamesClient() {
		return mGamesClient;
	}

	public boolean isSignedIn() {
		return mGamesClient.isConnected();
	}

	public void beginUserInitiatedSignIn() {
		mGamesClient.connect();
		if (mGamesClient.isConnected()) {
			onSignInSucceeded();
		} else {
			onSignInFailed();
		}
	}

	public abstract void onSignInFailed();

	public abstract void onSignInSucceeded();
}
