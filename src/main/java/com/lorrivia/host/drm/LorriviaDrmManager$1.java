/*
 * Passes one running check's outcome back to the manager: every queued request is informed, the
 * busy flag is cleared and the next request is started.
 */
package com.lorrivia.host.drm;

class LorriviaDrmManager$1 implements LorriviaDrmObserver {
	final LorriviaDrmManager manager;

	LorriviaDrmManager$1(LorriviaDrmManager manager) {
		this.manager = manager;
	}

	@Override
	public void onVerifyAppSuccess() {
		this.manager.informOnVerifyAppSuccess2();
		// Because the queue has already been drained, triggerProcedure2 can start only requests
		// registered later.
		this.manager.running = false;
		this.manager.triggerProcedure2();
	}

	@Override
	public void onInitDone(Lorrivia.LorriviaDRMInitStatus status,
			ActionDialog dialog) {
		this.manager.informOnInitFailure(status, dialog);
		this.manager.running = false;
		this.manager.triggerProcedure2();
	}

	@Override
	public void onServiceFailure(
			SDKResponse.LorriviaDRMResponseStatus status, String errorMessage,
			ActionDialog dialog) {
		this.manager.informOnServiceFailure(status, dialog);
		this.manager.running = false;
		this.manager.triggerProcedure2();
	}
}
