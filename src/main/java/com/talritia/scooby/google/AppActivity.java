/*
 * Main activity. On creation it stores itself in a static field for the static helpers, keeps the
 * screen on, starts LocalService and subscribes the device to Parse push channels. The static
 * methods forward to that stored instance or to inherited helpers, so they need onCreate to have
 * run first.
 */
package com.talritia.scooby.google;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;

import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParsePush;
import com.parse.SaveCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class AppActivity extends FullActivity {
	static AppActivity main;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Opens a store listing through a market URI; any failure, such as no activity handling the
	 * link, is silently ignored.
	 */
	public static void gotoNewGame() {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=com.talritia.masters.google"));
			main.startActivity(intent);
		} catch (Throwable throwable) {
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		main = this;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		startService(new Intent(this, LocalService.class));

		ParsePush.subscribeInBackground("global", new SaveCallback() {
			@Override
			public void done(ParseException e) {

			}
		});

		// The channel suffix comes from a string resource, so each localized build subscribes to
		// its own language channel.
		final String lang = getResources().getString(R.string.lang);
		ParsePush.subscribeInBackground("global_" + lang, new SaveCallback() {
			@Override
			public void done(ParseException e) {
				if (e == null) {
					final ParseInstallation parseInstall = ParseInstallation.getCurrentInstallation();
					JSONArray jSubs = parseInstall.getJSONArray("channels");
					int posFound = -1;
					// Only for Russian, an existing global_en entry is removed. For channels
					// [global, global_en, global_ru], index 1 is found and removed, leaving
					// [global, global_ru]. The list is saved back with saveEventually either way.
					if (lang.equals("ru") ) {
						for (int i=0;i<jSubs.length();i++) {
							try {
								if (jSubs.getString(i).equals("global_en")) {
									posFound = i;
									break;
								}
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
						}
					}
					if (posFound >= 0) {
						jSubs.remove(posFound);
					}
					parseInstall.put("channels", jSubs);
					parseInstall.saveEventually();

				}

			}
		});
	}

	static public void checkRate() {
		main.CheckRate();
	}

	static public void sendFlurry(String key, String world, String level, String star) {
		Map<String, String> articleParams = new HashMap();

		if (!level.equals("-1"))
			articleParams.put("Score", level);
		if (!star.equals("-1"))
			articleParams.put("Star", star);

		articleParams.put("World", world);
	}

	static public void inapp() {
		SendToMarket(main);
	}

	static public void showMoreApps() {
		showMoreAppsChart();
	}
	static public void invite() {
		ShareGeneric();
	}

	@Override
	public boolean useSdkBox() {
		return false;
	}
}
