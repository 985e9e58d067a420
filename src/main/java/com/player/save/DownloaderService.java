/*
 * Bound service that turns copied links into download entries. A clipboard listener registered in
 * onCreate passes new clipboard text to processPassedLink, which accepts only URLs whose host
 * contains "facebook", rewrites them to https without an "m." prefix, and calls checkLink.
 * checkLink appends a videoPost to the posts list saved through downloadManager. gatherData then
 * fetches the page with Ion, using the WebView cookie for facebook.com and a desktop user agent,
 * and parseResult extracts an hd or sd source and the title and starts the download. Progress
 * reaches other components through "updateList" broadcasts and direct calls on MainActivity.main,
 * and the static service field exposes the running instance.
 */
package com.player.save;

import Adapters.downloadManager;

import Interfaces.callback;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import models.videoPost;

import utils.prefloader;

public class DownloaderService extends DownloaderBaseService {
	/**
	 * Loaded from downloadManager in onCreate. Every change is followed by saveList so the stored
	 * list matches it.
	 */
	public List<videoPost> posts = new ArrayList<>();

	private void loadClipBoardHistory() {

	}

	void registerNotificationButtonClicks() {
		// Listens for the "close" broadcast sent by the notification action; registered in
		// onCreate and unregistered in onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction("close");
		registerReceiver(notificationClickReceiver, filter);
	}

	/**
	 * Puts the service in the foreground; the notification's "close" action broadcasts "close".
	 */
	private void showSimpleNotification() {
		// API 26+ needs the "downloads" channel before a notification using it can show; creating
		// it again with the same values has no effect.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			manager.createNotificationChannel(new NotificationChannel("downloads", "Downloads", NotificationManager.IMPORTANCE_LOW));
		}
		PendingIntent close = PendingIntent.getBroadcast(this, 0, new Intent("close"), 0);
		// Uses foreground id 1. onUnbind removes the notification with stopForeground(true).
		startForeground(1, new NotificationCompat.Builder(this, "downloads")
				.setSmallIcon(android.R.drawable.stat_sys_download)
				.setContentTitle(getString(R.string.app_name))
				.setContentText("Saving facebook video")
				.addAction(android.R.drawable.ic_menu_close_clear_cancel, "close", close)
				.build());
	}


	/**
	 * Returns null with no clipboard service or no primary clip, "" when the first item has no
	 * text (such as a URI-only clip), and otherwise that item's text. Only item 0 is read.
	 */
	public String getPassedData() {

		ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		if (clipboard == null)
			return null;
		if (clipboard.getPrimaryClip() == null)
			return null;
		ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
		if (item.getText() != null)
			return item.getText().toString();
		return "";
	}


	/**
	 * Set in onCreate and cleared in onDestroy, giving other classes the live instance.
	 */
	static public DownloaderService service = null;


	private void checkClipBoard() {

		// Returns at once when pref "switch" loads as 0. Until permission is recorded, a call only
		// rechecks it and returns, so the clipboard is read on a later call.
		if (prefloader.LoadPref("switch", this) == 0)
			return;
		if (!storagePermissionAllowed) {
			storagePermissionAllowed = MainActivity.checkPermissionForReadExternalStorage();
			return;
		}

		getPassedData();
	}

	public boolean processPassedLink(String passedUrl, boolean autoDownload) {
		// The link is recorded before validation, so non-matching text is saved too. The method
		// returns true only after handing an accepted link to checkLink.
		lastClipBoardFound = passedUrl;
		prefloader.SavePref("lastClipBoardFound", passedUrl, this);
		boolean facebooklink = false;
		try {
			URL url = new URL(passedUrl);
			// A substring match, so any host containing "facebook" is accepted.
			String host = url.getHost().toLowerCase();
			if (host.contains("facebook"))
				facebooklink = true;
		} catch (Exception e) {
			Log.e("log1", "exception while getting host");
			return false;
		}

		if (!facebooklink) {
			Log.e("log1", "link is not facebook");
			return false;
		}
		Log.e("log1", "link is facebook link");


		String finalUrl = passedUrl.replace("https://m.", "").replace("http://m.", "").replace("https://", "").replace("http://", "");
		Log.e("log1", "final url  :" + finalUrl);
		if (autoDownload) {
			Intent intent = new Intent(this, MainActivity.class);
			// Starting an activity from a service context needs FLAG_ACTIVITY_NEW_TASK.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			startActivity(intent);
		}
		checkLink("https://" + finalUrl, autoDownload);
		return true;
	}


	@Override
	public void onCreate() {
		super.onCreate();
		posts = downloadManager.getVideosList();
		service = this;
		loadClipBoardHistory();

		clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		// Every clipboard change that carries text is treated as an auto-download request.
		listener = new ClipboardManager.OnPrimaryClipChangedListener() {

			@Override
			public void onPrimaryClipChanged() {


				if (clipboard.getText() != null)
					processPassedLink(clipboard.getText().toString(), true);
			}
		};


		clipboard.addPrimaryClipChangedListener(listener);
		registerNotificationButtonClicks();
		lastClipBoardFound = prefloader.LoadPrefString("lastClipBoardFound", this);
	}


	/**
	 * Each call adds a new post even for a link queued before, and saves it right away so the list
	 * can show it before data arrives. The broadcast at the end fires as soon as the request is
	 * sent, before any result.
	 */
	public void checkLink(String link, boolean autodownload) {
		Log.e("log1", "checking link " + link);
		if (autodownload)
			showSimpleNotification();

		final videoPost post = new videoPost(link, link, "", System.currentTimeMillis(), "", "");
		posts.add(post);
		downloadManager.saveList(posts);
		gatherData(post, new callback() {
			@Override
			public void onCallback(Object obj) {

				if (obj instanceof Integer) {
					Integer num = (Integer) obj;
					// -2 is parseResult's code for a page with no usable video source; the null
					// sent on a fetch failure is ignored here.
					if (num == -2) {
						if (MainActivity.main != null) {
							if (!didLogin)
								MainActivity.main.loginRequired();
						}
					}
				}
			}
		});

		sendBroadcast("updateList");

	}

	boolean binded = false;


	public class MusicBinder extends Binder {
		public DownloaderService getService() {
			return DownloaderService.this;
		}
	}

	private final IBinder binder = new MusicBinder();


	private BroadcastReceiver notificationClickReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e("MediaPlayerService", "action " + intent.getAction());
			// While MainActivity is alive "close" only shows a toast; otherwise the service stops
			// itself.
			if ("close".equals(intent.getAction())) {
				if (MainActivity.main != null) {
					Toast.makeText(App.c(), "App is still running", Toast.LENGTH_SHORT).show();
				} else
					finish();
			}
		}
	};


	@Override
	public void onDestroy() {
		super.onDestroy();
		service = null;
		unregisterReceiver(notificationClickReceiver);
		clipboard.removePrimaryClipChangedListener(listener);
		Log.e(TAG, "onDestroy");
	}

	@Override
	public IBinder onBind(Intent i) {
		Log.e(TAG, "onBind");
		binded = true;
		return binder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Log.e(TAG, "onUnbind");

		binded = false;
		stopForeground(true);
		return false;
	}


	String TAG = "downloadService";

	public void finish() {
		stopForeground();
		stopSelf();
	}

	/**
	 * Posts are matched by their date field (creation millis), not identity. Only the first match
	 * is removed, and the list is then saved.
	 */
	public void deletePost(videoPost post) {
		for (int i = 0; i < posts.size(); i++) {
			if (posts.get(i).date == post.date) {
				posts.remove(i);
				downloadManager.saveList(posts);
				return;
			}
		}
	}

	public void forcePassedLink() {
		// Manual path: reads the clipboard without auto-download and shows a toast when it holds
		// no accepted link.
		if (!processPassedLink(getPassedData(), false)) {
			Toast.makeText(this, "No facebook link found", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Returns true as soon as the request is sent; the outcome arrives later through parseResult
	 * or callback. A missing cookie is sent as an empty header. A fetch error or empty body calls
	 * callback with null.
	 */
	public boolean gatherData(final videoPost post, final callback callback) {
		Log.e("log1", "gathering data  " + post.link);

		String cookie = null;
		try {
			cookie = CookieManager.getInstance().getCookie("https://www.facebook.com");
		} catch (Exception e) {
			Log.e("tag1", "exception while getting cookie " + e.getMessage());
			e.printStackTrace();
		}
		Log.e("tag1", "starting gather data");
		Builders.Any.B request = Ion.with(this).load(post.link).addHeader("cookie", cookie == null ? "" : cookie);
		request = request.userAgent("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/76.0.3809.132 Safari/537.36");
		request.asString().setCallback(new FutureCallback<String>() {
			@Override
			public void onCompleted(Exception e, String result) {
				Log.e("tag1", "gather data copleted from ion");
				if (e == null && result != null && result.length() > 0) {
					Log.e("log1", "parsing data  " + result);
					parseResult(result, post, callback);
				} else {
					if (callback != null)
						callback.onCallback(null);
					Log.e("log1", "could not get data for " + post.link + " /// " + result);

				}

			}
		});
		return true;

	}

	public static boolean validateCookie(String cookie) {
		// True only for a non-empty cookie containing "c_user"; for example "c_user=1; xs=2" is
		// true and "xs=2" is false.
		if (TextUtils.isEmpty(cookie)) return false;
		if (cookie.contains("c_user")) return true;
		return false;
	}

	private void parseResult(String result, videoPost post, callback failed) {
		Log.e("tag1", "result : " + result);

		String src = null;
		// hd_src:" is tried first and is 8 characters long, so +8 lands just past its quote.
		// "sd_src:" is 7 characters, so +8 also skips its opening quote: sd_src:"abc" yields abc.
		// The source ends at the next double quote.
		if (result.indexOf("hd_src:\"") != -1) {
			src = result.substring(result.indexOf("hd_src:\"") + 8, result.length());
			src = src.substring(0, src.indexOf("\""));
			Log.e("tag1", "hd src found " + src);

		} else if (result.indexOf("sd_src:") != -1) {
			src = result.substring(result.indexOf("sd_src:") + 8, result.length());
			src = src.substring(0, src.indexOf("\""));
			Log.e("tag1", "sd src found " + src);
		} else {
			if (failed != null) failed.onCallback(-2);
			Log.e("tag1", "no src found");
			return;
		}
		// An empty source reports -2, the same as no source at all.
		if (src.length() > 0) {

			String title = "";
			// The title is cut between the first ">" after the tag and "</title>": <title
			// id="pageTitle">Clip</title> gives Clip. Without the tag the title stays "".
			if (result.indexOf("<title id=\"pageTitle\">") != -1) {
				title = result.substring(result.indexOf("<title id=\"pageTitle\">"), result.length());
				title = title.substring(title.indexOf(">") + 1, title.indexOf("</title>"));
			}
			// The post is marked gathered and persisted before its download starts.
			post.downloadLink = src;
			post.title = title;
			post.dataGathered = true;
			downloadManager.updatePost(post);
			post.startDownload();
			post.startDownload();
			sendBroadcast("updateList");
			// Switches MainActivity to the downloads view unless didLogin is set.
			if (MainActivity.main != null && !didLogin)
				MainActivity.main.showDownloads();


		} else {
			if (failed != null) failed.onCallback(-2);
		}
	}

	/**
	 * A direct video link skips gatherData: the post is marked gathered and its download starts at
	 * once.
	 */
	public void addDirectVideoLink(String link) {
		videoPost post = new videoPost(link, "", link, System.currentTimeMillis(), "", "");
		post.dataGathered = true;
		posts.add(post);

		downloadManager.saveList(posts);
		post.startDownload();
		sendBroadcast("updateList");
	}


	//////////////////// CLIPBOARD STUFF


	ClipboardManager clipboard;
	ClipboardManager.OnPrimaryClipChangedListener listener;
	public String lastClipBoardFound = "";


	/**
	 * Wraps an action name in an implicit broadcast; used for "updateList".
	 */
	public void sendBroadcast(String action) {
		Intent intent = new Intent();
		intent.setAction(action);
		sendBroadcast(intent);
	}

	/**
	 * Cached after the first positive check in checkClipBoard.
	 */
	boolean storagePermissionAllowed = false;
	/**
	 * While true, checkLink does not ask for login and parseResult does not switch to downloads.
	 */
	boolean didLogin = false;

}
