/*
 * Widget-bound DRM request. Once the manager delivers a verdict, a failure shows up as a
 * notification and the given widgets are then redrawn through LorriviaDrmInspector.updateWidget.
 * The context, widget manager and widget ids are held only so these callbacks can reach them
 * later. Success is only logged.
 */
package com.lorrivia.host.drm;

import android.appwidget.AppWidgetManager;
import android.content.Context;

class LorriviaDrmInspector$1 extends Lorrivia {
	private final Context context;
	private final AppWidgetManager appWidgetManager;
	private final int[] widgetIds;

	 /**
	  * name and appContext go to the Lorrivia base; the other three are kept for the failure
	  * callbacks.
	  */
	 LorriviaDrmInspector$1(String name, Context appContext, Context context,
			AppWidgetManager appWidgetManager, int[] widgetIds) {
		super(name, appContext);

		this.context = context;
		this.appWidgetManager = appWidgetManager;
		this.widgetIds = widgetIds;
	}

	@Override
	public void onInitFailed(Lorrivia.LorriviaDRMInitStatus status, ActionDialog dialog) {
		Logger
				.debug(com.lorrivia.host.drm.LorriviaDrmInspector.tag
						+ ": initLorriviaForWidget: onInitDone: "
						+ status.name());

		// The dialog must be non-null for every status, because its title and message are read
		// before the status is looked at; btnName stays null when the dialog has no positive
		// button.
		String title = dialog.getTitle();
		String msg = dialog.getMessage();
		String btnName = null;

		if ((dialog.getPosActionButton() != null)) {
			btnName = dialog.getPosActionButton().getAction();
		}
		
		// Only these three init statuses send a notification and refresh the widgets; any other
		// status is logged above and otherwise ignored.
		switch (status) {
		case REGISTRATION_FAILURE:
			Logger
					.debug(com.lorrivia.host.drm.LorriviaDrmInspector.tag
							+ ": initLorriviaForWidget: onInitDone: REGISTRATION_FAILURE");
			NotificationHelper.sendWebViewNotification(this.context, btnName,
					title, msg);

			LorriviaDrmInspector.updateWidget(this.context,
					this.appWidgetManager, this.widgetIds);
			break;

		case APP_STORE_NOT_INSTALLED_FAILURE:
			Logger
					.debug(com.lorrivia.host.drm.LorriviaDrmInspector.tag
							+ ": initLorriviaForWidget: onInitDone: APP_STORE_NOT_INSTALLED_FAILURE");
			NotificationHelper.sendWebViewNotification(this.context, btnName,
					title, msg);

			LorriviaDrmInspector.updateWidget(this.context,
					this.appWidgetManager, this.widgetIds);
			break;

		case DRM_SERVICE_NOT_AVAILABLE_FAILURE:
			Logger
					.debug(com.lorrivia.host.drm.LorriviaDrmInspector.tag
							+ ": initLorriviaForWidget: onInitDone: DRM_SERVICE_NOT_AVAILABLE_FAILURE");
			NotificationHelper.sendWebViewNotification(this.context, btnName,
					title, msg);

			LorriviaDrmInspector.updateWidget(this.context,
					this.appWidgetManager, this.widgetIds);
			break;
		}
	}

	@Override
	public void onResponseFailed(SDKResponse.LorriviaDRMResponseStatus status,
			ActionDialog dialog) {
		Logger
				.debug(com.lorrivia.host.drm.LorriviaDrmInspector.tag
						+ ": initLorriviaForWidget: onServiceFailure");
		// Five response statuses share one branch: a store notification with the fixed package id,
		// the localized LORRIVIA_TITLE and the dialog's message, followed by a widget refresh.
		// Other statuses do nothing after the log line.
		switch (status) {
		case SECURITY_THREAT:
		case SERVICE_UNKNOWN_REQUEST_ERROR:
		case SERVICE_SUBSCRIPTION_EXPIRED:
		case SERVICE_SESSION_NOT_VALID:
		case APP_NOT_VALID:
			NotificationHelper.sendStoreNotification(this.context,
					"com.lorrivia.xgen", AssetsHelper.getString(this.context,
							"LORRIVIA_TITLE"), dialog.getMessage());

			LorriviaDrmInspector.updateWidget(this.context,
					this.appWidgetManager, this.widgetIds);
			break;
		}
	}

	@Override
	public void onAppValid() {
		Logger
				.debug(com.lorrivia.host.drm.LorriviaDrmInspector.tag
						+ ": initLorriviaForWidget: onVerifyAppSuccess");
	}
}
