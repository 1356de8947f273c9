/*
 * Reads the ten scores, stored as strings under keys 1 to 10 in the Surface.highscore preferences,
 * into the static scores array and shows them full screen.
 */
package com.welverex.teacher;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

/**
 * Loads the ten scores that Surface.UpdateScore stores and shows them in a HighscoreView.
 */
public class Highscore extends Activity {
	static int[] scores = new int[10];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		SharedPreferences scoreData = getSharedPreferences(Surface.highscore, MODE_PRIVATE);
		for (int i = 1; i <= 10; i++)
			scores[i - 1] = Integer.parseInt(scoreData.getString("" + i, "0"));
		setContentView(new HighscoreView(this));
	}
}
