/*
 * Robolectric tests of the main menu. Each button's intent must resolve through the manifest to
 * the right activity. The mute icon flips a static flag that newly created game screens obey. The
 * instructions and high-score screens must render as expected. The high-score check writes scores
 * through Surface.UpdateScore and reads the drawn text back with ShadowGameSurface.drawn.
 */
package com.welverex.teacher;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	AngryTeacherActivity menu;

	@Before
	public void openMenu() {
		// Lets the menu's and the game's media players prepare any sound.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		menu = Robolectric.buildActivity(AngryTeacherActivity.class).setup().get();
	}

	@After
	public void unmute() {
		// mute is static, so it is reset to keep later tests unaffected.
		AngryTeacherActivity.mute = false;
	}

	/** Clicks a menu button and returns the screen its intent resolves to, started from that intent. */
	<T extends android.app.Activity> T open(int button, String action, Class<T> screen) {
		menu.findViewById(button).performClick();
		Intent intent = shadowOf(menu).getNextStartedActivity();
		assertEquals(action, intent.getAction());
		// Resolving through the package manager checks the manifest's intent filter, not just the
		// action string.
		assertEquals(screen.getName(), menu.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	@Test
	public void menuIsFullScreenAndEachButtonOpensItsScreen() {
		assertNotEquals(0, menu.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		assertEquals("Regular class", ((Button) menu.findViewById(R.id.button1)).getText().toString());
		assertEquals("Instructions", ((Button) menu.findViewById(R.id.button2)).getText().toString());
		assertEquals("Highscore", ((Button) menu.findViewById(R.id.button3)).getText().toString());
		// The game loop is told to stop at once, since only the launch is checked.
		open(R.id.button1, "com.welverex.teacher.SURFACE", Surface.class).isRunning = false;
		open(R.id.button2, "com.welverex.teacher.INSTRUCTIONS", Instructions.class);
		open(R.id.button3, "com.welverex.teacher.HIGHSCORE", Highscore.class);
	}

	@Test
	public void muteIconTogglesAndSilencesTheGame() {
		ImageView icon = (ImageView) menu.findViewById(R.id.imageView1);
		assertEquals(R.drawable.muteon, shadowOf(icon.getDrawable()).getCreatedFromResId());
		icon.performClick();
		assertTrue(AngryTeacherActivity.mute);
		assertEquals(R.drawable.muteoff, shadowOf(icon.getDrawable()).getCreatedFromResId());
		// A game created while muted starts without background sound, and one created after
		// unmuting plays it.
		assertFalse(Robolectric.buildActivity(Surface.class).create().get().background.isPlaying());
		icon.performClick();
		assertFalse(AngryTeacherActivity.mute);
		assertEquals(R.drawable.muteon, shadowOf(icon.getDrawable()).getCreatedFromResId());
		assertTrue(Robolectric.buildActivity(Surface.class).create().get().background.isPlaying());
	}

	@Test
	public void instructionsShowInTheGameFontAndScroll() {
		Instructions screen = open(R.id.button2, "com.welverex.teacher.INSTRUCTIONS", Instructions.class);
		TextView title = (TextView) screen.findViewById(R.id.title), body = (TextView) screen.findViewById(R.id.body);
		assertTrue(body.getText().toString().startsWith("The point in this game"));
		// The body sits two levels inside a ScrollView.
		assertTrue(body.getParent().getParent() instanceof ScrollView);
		for (TextView text : new TextView[] {title, body})
			assertEquals("fonts/Softplain.ttf", shadowOf(text.getTypeface()).getFontDescription().getFamilyName());
	}

	@Test
	public void highscoreShowsTheStoredTopTenOverTheClassroom() {
		Surface game = Robolectric.buildActivity(Surface.class).create().get();
		// Each UpdateScore merges one score into the sorted top ten, so 7, 42 and 3 are stored as
		// 42, 7, 3 followed by zeros.
		for (int score : new int[] {7, 42, 3}) {
			game.score = score;
			game.UpdateScore();
		}
		Highscore screen = open(R.id.button3, "com.welverex.teacher.HIGHSCORE", Highscore.class);
		assertArrayEquals(new int[] {42, 7, 3, 0, 0, 0, 0, 0, 0, 0}, Highscore.scores);
		View view = ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(view instanceof HighscoreView);
		// Drawing onto a bitmap-backed canvas records the bitmaps and texts on Robolectric's
		// canvas shadow.
		Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
		view.draw(canvas);
		String drawn = ShadowGameSurface.drawn(canvas);
		assertTrue(drawn, drawn.contains("drawable/classroom"));
		// Each rank is drawn as a label and then its score as a separate text, hence the '|'
		// between them.
		assertTrue(drawn, drawn.contains("|HIGHSCORE|1. - |42|2. - |7|3. - |3|4. - |0|"));
		assertTrue(drawn, drawn.endsWith("|10. - |0"));
	}
}
