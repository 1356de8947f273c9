/*
 * Full-screen screen that explains the rules. It fills a title and a body TextView with a fixed
 * message in the game's font, and sizes both from the display height so the text grows with the
 * screen.
 */
package com.welverex.teacher;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

public class Instructions extends Activity{
	TextView title,body;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		String bodytext;
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.instructions);
		// The display height is read once here and drives every size below.
		Display display=getWindowManager().getDefaultDisplay();
		title=(TextView)findViewById(R.id.title);
		body=(TextView)findViewById(R.id.body);
		title.setTextColor(Color.RED);
		title.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Softplain.ttf"));
		// setHeight takes pixels: one fifth of the display height, for example 256 px on a 1280-px
		// display.
		title.setHeight(display.getHeight()/5);
		// setTextSize(float) is in scaled pixels, so a raw pixel height becomes sp: 1280/11 gives
		// 116 sp, which is larger on high-density screens.
		title.setTextSize(display.getHeight()/11);
		body.setTextColor(Color.BLACK);
		body.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Softplain.ttf"));
		// The body uses a twentieth of the height, for example 64 sp on a 1280-px display.
		body.setTextSize(display.getHeight()/20);
		bodytext="The point in this game is to get as high score as posible. In order" +
				" to do that you need to hit the professor with paper plane." +
				"You can do that by sliding your finger from paper plane to professor." +
				"The faster you slide your finger the faster will paper plane fly." +
				"Each time you hit professor he becomes more and more angry and the angrier he get the more points you get." +
				"In order to help you there's angrymeter on the left to show you how many points will you get by hitting professor." +
				"But be careful each time you miss you lose one paper plane and professor cools down, and by losing all of your 6 paper planes you lose.";
		body.setText(bodytext);
	}
}
