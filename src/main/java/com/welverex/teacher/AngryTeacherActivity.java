/*
 * Main menu screen of the game, shown full screen with no title bar. Three buttons start other
 * screens by intent action string. An image toggles the public static mute flag, which any code in
 * the same process can read. When the screen resumes, cross-promotion ads are preloaded at most
 * once per instance of this activity and shown as a modal once they load, and each pause calls
 * CrossPromote.finish().
 */
package com.welverex.teacher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.velmerex.crosspromotionsdk.CrossPromote;
import com.velmerex.crosspromotionsdk.CrossPromote.Loader.PreLoadAdsEventsCallback;
import com.velmerex.crosspromotionsdk.CrossPromote.Loader.ShowAdEventsCallback;

public class AngryTeacherActivity extends Activity {
	
	  private final String LOG_TAG = "com.welverex.teacher";
	Button rclass,instructions,score;
	ImageView muteimage;
	boolean adshown=false;
	/**
	 * Static, so the setting outlives this activity instance but resets when the process restarts.
	 */
	public static boolean mute=false;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws, so this
		// order must stay.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.main);
		rclass=(Button)findViewById(R.id.button1);
		instructions=(Button)findViewById(R.id.button2);
		score=(Button)findViewById(R.id.button3);
		muteimage=(ImageView)findViewById(R.id.imageView1);
		rclass.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// The target is resolved through intent filters that match this action string, not
				// through a class reference.
				startActivity(new Intent("com.welverex.teacher.SURFACE"));
			}});
		score.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				startActivity(new Intent("com.welverex.teacher.HIGHSCORE"));
			}});
		instructions.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				startActivity(new Intent("com.welverex.teacher.INSTRUCTIONS"));
			}});
		muteimage.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// The icon follows the new state: muteon while sound is on (mute false), muteoff
				// once muted.
				if (mute){
					mute=false;
					muteimage.setImageResource(R.drawable.muteon);
				}else{
					mute=true;
					muteimage.setImageResource(R.drawable.muteoff);
				}
			}});
	}




	@Override
	protected void onResume() {
		final boolean debug = false;
		// adshown is an instance field, so a recreated activity (for example after rotation)
		// requests ads again.
		if (!adshown){
			CrossPromote.preLoadAds(AngryTeacherActivity.this, new String[]{
				    "http://promo-one.example/CrossPromoting",
				    "http://promo-two.example/CrossPromoting"
				}, debug, new PreLoadAdsEventsCallback() {						
					@Override
					public void adsLoaded() {
						// showAd runs through runOnUiThread, so the modal is built on the main
						// thread whichever thread delivers adsLoaded.
						AngryTeacherActivity.this.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								// showAd returns false when it has no ad to show, so nothing is
								// displayed in that case.
								if (CrossPromote.showAd(AngryTeacherActivity.this, new ShowAdEventsCallback() {
									
									@Override
									public void downloadClicked() {
										Log.d(LOG_TAG, "Download clicked!");
									}
									
									@Override
									public void closeClicked() {
										Log.d(LOG_TAG, "Close clicked!");
									}
								})) {
									Log.d(LOG_TAG, "Modal Showed!");
								} else {
									Log.d(LOG_TAG, "Ad not loaded or no more ads available for today!");
								}
							}
						});
						
					}
				});
			// Set as soon as the preload is requested, not when an ad appears, so a failed or
			// empty load is not retried on later resumes.
			adshown=true;
		}
		super.onResume();
	}




	@Override
	protected void onPause() {
	    // Called on every pause, while preloading happens at most once per instance.
	    CrossPromote.finish();
	    super.onPause();
	}
}
