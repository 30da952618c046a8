/*
 * Starts DRM checks for an activity, a service or context, or a set of widgets. Each isValid
 * method wraps its caller in the matching Lorrivia subclass and registers it with the singleton
 * LorriviaDrmManager, which runs checks one at a time and calls back later. The static helpers
 * below are what those callbacks use to react: an exit dialog for activities, a widget refresh, or
 * stopping a service. Results arrive only through the callbacks, never as return values.
 */
package com.lorrivia.host.drm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Service;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.service.wallpaper.WallpaperService;

class LorriviaDrmInspector {

	/**
	 * Prefix for log lines here and in the three request classes.
	 */
	public static String tag = LorriviaDrmInspector.class.getSimpleName();
	
	private static void requestActivityCheck(final Activity activity) {
		// The caller's class name becomes the request name, and the application context is passed
		// along with the activity itself.
		Lorrivia lorriviaDrmObserver = new LorriviaDrmInspector$2(
				activity.getClass().getName(), activity.getApplicationContext(), activity);
		LorriviaDrmManager.getInstance().registerRequest(lorriviaDrmObserver);
	}

	private static void requestServiceCheck(final Context context) {
		Lorrivia lorriviaDrmObserver = new LorriviaDrmInspector$3(
				context.getClass().getName(), context.getApplicationContext(), context);
		LorriviaDrmManager.getInstance().registerRequest(lorriviaDrmObserver);
	}

	@SuppressLint("NewApi")
	private static void clearWallpaper(Context context) {
		Logger.debug(tag + ": clearWallpaper: ");

		// A failure while clearing is logged and swallowed, so stopWallpaperService still goes on
		// to stop the service.
		try {
			WallpaperManager.getInstance(context).clear();
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}

	}

	private static void requestWidgetCheck(final Context context,
			final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
		Lorrivia lorriviaDrmObserver = new LorriviaDrmInspector$1(
				context.getClass().getName(), context.getApplicationContext(),
				context, appWidgetManager, appWidgetIds);
		LorriviaDrmManager.getInstance().registerRequest(lorriviaDrmObserver);
	}

	public static void isValidActivity(Activity activity) {
		Logger.debug(tag + ": isValidActivity");
		requestActivityCheck(activity);
	}

	public static void isValidActivityWithExitOnly(Activity activity) {
		isValidActivity(activity);
	}

	public static void isValidService(Context context) {

		Logger.debug(tag + ": isValidService");
		requestServiceCheck(context);
	}
	public static void isValidContext(Context context) {

		Logger.debug(tag + ": isValidContext");
		// Any Context takes the service path; killService later does nothing for contexts that are
		// not Services.
		isValidService(context);
	}

	public static void isValidWallpaperService(WallpaperService wallpaperService) {
		Logger.debug(tag + ": isValidWallpaperService");
		requestServiceCheck(wallpaperService);
	}

	public static void isValidWidgetUpdate(Context context,
			AppWidgetManager appWidgetManager, int widgetId) {
		// A single id is wrapped in a one-element array so both overloads share the array path.
		isValidWidgetUpdate(context, appWidgetManager, new int[] { widgetId });
	}

	public static void isValidWidgetUpdate(Context context,
			AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		Logger.debug(tag + ": isValidWidgetUpdate");
		requestWidgetCheck(context, appWidgetManager, appWidgetIds);
	}

	/**
	 * Inspector related helpers
	 * 
	 **/
	static void showExitDialog(Activity activity, ActionDialog dialog) {

		UiHelper.showDialogAndExit(
				activity,
				AssetsHelper.getString(activity, "LORRIVIA_TITLE"),
				AssetsHelper.getString(activity, "LORRIVIA_READ_ERROR"),
				AssetsHelper.getString(activity,
						"LORRIVIA_DIALOG_BUTTON_POSITIVE"), dialog);
	}

	static void updateWidget(Context context,
			AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		WidgetHelper.updateWidget(context, appWidgetManager, appWidgetIds);
	}

	// Stops the given service; wallpaper services also clear the wallpaper
	@SuppressWarnings("deprecation")
	static void killService(Context context) {
		Logger.debug(tag + ": killTheService");
		try {
			// WallpaperService extends Service, so it must be tested first; otherwise wallpaper
			// services would fall into the plain Service branch and keep their wallpaper.
			if (context instanceof WallpaperService) {
				
					stopWallpaperService((WallpaperService) context);
				
			} else if (context instanceof Service) {
				((Service) context).stopSelf();

				// After stopping, widgets are processed from the context; an exception anywhere in
				// this method is caught and dropped.
				WidgetHelper.processWidgetFromAppContext(context);
			} 

		} catch (Exception e) {

		}

	}

	private static void stopWallpaperService(final WallpaperService ws) {
			clearWallpaper(ws);
			ws.stopSelf();
			ws.onDestroy();
	}

}
