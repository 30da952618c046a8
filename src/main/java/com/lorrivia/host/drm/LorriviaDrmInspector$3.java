/*
 * Service- or context-bound DRM request. Failures are reported by notification, and the stored
 * context is then shut down through LorriviaDrmInspector.killService, which acts only when that
 * context is a Service. It mirrors the widget request, except that stopping the service takes the
 * place of the widget refresh.
 */
package com.lorrivia.host.drm;

import android.content.Context;

class LorriviaDrmInspector$3 extends Lorrivia {
	private final Context context;

	LorriviaDrmInspector$3(String name, Context appContext, Context context) {
		super(name, appContext);
		this.context = context;
	}

	@Override
	public void onInitFailed(Lorrivia.LorriviaDRMInitStatus status,
			ActionDialog dialog) {
		Logger.debug(com.lorrivia.host.drm.LorriviaDrmInspector.tag
				+ ": onInitDone: " + status.name());
		// Reading title and message before the switch requires a non-null dialog for every status;
		// btnName is null if there is no positive button.
		String title = dialog.getTitle();
		String msg = dialog.getMessage();
		String btnName = null;

		if (dialog.getPosActionButton() != null) {
			btnName = dialog.getPosActionButton().getAction();
		}

		// Three init statuses notify and stop the service; for any other status nothing follows
		// the log line, so the service keeps running.
		switch (status) {
		case REGISTRATION_FAILURE:
			Logger
					.debug(com.lorrivia.host.drm.LorriviaDrmInspector.tag
							+ ": initLorriviaForContext: onInitDone: REGISTRATION_FAILURE");
			NotificationHelper.sendWebViewNotification(this.context,
					btnName, title, msg);
			LorriviaDrmInspector.killService(this.context);

			break;
		case APP_STORE_NOT_INSTALLED_FAILURE:
			Logger
					.debug(com.lorrivia.host.drm.LorriviaDrmInspector.tag
							+ ": initLorriviaForContext: onInitDone: APP_STORE_NOT_INSTALLED_FAILURE");
			NotificationHelper.sendWebViewNotification(this.context,
					btnName, title, msg);

			LorriviaDrmInspector.killService(this.context);

			break;
		case DRM_SERVICE_NOT_AVAILABLE_FAILURE:
			Logger
					.debug(com.lorrivia.host.drm.LorriviaDrmInspector.tag
							+ ": initLorriviaForContext: onInitDone: DRM_SERVICE_NOT_AVAILABLE_FAILURE");
			NotificationHelper.sendWebViewNotification(this.context,
					btnName, title, msg);
			LorriviaDrmInspector.killService(this.context);

			break;
		}
	}

	@Override
	public void onResponseFailed(SDKResponse.LorriviaDRMResponseStatus status,
			ActionDialog dialog) {
		Logger.debug(com.lorrivia.host.drm.LorriviaDrmInspector.tag
				+ ": initMyRunnable: onServiceFailure");
		// The five listed statuses send a store notification with the localized title and the
		// dialog's message, then stop the service; other statuses leave it running.
		switch (status) {
		case SECURITY_THREAT:
		case SERVICE_UNKNOWN_REQUEST_ERROR:
		case SERVICE_SUBSCRIPTION_EXPIRED:
		case SERVICE_SESSION_NOT_VALID:
		case APP_NOT_VALID:
			NotificationHelper.sendStoreNotification(this.context,
					"com.lorrivia.xgen", AssetsHelper.getString(
							this.context, "LORRIVIA_TITLE"), dialog.getMessage());
			LorriviaDrmInspector.killService(this.context);

			break;
		}
	}

	@Override
	public void onAppValid() {
		Logger
				.debug(com.lorrivia.host.drm.LorriviaDrmInspector.tag
						+ ": initLorriviaForContext: onVerifyAppSuccess");
	}
}
