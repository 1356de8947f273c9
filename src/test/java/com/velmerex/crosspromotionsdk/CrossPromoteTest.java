/*
 * Robolectric tests of the app wall from end to end. Each test writes ads.json and icons into a
 * temporary folder laid out as host/CrossPromoting/path. A PromoServer used as a proxy serves them
 * and records every request. The menu activity's own preload and showAd run against it, and Await
 * pumps the main looper while worker threads fetch. CrossPromote's static state is reset before
 * and after each test with finish and a null loader, so no wall, loader or pending preload carries
 * across tests.
 */
package com.velmerex.crosspromotionsdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.view.View;

import com.welverex.teacher.AngryTeacherActivity;
import com.welverex.teacher.Await;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;

import promo.PromoServer;

@RunWith(RobolectricTestRunner.class)
public class CrossPromoteTest {
	/**
	 * Quiz has English and Spanish texts and Chess only English, which the language test relies
	 * on.
	 */
	static final String QUIZ = "{\"packageName\": \"com.example.quiz\", \"descriptions\": {"
			+ "\"en\": {\"name\": \"Quiz\", \"description\": \"Name the capitals.\"},"
			+ "\"es\": {\"name\": \"Concurso\", \"description\": \"Nombra las capitales.\"}}}";
	static final String CHESS = "{\"packageName\": \"com.example.chess\", \"descriptions\": {"
			+ "\"en\": {\"name\": \"Chess\", \"description\": \"Play a game.\"}}}";
	static final String LABELS = "\"labels\": {\"en\": {\"free\": \"FREE\", \"download\": \"Get it\"},"
			+ " \"es\": {\"free\": \"GRATIS\", \"download\": \"Descargar\"}}";

	/**
	 * Real icon bytes read from the repository when the class loads; a missing file fails the
	 * whole class with an AssertionError.
	 */
	static final byte[] ICON = read("stubs/sample/promo-one.example/CrossPromoting/icons/com.example.quiz.png");

	static byte[] read(String path) {
		try {
			return Files.readAllBytes(new File(path).toPath());
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	@Rule
	public TemporaryFolder root = new TemporaryFolder();
	PromoServer server;
	ActivityController<AngryTeacherActivity> controller;
	AngryTeacherActivity menu;

	@Before
	public void startStandIn() throws Exception {
		// finish raises the session, so a preload left over from a previous test cannot publish
		// its loader or call back into this one.
		CrossPromote.finish();
		CrossPromote.loader = null;
		server = new PromoServer(root.getRoot());
		// Requests from the code under test go through this server, which answers from the folder
		// and records each request as method, host and path.
		server.useAsProxy();
	}

	@After
	public void stopStandIn() {
		CrossPromote.finish();
		server.stop();
	}

	/** Puts a file on one promo server of the stand-in. */
	void serve(String host, String path, byte[] data) throws Exception {
		// Each host becomes a top-level folder, so one folder serves several hosts.
		File file = new File(root.getRoot(), host + "/CrossPromoting/" + path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), data);
	}

	void serveAds(String host, String... ads) throws Exception {
		// Every served list carries the same English and Spanish labels.
		serve(host, "ads.json", ("{" + LABELS + ", \"ads\": [" + String.join(",", ads) + "]}").getBytes(StandardCharsets.UTF_8));
	}

	void serveIcon(String host, String packageName) throws Exception {
		serve(host, "icons/" + packageName + ".png", ICON);
	}

	/** Opens the menu, whose onResume loads the ads and shows the app wall; returns its rows. */
	ListView openWall() throws InterruptedException {
		// setup runs create, start and resume; the list is fetched on another thread, so the wall
		// appears later and Await polls for it.
		controller = Robolectric.buildActivity(AngryTeacherActivity.class).setup();
		menu = controller.get();
		Await.until("the app wall", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lstAds);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static int iconResource(View row) {
		// Compared against R.drawable.loading to tell whether a row's icon has been replaced.
		return shadowOf(((ImageView) row.findViewById(R.id.imgIcon)).getDrawable()).getCreatedFromResId();
	}

	boolean logged(String message) {
		// The host app logs its callbacks under its package name as the tag.
		return ShadowLog.getLogsForTag("com.welverex.teacher").stream().anyMatch(log -> log.msg.equals(message));
	}

	@Test
	public void theMenuShowsARowPerAdWithItsTextsAndIcon() throws Exception {
		serveAds("promo-one.example", QUIZ, CHESS);
		serveIcon("promo-one.example", "com.example.quiz");
		serveIcon("promo-one.example", "com.example.chess");
		ListView rows = openWall();
		assertEquals(2, rows.getChildCount());
		View quiz = rows.getChildAt(0);
		assertEquals("Quiz", text(quiz, R.id.txtName));
		assertEquals("Name the capitals.", text(quiz, R.id.txtDescription));
		assertEquals("FREE", text(quiz, R.id.txtFree));
		assertEquals("Get it", text(quiz, R.id.btnDownload));
		assertEquals("Chess", text(rows.getChildAt(1), R.id.txtName));
		assertTrue(logged("Modal Showed!"));
		// Icons arrive on background threads after the rows are built, so they are polled for; the
		// saved copy is named packageName_icon.png in the files dir.
		Await.until("the icons", () -> iconResource(rows.getChildAt(0)) != R.drawable.loading && iconResource(rows.getChildAt(1)) != R.drawable.loading);
		assertArrayEquals(ICON, read(new File(menu.getFilesDir(), "com.example.quiz_icon.png").getPath()));
	}

	@Test
	public void downloadOpensTheStorePageCallsBackAndReportsTheView() throws Exception {
		serveAds("promo-one.example", QUIZ);
		ListView rows = openWall();
		rows.getChildAt(0).findViewById(R.id.btnDownload).performClick();
		Intent store = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.example.quiz", store.getDataString());
		assertTrue(logged("Download clicked!"));
		// A download click leaves the wall open.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// The hit body matches the encoding traced in sendGoogleAnalyticsView: the space becomes
		// '+' and the parentheses become %28 and %29.
		Await.until("the analytics hit", () -> server.requests.stream().anyMatch(r -> r.startsWith("POST www.google-analytics.com /collect ")
				&& r.contains("an=com.welverex.teacher") && r.contains("cd=com.example.quiz+Download+%28AppWall%29")));
	}

	@Test
	public void closeClosesTheWallAndCallsBack() throws Exception {
		serveAds("promo-one.example", QUIZ);
		openWall();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnClose).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(logged("Close clicked!"));
	}

	@Test
	public void pausingTheMenuClosesTheWall() throws Exception {
		serveAds("promo-one.example", QUIZ);
		openWall();
		controller.pause();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void theSecondServerAnswersWhenTheFirstFails() throws Exception {
		// Nothing is served for the first host, so its request fails and load moves on; the icon
		// must then come from the second host, because the Loader records the server that
		// answered.
		serveAds("promo-two.example", CHESS);
		serveIcon("promo-two.example", "com.example.chess");
		ListView rows = openWall();
		assertEquals("Chess", text(rows.getChildAt(0), R.id.txtName));
		assertEquals("GET promo-one.example /CrossPromoting/ads.json", server.requests.get(0));
		Await.until("the icon", () -> iconResource(rows.getChildAt(0)) != R.drawable.loading);
		assertTrue(server.requests.contains("GET promo-two.example /CrossPromoting/icons/com.example.chess.png"));
	}

	@Test
	public void nothingIsCalledWhenNoServerAnswersOrAfterFinish() throws Exception {
		// The menu's own preload runs first against an empty folder, so both of its servers are
		// asked and both fail.
		controller = Robolectric.buildActivity(AngryTeacherActivity.class).setup();
		Await.until("both servers asked", () -> server.requests.size() == 2);
		serveAds("promo-one.example", QUIZ);
		AtomicBoolean loaded = new AtomicBoolean();
		// A second preload targets a server that now has a list, and finish is called at once, so
		// its session no longer matches.
		CrossPromote.preLoadAds(controller.get(), new String[] {"http://promo-one.example/CrossPromoting"}, true, () -> loaded.set(true));
		CrossPromote.finish();
		// The third request shows the list was fetched; the sleep and idle give the worker time to
		// parse and post anything it would.
		Await.until("the ad list sent", () -> server.requests.size() == 3);
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(loaded.get());
		// Neither the failed preload nor the finished one leads to the not-loaded message or to
		// any dialog.
		assertFalse(logged("Ad not loaded or no more ads available for today!"));
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void theWallShowsOnceADay() throws Exception {
		serveAds("promo-one.example", QUIZ);
		openWall();
		// Dismissing directly leaves shownOn set to today, so the second menu's showAd returns
		// false and the menu logs its not-loaded message.
		ShadowDialog.getLatestDialog().dismiss();
		Robolectric.buildActivity(AngryTeacherActivity.class).setup();
		Await.until("the second menu's ads", () -> logged("Ad not loaded or no more ads available for today!"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	@Config(qualifiers = "es")
	public void rowsTakeTheDevicesLanguageElseEnglishAndAnAdWithNeitherIsLeftOut() throws Exception {
		String german = "{\"packageName\": \"com.example.de\", \"descriptions\": {\"de\": {\"name\": \"Schach\", \"description\": \"Spiel.\"}}}";
		serveAds("promo-one.example", german, QUIZ, CHESS);
		ListView rows = openWall();
		assertEquals(2, rows.getChildCount());
		assertEquals("Concurso", text(rows.getChildAt(0), R.id.txtName));
		assertEquals("GRATIS", text(rows.getChildAt(0), R.id.txtFree));
		assertEquals("Chess", text(rows.getChildAt(1), R.id.txtName));
	}

	@Test
	public void aFailedIconDownloadLeavesNoFileAndKeepsTheLoadingImage() throws Exception {
		serveAds("promo-one.example", QUIZ);
		ListView rows = openWall();
		// No icon is served, so the request gets an error status and downloadFile stops before
		// writing; the sleep and idle let any late result reach the row.
		Await.until("the icon request", () -> server.requests.contains("GET promo-one.example /CrossPromoting/icons/com.example.quiz.png"));
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(new File(menu.getFilesDir(), "com.example.quiz_icon.png").exists());
		assertEquals(R.drawable.loading, iconResource(rows.getChildAt(0)));
	}
}
