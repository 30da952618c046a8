/*
 * Activity-bound DRM request: every init or response failure, whatever its status, ends in
 * LorriviaDrmInspector.showExitDialog for the stored activity, while success is only logged.
 */
package com.lorrivia.host.drm;

import android.app.Activity;
import android.content.Context;

class LorriviaDrmInspector$2 extends Lorrivia {
	private final Activity activity;

	LorriviaDrmInspector$2(String name, Context appContext, Activity activity) {
		super(name, appContext);
		this.activity = activity;
	}

	@Override
	public void onInitFailed(Lorrivia.LorriviaDRMInitStatus status,
			ActionDialog dialog) {
		Logger
				.debug(com.lorrivia.host.drm.LorriviaDrmInspector.tag
						+ ": initLorriviaForActivity: onInitDone: "
						+ status.name());
		// The status is logged but chooses no branch, so beyond the fixed texts only the
		// SDK-supplied dialog shapes what is shown.
		LorriviaDrmInspector.showExitDialog(this.activity, dialog);
	}

	@Override
	public void onResponseFailed(SDKResponse.LorriviaDRMResponseStatus status,
			ActionDialog dialog) {
		Logger
				.debug(com.lorrivia.host.drm.LorriviaDrmInspector.tag
						+ ": initLorriviaForActivity: onServiceFailure");
		LorriviaDrmInspector.showExitDialog(this.activity, dialog);
	}

	@Override
	public void onAppValid() {
		Logger
				.debug(com.lorrivia.host.drm.LorriviaDrmInspector.tag
						+ ": initLorriviaForActivity: onVerifyAppSuccess");
	}
}
