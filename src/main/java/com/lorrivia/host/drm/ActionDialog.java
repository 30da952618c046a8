package com.lorrivia.host.drm;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds a dialog's title, message and up to three buttons, and converts it to and from JSON.
 * Buttons are stored as strings that hold their own JSON.
 */
class ActionDialog {

	private final String title;
	private final String message;
	private final ActionButton posActionButton;
	private final ActionButton negActionButton;
	private final ActionButton neuActionButton;

	public ActionDialog(String title, String message,
			ActionButton posActionButton, ActionButton negActionButton) {
		this(title, message, posActionButton, negActionButton, null);
	}

	public ActionDialog(String title, String message,
			ActionButton posActionButton, ActionButton negActionButton,
			ActionButton neuActionButton) {
		super();
		this.title = title;
		this.message = message;
		this.posActionButton = posActionButton;
		this.negActionButton = negActionButton;
		this.neuActionButton = neuActionButton;
	}

	/**
	 * Returns null when the input is not valid JSON, when "label" or "action" is not a string, or
	 * when both keys are missing.
	 */
	public static ActionDialog.ActionButton buildActionButton(String json) {

		ActionButton response = null;
		try {
			JSONObject obj = new JSONObject(json);

			String label = null;
			String action = null;

			if (obj.has("label")) {
				label = obj.getString("label");
			}

			if (obj.has("action")) {
				action = obj.getString("action");
			}

			// A button needs only one of label or action. The other stays null.
			if (label != null || action != null) {
				response = new ActionButton(label, action);
			}
		} catch (Exception xe) {

		}
		return response;
	}

	/**
	 * Returns null if any parse step throws. A button that fails to parse only leaves that button
	 * null.
	 */
	public static ActionDialog buildResponseDialog(String json) {

		ActionDialog response = null;
		try {
			JSONObject obj = new JSONObject(json);

			String title = null;
			String message = null;
			ActionButton posActionButton = null;
			ActionButton negActionButton = null;
			ActionButton neuActionButton = null;

			if (obj.has("title")) {
				title = obj.getString("title");
			}

			if (obj.has("message")) {
				message = obj.getString("message");
			}

			// With no "message" key, the title is shown as the message.
			if (message == null) {
				message = title;
			}

			// PosActionButton
			if (obj.has("posActionButton")) {
				// Each button value is read as a string holding nested JSON, which is the form
				// toJson writes.
				posActionButton = buildActionButton(obj
						.getString("posActionButton"));
			}
			// NegActionButton
			if (obj.has("negActionButton")) {
				negActionButton = buildActionButton(obj
						.getString("negActionButton"));
			}
			// NeuActionButton
			if (obj.has("neuActionButton")) {
				neuActionButton = buildActionButton(obj
						.getString("neuActionButton"));
			}
			// The title is passed as null, so it reaches the dialog only through the message
			// fallback.
			response = new ActionDialog(null, message, posActionButton,
					negActionButton, neuActionButton);
		} catch (Exception xe) {

		}
		return response;
	}

	private String toJson() throws JSONException {

		String json = null;
		JSONObject json_object = new JSONObject();
		if (title != null) {
			json_object.put("title", title);
		}

		if (message != null) {
			json_object.put("message", message);
		}

		if (posActionButton != null) {

			// Buttons are written as JSON text inside a string, not as nested objects, so
			// buildResponseDialog can read them back.
			json_object
					.put("posActionButton", posActionButton.toString());
		}

		if (negActionButton != null) {

			json_object
					.put("negActionButton", negActionButton.toString());
		}

		if (neuActionButton != null) {

			json_object
					.put("neuActionButton", neuActionButton.toString());
		}

		json = json_object.toString();
		return json;
	}

	public String getTitle() {
		return title;
	}

	public String getMessage() {
		return message;
	}

	public ActionButton getPosActionButton() {
		return posActionButton;
	}

	public ActionButton getNegActionButton() {
		return negActionButton;
	}

	public ActionButton getNeuActionButton() {
		return neuActionButton;
	}

	/**
	 * Falls back to Object.toString when JSON building fails, so this never returns null.
	 */
	@Override
	public String toString() {

		String json = null;

		try {
			json = toJson();
		} catch (JSONException e) {
			Logger.printStackTrace(e);
			json = super.toString();
		}

		return json;
	}

	/**
	 * Either field may be null. Null fields are left out of its JSON.
	 */
	public static class ActionButton {

		private final String label;
		private final String action;

		public ActionButton(String label, String action) {
			super();
			this.label = label;
			this.action = action;
		}

		private String toJson() throws JSONException {

			String json = null;
			JSONObject json_object = new JSONObject();
			if (label != null) {
				json_object.put("label", label);
			}

			if (action != null) {
				json_object.put("action", action);
			}

			json = json_object.toString();
			return json;
		}

		public String getLabel() {
			return label;
		}

		public String getAction() {
			return action;
		}

		@Override
		public String toString() {

			String json = null;
			try {
				json = toJson();
			} catch (JSONException e) {
				Logger.printStackTrace(e);
				json = super.toString();
			}
			return json;
		}
	};
}
