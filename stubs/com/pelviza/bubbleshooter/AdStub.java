package com.pelviza.bubbleshooter;

import com.badlogic.gdx.Gdx;

/**
 * Stand-in for the ad service: shows no ad, only logs each call.
 */
public class AdStub implements IActivityRequestHandler {
	@Override
	public void ShowAds(boolean show) {
		Gdx.app.log("AdStub", "ShowAds(" + show + ")");
	}

	@Override
	public void showInter() {
		Gdx.app.log("AdStub", "showInter()");
	}
}
