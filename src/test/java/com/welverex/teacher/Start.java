package com.welverex.teacher;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import promo.PromoServer;

/**
 * The start, as the app runs here: the launcher activity under Robolectric (the host), with the
 * promo stand-in serving stubs/sample for the promo servers. It prints what the menu and then the
 * ad window show. Not a test: `mvn -q test -Dtest=Start` runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		PromoServer promo = new PromoServer(new File("stubs/sample"));
		promo.useAsProxy();
		AngryTeacherActivity menu = Robolectric.buildActivity(AngryTeacherActivity.class).setup().get();
		System.out.println("Menu:");
		for (int id : new int[] {R.id.button1, R.id.button2, R.id.button3})
			System.out.println("  [" + text(menu.getWindow().getDecorView(), id) + "]");
		System.out.println("  sound icon: " + image(menu.getWindow().getDecorView(), R.id.imageView1));

		// Polls until Robolectric has recorded any dialog; the latest one is then read as the ad
		// window.
		Await.until("the ad window", () -> ShadowDialog.getLatestDialog() != null);
		View wall = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		ListView rows = (ListView) wall.findViewById(R.id.lstAds);
		Thread.sleep(500); // the rows' icon downloads
		// Runs the tasks queued on the main looper, such as row updates posted once the downloads
		// finish, so the rows read below show them.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("Ad window:");
		// Counts only the row views the list has created, not every item in its adapter.
		for (int i = 0; i < rows.getChildCount(); i++) {
			View row = rows.getChildAt(i);
			System.out.println("  (" + image(row, R.id.imgIcon) + ") " + text(row, R.id.txtName) + " - " + text(row, R.id.txtDescription)
					+ "  " + text(row, R.id.txtFree) + "  [" + text(row, R.id.btnDownload) + "]");
		}
		System.out.println("  [" + text(wall, R.id.btnClose) + "]");
		// The proxy system properties stay set after the server stops.
		promo.stop();
	}

	static String text(View parent, int id) {
		// Buttons are TextViews too, so this also reads button labels; an id missing from the
		// parent makes the call throw.
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The drawable resource an image shows, or "downloaded icon" for one from a file. */
	static String image(View parent, int id) {
		int resource = shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
		return resource == -1 ? "downloaded icon" : parent.getResources().getResourceEntryName(resource);
	}
}
