/*
 * Fetches a JSON ad list from the first of several promo servers that answers and keeps it in a
 * shared Loader. It shows that list as a full-screen dialog at most once per calendar day.
 * preLoadAds parses on a background thread and publishes the new Loader to the static loader field
 * only if no later preload or finish has raised the session counter. showAd reads that field to
 * build the wall with AdsAdapter. The single static wall dialog is closed by its close button, by
 * finish, or by a download with closeWall set. Icon downloads and analytics hits go over HTTP, and
 * icon fetches reuse the server the list came from.
 */
package com.velmerex.crosspromotionsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.velmerex.crosspromotionsdk.CrossPromote.Loader.AdContainer;
import com.velmerex.crosspromotionsdk.CrossPromote.Loader.PreLoadAdsEventsCallback;
import com.velmerex.crosspromotionsdk.CrossPromote.Loader.ShowAdEventsCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.UUID;

/**
 * Loads the ad list from the promo servers and shows it as an app wall over the host activity.
 * The ad list is the file ADS_FILE on a server, in the JSON form the README gives.
 */
public class CrossPromote {
	/**
	 * Passed as downloadFile's type to fetch ad icons, so an icon URL has the form
	 * server/icons/remoteName.
	 */
	public static final String REMOTE_FILE_TYPE_ICON = "icons";
	static final String ADS_FILE = "ads.json";
	static final String ANALYTICS_URL = "http://www.google-analytics.com/collect";
	private static final String LOG_TAG = "CrossPromote";
	/**
	 * Random once per process, so every analytics hit from one run carries the same client id and
	 * a new run gets a new one.
	 */
	private static final String CLIENT_ID = UUID.randomUUID().toString();

	/**
	 * Null until the first preload succeeds; each later successful preload replaces it with a
	 * whole new Loader rather than refilling the old one.
	 */
	public static Loader loader;
	/**
	 * The open wall, or null once closeWall has run.
	 */
	private static Dialog wall;
	// Raised by every preload and every finish; a preload calls back only while it is still the latest.
	private static volatile int session;

	/**
	 * The Loader holds the application context, so the worker thread keeps no activity alive. The
	 * callback runs on the worker thread, not the UI thread, and only on success; when no server
	 * answers, nothing is called.
	 */
	public static void preLoadAds(Activity activity, final String[] servers, final boolean debug, final PreLoadAdsEventsCallback callback) {
		final Loader newLoader = new Loader(activity.getApplicationContext(), debug);
		final int started = ++session;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The session check comes after the network work. Example: preload A takes session
				// 1 and finish raises it to 2; when A's load returns, 1 != 2, so loader is left
				// alone and adsLoaded is skipped. Likewise, a later preload B with session 2 may
				// publish first, and A then loses the check.
				if (newLoader.load(servers) && started == session) {
					loader = newLoader;
					callback.adsLoaded();
				}
			}
		}).start();
	}

	/**
	 * Shows the app wall, at most once a day. Returns false and shows nothing when no ads are
	 * loaded or the wall was already shown today.
	 */
	public static boolean showAd(Activity activity, final ShowAdEventsCallback callback) {
		// orderedAds can be empty even after a successful load, when every ad lacked text in both
		// the device's language and English.
		if (loader == null || loader.orderedAds.isEmpty())
			return false;
		SharedPreferences prefs = activity.getSharedPreferences(LOG_TAG, Context.MODE_PRIVATE);
		// The day key follows the device's current time zone, and the fixed US locale keeps the
		// digits ASCII; the stored value is compared as a plain string.
		String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
		if (today.equals(prefs.getString("shownOn", null)))
			return false;
		// commit writes synchronously, so a second showAd on the same day sees the value at once.
		prefs.edit().putString("shownOn", today).commit();

		// Layout and view ids are looked up by name in the host app's package, so the host must
		// ship an appwall layout with lstAds and btnClose views; getIdentifier returns 0 for a
		// missing name.
		Resources res = activity.getResources();
		String pkg = activity.getPackageName();
		wall = new Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
		wall.setContentView(res.getIdentifier("appwall", "layout", pkg));
		ListView lstAds = (ListView) wall.findViewById(res.getIdentifier("lstAds", "id", pkg));
		// The adapter gets the Loader current at this moment; a later preload that replaces loader
		// does not change what this wall shows.
		lstAds.setAdapter(new AdsAdapter(activity, callback, loader));
		wall.findViewById(res.getIdentifier("btnClose", "id", pkg)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The wall is closed before the callback runs, so the callback already sees it
				// gone.
				closeWall();
				if (callback != null){
					callback.closeClicked();
				}
			}
		});
		wall.show();
		return true;
	}

	/** Closes the app wall if it is open; a preload still under way then calls nothing. */
	public static void finish() {
		// Raising session makes every preload started before this call fail its started == session
		// check.
		session++;
		closeWall();
	}

	private static void closeWall() {
		// Nulling the field makes a repeat call do nothing.
		if (wall != null) {
			wall.dismiss();
			wall = null;
		}
	}

	/** Opens the ad's store page; closeWall says whether the app wall closes too. */
	public static void callActionDownload(Activity activity, AdContainer ad, boolean closeWall) {
		// Opens the details URI for the ad's package; startActivity throws
		// ActivityNotFoundException if nothing on the device handles market: URIs.
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + ad.packageName)));
		if (closeWall)
			closeWall();
	}

	/** Sends one view hit to the analytics collector on a background thread; failures are ignored. */
	public static void sendGoogleAnalyticsView(final String appPackage, final String adPackage, final String action) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The form-encoded body carries version 1, a screenview hit, the process
					// client id, the app name, and a custom dimension holding adPackage and action
					// joined by a space. Example: com.example.quiz with Download (AppWall) becomes
					// cd=com.example.quiz+Download+%28AppWall%29.
					byte[] hit = ("v=1&t=screenview&cid=" + CLIENT_ID + "&an=" + URLEncoder.encode(appPackage, "UTF-8")
							+ "&cd=" + URLEncoder.encode(adPackage + " " + action, "UTF-8")).getBytes("UTF-8");
					HttpURLConnection connection = (HttpURLConnection) new URL(ANALYTICS_URL).openConnection();
					connection.setDoOutput(true);
					OutputStream out = connection.getOutputStream();
					out.write(hit);
					out.close();
					// Reading the response code makes the request complete before disconnecting;
					// the code itself is not checked.
					connection.getResponseCode();
					connection.disconnect();
				} catch (IOException e) {
					Log.d(LOG_TAG, "Analytics hit failed: " + e);
				}
			}
		}).start();
	}

	/**
	 * Holds one parsed ad list plus the server it came from; each preload builds a new one and
	 * fills it on the worker thread before it is published.
	 */
	public static class Loader {
		public final ArrayList<AdContainer> orderedAds = new ArrayList<AdContainer>();
		private final HashMap<String, LabelContainer> labels = new HashMap<String, LabelContainer>();
		private final Context context;
		private final boolean debug;
		/**
		 * Set only by a successful load; downloadFile builds its URLs from it.
		 */
		private String server;

		Loader(Context context, boolean debug) {
			this.context = context;
			this.debug = debug;
		}

		/** Takes the ad list from the first server that answers; false when none does. */
		boolean load(String[] servers) {
			// Servers are tried in order, each a base URL to which /ads.json is appended; an empty
			// array returns false at once.
			for (String candidate : servers) {
				try {
					// An HTTP failure, unparsable text, or a missing labels or ads key throws and
					// moves on to the next server.
					JSONObject list = new JSONObject(new String(fetch(candidate + "/" + ADS_FILE), "UTF-8"));
					JSONObject texts = list.getJSONObject("labels");
					for (Iterator<String> it = texts.keys(); it.hasNext();) {
						String language = it.next();
						JSONObject text = texts.getJSONObject(language);
						// Every language entry needs both free and download; one bad label entry
						// rejects the whole list from this server.
						labels.put(language, new LabelContainer(text.getString("free"), text.getString("download")));
					}
					JSONArray ads = list.getJSONArray("ads");
					for (int i = 0; i < ads.length(); i++) {
						// A malformed ad likewise rejects the whole list, not just that ad.
						AdContainer ad = new AdContainer(ads.getJSONObject(i));
						// An ad with no text in the device's language or English would give an empty row.
						if (getAdDescription(ad) != null)
							orderedAds.add(ad);
					}
					server = candidate;
					if (debug)
						Log.d(LOG_TAG, orderedAds.size() + " ads loaded from " + candidate);
					return true;
				} catch (IOException e) {
					if (debug)
						Log.d(LOG_TAG, "No ad list from " + candidate + ": " + e);
				} catch (JSONException e) {
					if (debug)
						Log.d(LOG_TAG, "Bad ad list from " + candidate + ": " + e);
				}
				// Clears whatever a half-parsed list added, so the next server starts from empty;
				// after the last failure both collections are empty when false is returned.
				labels.clear();
				orderedAds.clear();
			}
			return false;
		}

		private static byte[] fetch(String url) throws IOException {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			try {
				// getInputStream throws for HTTP error statuses such as 404, which load treats as
				// the server not answering.
				InputStream in = connection.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				// Copies in 4096-byte chunks until read reports no more data.
				for (int n; (n = in.read(buffer)) > 0;)
					out.write(buffer, 0, n);
				in.close();
				return out.toByteArray();
			} finally {
				connection.disconnect();
			}
		}

		/** The ad's texts in the device's language, else in English, else null. */
		public static AdDescriptionContainer getAdDescription(AdContainer ad) {
			return localized(ad.descriptions);
		}

		public LabelContainer getLabel() {
			return localized(labels);
		}

		/**
		 * Looks up the default locale's language code, e.g. es, and falls back to en; returns null
		 * when neither key exists. Example: on a Spanish device, an ad with only de text gives
		 * null.
		 */
		private static <T> T localized(HashMap<String, T> texts) {
			T text = texts.get(Locale.getDefault().getLanguage());
			return text != null ? text : texts.get("en");
		}

		/** Fetches server/type/remoteName into the files dir as localName; a failed download leaves no file. */
		public void downloadFile(String type, String remoteName, String localName) {
			File file = new File(context.getFilesDir(), localName);
			try {
				byte[] data = fetch(server + "/" + type + "/" + remoteName);
				// Writing to a .part file and renaming it means the name localName appears only
				// after the full data was fetched and written; if fetch fails, no file is created
				// at all.
				File part = new File(context.getFilesDir(), localName + ".part");
				OutputStream out = new FileOutputStream(part);
				out.write(data);
				out.close();
				part.renameTo(file);
			} catch (IOException e) {
				if (debug)
					Log.d(LOG_TAG, "Download of " + remoteName + " failed: " + e);
			}
		}

		public static class AdContainer {
			public final String packageName;
			/**
			 * Keyed by the language codes exactly as they appear in the JSON.
			 */
			final HashMap<String, AdDescriptionContainer> descriptions = new HashMap<String, AdDescriptionContainer>();

			AdContainer(JSONObject ad) throws JSONException {
				// packageName and descriptions are required, and every description entry needs
				// both name and description.
				packageName = ad.getString("packageName");
				JSONObject texts = ad.getJSONObject("descriptions");
				for (Iterator<String> it = texts.keys(); it.hasNext();) {
					String language = it.next();
					JSONObject text = texts.getJSONObject(language);
					descriptions.put(language, new AdDescriptionContainer(text.getString("name"), text.getString("description")));
				}
			}
		}

		public static class AdDescriptionContainer {
			public final String name, description;

			AdDescriptionContainer(String name, String description) {
				this.name = name;
				this.description = description;
			}
		}

		public static class LabelContainer {
			public final String free, download;

			LabelContainer(String free, String download) {
				this.free = free;
				this.download = download;
			}
		}

		public interface ShowAdEventsCallback {
			void downloadClicked();
			void closeClicked();
		}

		/**
		 * adsLoaded runs on the preload's worker thread.
		 */
		public interface PreLoadAdsEventsCallback {
			void adsLoaded();
		}
	}
}
