/*
 * Robolectric tests of the Surface game. They drive it through onTouch with made-up swipes and set
 * public fields such as tx, step, anger and lives directly to force a hit or a miss. Await waits
 * on the game thread's results. ShadowGameSurface gives the game loop a canvas, so frames and
 * drawn text can be read back. After each test the loop is stopped, its thread is joined, and the
 * static mute flag is reset so it cannot carry into the next test.
 */
package com.welverex.teacher;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
	ActivityController<Surface> controller;
	Surface game;

	@Before
	public void knowTheSounds() {
		// Every sound reports a 1000 ms duration, so ShadowMediaPlayer can prepare and play any
		// data source.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	void start(Intent intent) {
		controller = Robolectric.buildActivity(Surface.class, intent).setup();
		game = controller.get();
	}

	@After
	public void stopGame() throws InterruptedException {
		AngryTeacherActivity.mute = false;
		game.isRunning = false;
		// Joining ensures no game thread from this test still draws or changes state during the
		// next one.
		game.ourSurfaceView.ourThread.join(5000);
	}

	void touch(int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Calls the game's listener directly with a single-pointer event at the given spot.
		game.onTouch(game.ourSurfaceView, MotionEvent.obtain(t, t, action, x, y, 0));
	}

	/** Holds the teacher still at teacherX and throws the plane straight up, fast. */
	void throwAt(float teacherX) {
		game.step = 0;
		game.tx = teacherX;
		touch(MotionEvent.ACTION_DOWN, 100, 400);
		// A 300-pixel upward swipe counts as a throw, unlike the 5-pixel one in the tap test.
		touch(MotionEvent.ACTION_UP, 100, 100);
	}

	/** A hit turns the teacher to the front last of all. */
	void awaitHit() throws InterruptedException {
		Await.until("the hit", () -> !game.backward);
	}

	void awaitNextPlane() throws InterruptedException {
		// state 1 with ready set marks a plane waiting to be thrown.
		Await.until("the next plane", () -> game.state == 1 && game.ready);
	}

	static boolean shows(Bitmap bitmap, String drawable) {
		// Robolectric's bitmap description names the drawable the bitmap was decoded from.
		return shadowOf(bitmap).getDescription().contains("drawable/" + drawable);
	}

	@Test
	public void aHitScoresTheAngerLevelAndAngersTheTeacherUpToFive() throws InterruptedException {
		AngryTeacherActivity menu = Robolectric.buildActivity(AngryTeacherActivity.class).setup().get();
		menu.findViewById(R.id.button1).performClick();
		start(shadowOf(menu).getNextStartedActivity());
		// As the asserts show, width / 3 gives a hit and width - 60 a miss.
		throwAt(game.width / 3);
		awaitHit();
		// A first hit at anger 1 scores 1 and raises anger to 2.
		assertEquals(1, game.score);
		assertEquals(2, game.anger);
		assertTrue(shows(game.teacher, "angryteacher2"));
		assertTrue(shows(game.thermometer, "thermometer2"));
		MediaPlayer firstGrr = game.teachergrr;
		assertTrue(firstGrr.isPlaying());
		Await.until("the bubble", () -> ShadowGameSurface.drawn(ShadowGameSurface.lastFrame).contains("drawable/angrybubble"));

		Await.until("the teacher's back", () -> game.backward && game.ready && game.state == 1);
		AngryTeacherActivity.mute = true;
		// With anger forced to 5, the hit adds 5 (1 + 5 = 6) and anger stays at 5. Muted, the new
		// growl does not play, and the earlier player has been released.
		game.anger = 5;
		throwAt(game.width / 3);
		awaitHit();
		assertEquals(6, game.score);
		assertEquals(5, game.anger);
		assertTrue(shows(game.teacher, "angryteacher5"));
		assertFalse(game.teachergrr.isPlaying());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(firstGrr).getState());
	}

	boolean cooledDown() {
		return game.anger == 1 && shows(game.teacher, "angryteacherback1") && shows(game.thermometer, "thermometer1");
	}

	@Test
	public void aMissOrAPlaneOffScreenCostsALifeAndCoolsTheTeacher() throws InterruptedException {
		start(new Intent("com.welverex.teacher.SURFACE"));
		game.anger = 3;
		game.AngerFront();
		throwAt(game.width - 60);
		// cooledDown checks for anger 1 with the back-view teacher and the level-1 thermometer.
		Await.until("the miss", () -> game.lives == 5 && cooledDown());
		assertEquals(0, game.score);

		awaitNextPlane();
		game.anger = 3;
		game.AngerFront();
		touch(MotionEvent.ACTION_DOWN, 300, 400);
		// A leftward horizontal swipe sends the plane off screen, which costs a life like a miss
		// does: 6, then 5, then 4.
		touch(MotionEvent.ACTION_UP, 0, 400);
		Await.until("the lost plane", () -> game.lives == 4 && cooledDown());
	}

	@Test
	public void theSixthLossEndsTheGameMergesTheScoreAndYesPlaysAgain() throws InterruptedException {
		start(new Intent("com.welverex.teacher.SURFACE"));
		SharedPreferences scores = game.getSharedPreferences(Surface.highscore, 0);
		// Stored scores are 30 and 10; a final score of 20 on the last life is merged between
		// them, pushing 10 to third and leaving unset slots as 0.
		scores.edit().putString("1", "30").putString("2", "10").commit();
		game.lives = 1;
		game.score = 20;
		throwAt(game.width - 60);
		Await.until("the score dialog", () -> ShadowGameSurface.drawn(ShadowGameSurface.lastFrame).contains("|your score is|20|"));
		assertEquals(3, game.state);
		assertFalse(game.ready);
		assertEquals("30", scores.getString("1", null));
		assertEquals("20", scores.getString("2", null));
		assertEquals("10", scores.getString("3", null));
		assertEquals("0", scores.getString("10", null));

		// The Yes button sits in column 4 of 14, just below row 11 of 15; No is at column 9 of the
		// same row.
		touch(MotionEvent.ACTION_DOWN, game.width / 14 * 4, game.height / 15 * 11 + 5);
		// Yes restarts with six lives and a score of 0.
		assertEquals(6, game.lives);
		assertEquals(0, game.score);
		assertTrue(game.ready);
		awaitNextPlane();
		assertFalse(game.isFinishing());
	}

	@Test
	public void noOnTheScoreDialogLeavesTheGame() {
		start(new Intent("com.welverex.teacher.SURFACE"));
		game.state = 3;
		touch(MotionEvent.ACTION_DOWN, game.width / 14 * 9, game.height / 15 * 11 + 5);
		assertFalse(game.isRunning);
		assertTrue(game.isFinishing());
	}

	@Test
	public void aSlowSwipeIsATapAndThrowsNothing() throws InterruptedException {
		start(new Intent("com.welverex.teacher.SURFACE"));
		touch(MotionEvent.ACTION_DOWN, 100, 400);
		touch(MotionEvent.ACTION_UP, 100, 395);
		assertTrue(game.ready);
		assertEquals(0f, game.speedy, 0f);
		// The pause gives the game loop time to act on a throw, had one been made.
		Thread.sleep(300);
		assertEquals(6, game.lives);
		assertEquals(1, game.state);
	}

	@Test
	public void pauseReleasesTheGameAndResumeRestartsIt() throws InterruptedException {
		start(new Intent("com.welverex.teacher.SURFACE"));
		PowerManager.WakeLock lock = game.wl;
		Thread loop = game.ourSurfaceView.ourThread;
		assertTrue(lock.isHeld());
		MediaPlayer noise = game.background;
		assertTrue(noise.isPlaying());

		controller.pause();
		// Pausing ends the loop thread, releases the wake lock and releases the background player,
		// which reaches END.
		loop.join(5000);
		assertFalse(loop.isAlive());
		assertFalse(lock.isHeld());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(noise).getState());

		// Resume starts a new thread, takes the lock again and starts a new background player.
		controller.resume();
		assertTrue(lock.isHeld());
		assertTrue(game.ourSurfaceView.ourThread.isAlive());
		assertTrue(game.background.isPlaying());
	}
}
