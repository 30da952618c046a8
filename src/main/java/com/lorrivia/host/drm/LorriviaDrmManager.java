/*
 * Runs DRM checks one at a time. Registered requests wait in a queue and only the head one is
 * started; its single outcome is then delivered to, stopped on and removed from every request
 * queued at that moment. The running flag, set here and cleared by LorriviaDrmManager$1, keeps a
 * second check from starting while one is in flight.
 */
package com.lorrivia.host.drm;

import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

class LorriviaDrmManager {

	public static final String tag = 	LorriviaDrmManager.class.getSimpleName();
	private static LorriviaDrmManager instance = null;
	private Queue<Lorrivia> pendingRequests = new ConcurrentLinkedQueue<Lorrivia>();
	boolean running = false;

	private LorriviaDrmManager() {
		instance = this;
	}

	final synchronized void triggerProcedure2() {
		Logger.debug(tag + ": triggerProcedure()");

		// element() reads the head without removing it, so the started request stays queued and
		// gets its own result along with the others. Example: A is registered and starts, then B
		// is registered while A runs; when A's check finishes, both A and B get the outcome and
		// the queue empties.
		if (pendingRequests.size() > 0 && !running) {
			running = true;
			Lorrivia lorriviaRequest = pendingRequests.element();
			startRequest(lorriviaRequest);
		}
	}

	void informOnInitFailure(Lorrivia.LorriviaDRMInitStatus status, ActionDialog dialog) {
		Logger.debug(tag + ": informOnInitFailer()");

		Iterator<Lorrivia> it = pendingRequests.iterator();
		while (it.hasNext()) {
			Lorrivia lorriviaRequest = it.next();
			lorriviaRequest.onInitFailed(status, dialog);
			lorriviaRequest.stop();
			it.remove();
		}

	}

	void informOnServiceFailure(SDKResponse.LorriviaDRMResponseStatus status,
			ActionDialog dialog) {

		Logger.debug(tag + ": infromOnServiceFailure()");
		Iterator<Lorrivia> it = pendingRequests.iterator();
		while (it.hasNext()) {
			Lorrivia lorriviaRequest = it.next();
			lorriviaRequest.onResponseFailed(status, dialog);
			// Only the service-failure path also sends a release request before stopping.
			lorriviaRequest.sendReleaseRequest();
			lorriviaRequest.stop();
			it.remove();
		}

	}

	final void informOnVerifyAppSuccess2() {
		Logger.debug(tag + ": informOnVerifyAppSuccess()");
		Iterator<Lorrivia> it = pendingRequests.iterator();
		while (it.hasNext()) {
			Lorrivia lorriviaRequest = it.next();
			lorriviaRequest.onAppValid();
			lorriviaRequest.stop();
			it.remove();
		}
	}

	private void startRequest(Lorrivia request) {
		request.start(new LorriviaDrmManager$1(this));
	}

	public static LorriviaDrmManager getInstance() {
		if (instance == null) {
			instance = new LorriviaDrmManager();

		}
		return instance;
	}

	public void registerRequest(Lorrivia lorriviaRequest) {
		// Duplicates are found with contains, that is, equals on the Lorrivia object.
		if (!pendingRequests.contains(lorriviaRequest)) {
			Logger.debug(tag + ": registerLorriviaRequest: lorrivia: "
					+ lorriviaRequest + ": added successfully.");
			pendingRequests.add(lorriviaRequest);
			Logger.debug(tag + ": registerLorriviaRequest: Queue Size = "
					+ pendingRequests.size());
			// A new request starts at once only if nothing is running; otherwise it waits and
			// shares the current check's result.
			triggerProcedure2();
		} else {
			Logger.error(tag + ": registerLorriviaRequest: lorrivia: "
					+ lorriviaRequest + ": will not added: already registered.");
		}
	}
}
