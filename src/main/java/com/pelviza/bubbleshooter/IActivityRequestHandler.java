package com.pelviza.bubbleshooter;

/**
 * Ad requests from the game to the platform that starts it.
 */
public interface IActivityRequestHandler {
	public void ShowAds(boolean show);
	public void showInter();
}
