package com.lorrivia.host.drm;

import android.util.Log;

class Logger {

	public final static String TAG = Logger.class.getSimpleName();

	/**
	 * Starts ON. One static switch governs every level, including errors and stack traces.
	 */
	private static DebugMode debugMode = DebugMode.ON;

	public static final void debug(String msg) {
		debug("DRM_DEBUG", msg);
	}

	public static final void debug(String tag, String msg) {
		// When OFF, nothing is written at any level.
		if (debugMode == DebugMode.ON) {
			Log.d(tag, msg);
		}
	}

	public static final void error(String msg) {
		error("DRM_DEBUG", msg);
	}

	public static final void error(String tag, String msg) {
		if (debugMode == DebugMode.ON) {
			Log.e(tag, msg);
		}
	}

	public static final void error(String tag, String msg, Throwable throwable) {
		if (debugMode == DebugMode.ON) {
			Log.e(tag, msg, throwable);
		}
	}

	public static final void error(String msg, Throwable throwable) {
		error("DRM_DEBUG", msg, throwable);
	}

	public static final void info(String msg) {
		info("DRM_DEBUG", msg);
	}

	public static final void info(String tag, String msg) {
		if (debugMode == DebugMode.ON) {
			Log.i(tag, msg);
		}
	}

	public static void printStackTrace(Exception e) {
		if (debugMode == DebugMode.ON) {
			e.printStackTrace();
		}
	}

	public static final void setDebugMode(DebugMode dm) {
		debugMode = dm;
	}

	public static final void verbose(String msg) {
		verbose("DRM_DEBUG", msg);
	}

	public static final void verbose(String tag, String msg) {
		if (debugMode == DebugMode.ON) {
			Log.v(tag, msg);
		}
	}

	public static final void warn(String msg) {
		warn("DRM_DEBUG", msg);
	}

	public static final void warn(String tag, String msg) {
		if (debugMode == DebugMode.ON) {
			Log.w(tag, msg);
		}
	}

	public enum DebugMode {

		ON, OFF
	}

}
