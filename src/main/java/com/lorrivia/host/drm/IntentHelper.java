package com.lorrivia.host.drm;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

class IntentHelper {

	public final static String TAG = IntentHelper.class.getSimpleName();

	public static Intent getActionViewIntent(Context context, String url) {
		Logger.debug(TAG + ": getActionViewIntent: " + url);
		// FLAG_ACTIVITY_NEW_TASK is required to start an activity from a non-activity context.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setData(Uri.parse(url));
		return intent;
	}

	public static Intent getActionViewIntent(String url) {
		Logger.debug(TAG + ": getActionViewIntent: " + url);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setData(Uri.parse(url));
		return intent;
	}

	public static Intent getLaunchIntentForPackage(Context context,
			String package_name) {
		Logger.debug(TAG + ": getLaunchIntentForPackage: " + package_name);
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(
				package_name);
		// null when the package is not installed; the store dialog takes a null intent
		if (intent != null)
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	public static void startActionViewIntent(Context context, String rdl) {

		Logger.debug(TAG + ": startActionViewIntent: " + rdl);
		// Failures are logged and swallowed, for example when no app handles the URL or the URL is
		// null.
		try {
			context.startActivity(getActionViewIntent(rdl));
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}
	}

}
