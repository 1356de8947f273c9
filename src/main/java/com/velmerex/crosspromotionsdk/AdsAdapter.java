package com.velmerex.crosspromotionsdk;

import android.app.Activity;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velmerex.crosspromotionsdk.CrossPromote.Loader;
import com.velmerex.crosspromotionsdk.CrossPromote.Loader.AdContainer;
import com.velmerex.crosspromotionsdk.CrossPromote.Loader.AdDescriptionContainer;
import com.velmerex.crosspromotionsdk.CrossPromote.Loader.LabelContainer;
import com.velmerex.crosspromotionsdk.CrossPromote.Loader.ShowAdEventsCallback;

import java.io.File;
import java.util.ArrayList;

/**
 * Rows for the app wall. Each row shows one ad's icon, localized name and description, and a
 * download button.
 */
public class AdsAdapter extends ArrayAdapter<AdContainer> {
	private final Activity context;
	private final ArrayList<AdContainer> orderedAds;
	private final ShowAdEventsCallback callback;
	private final Loader loader;

	public AdsAdapter(Activity context, ShowAdEventsCallback callback, Loader loader) {
		// Layout and view ids are looked up by name in the host app's package, so these names must
		// exist there. The adapter keeps the loader's own list, so changes to loader.orderedAds
		// change the rows.
		super(context, context.getResources().getIdentifier("single_row", "layout", context.getPackageName()), loader.orderedAds);
		this.context = context;
		this.callback = callback;
		this.loader = loader;
		orderedAds = loader.orderedAds;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		//Get the ad to render
		final AdContainer ad = orderedAds.get(position);

		//Build the row from the ad's localized description; no row is returned when either is missing
		View rowView = null;
		if (ad != null) {
			AdDescriptionContainer desc = Loader.getAdDescription(ad);
			if (desc != null){
				LayoutInflater inflater = context.getLayoutInflater();
				//Name, description and download button
				int id = context.getResources().getIdentifier("single_row", "layout", context.getPackageName());
				// A new row is inflated on every call, and the view passed in is never reused.
				rowView = inflater.inflate(id, null, true);

				//Attempt to get the icon file loaded (if present) or otherwise set a loading icon and start downloading
				id = context.getResources().getIdentifier("imgIcon", "id", context.getPackageName());
				final ImageView imgIcon = (ImageView)rowView.findViewById(id);
				imgIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);

				// This file name must match the target name given to downloadFile below, or a
				// finished download is never picked up.
				final File file = new File(context.getFilesDir(), ad.packageName + "_icon.png");
				imgIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				final int loadingID = context.getResources().getIdentifier("loading", "drawable", context.getPackageName());
				// The loading image stays visible when the icon file is missing or its download
				// fails.
				imgIcon.setImageResource(loadingID);
				if (file.exists()) {
					//Set the file to the image view
					imgIcon.setImageURI(Uri.fromFile(file));
					imgIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
				} else {
					//Place a rotating circle indicating the icon is loading
					int laID = context.getResources().getIdentifier("loading_animation", "drawable", context.getPackageName());
					Animation loading_animation = AnimationUtils.loadAnimation(context.getApplicationContext(), laID);
					imgIcon.startAnimation(loading_animation);
					//Start a thread downloading the icon to the local files directory
					new Thread(new Runnable() {
						@Override
						public void run() {
							CrossPromote.loader.downloadFile(CrossPromote.REMOTE_FILE_TYPE_ICON, ad.packageName + ".png", ad.packageName + "_icon.png");
							final File file = new File(context.getFilesDir(), ad.packageName + "_icon.png");
							// The ImageView may only be changed on the UI thread, not on the
							// download thread.
							context.runOnUiThread(new Runnable() {
								public void run() {
									//Reset the rotating circle
									imgIcon.setAnimation(null);
									//Try to load the file if the download succeeded
									if (file.exists()) {
										imgIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
										imgIcon.setImageURI(Uri.fromFile(file));
									}
								}
							});
						}
					}).start();
				}

				//Set the localized name, description and labels
				id = context.getResources().getIdentifier("txtName", "id", context.getPackageName());
				TextView txtName = (TextView) rowView.findViewById(id);
				txtName.setText(desc.name);
				id = context.getResources().getIdentifier("txtDescription", "id", context.getPackageName());
				TextView txtDescription = (TextView) rowView.findViewById(id);
				txtDescription.setText(desc.description);

				id = context.getResources().getIdentifier("txtFree", "id", context.getPackageName());
				TextView txtFree = (TextView) rowView.findViewById(id);
				final LabelContainer label = loader.getLabel();
				txtFree.setText(label.free);

				id = context.getResources().getIdentifier("btnDownload", "id", context.getPackageName());
				Button btnDownload = (Button) rowView.findViewById(id);
				btnDownload.setText(label.download);
				//Start download app when the download button is being tapped
				btnDownload.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						CrossPromote.callActionDownload(context, ad, false);
						//Raise the callback
						if (callback != null){
							callback.downloadClicked();
						}
						//Report the download click to Google Analytics
						CrossPromote.sendGoogleAnalyticsView(context.getApplicationContext().getPackageName(), ad.packageName, "Download (AppWall)");
					}
				});
			}
		}

		return rowView;
	}
}
