package com.lorrivia.host.drm;

class Constants {

    /**
     * Sent in every request as libraryVersionName and libraryVersionCode. Keep both in step.
     */
    public static final String LIBRARY_VERSION_NAME = "0.0.0.4";
    public static final int LIBRARY_VERSION_CODE = 4;

	// INTENT RELATED CONSTATNS
	public static final String DRM_BROADCAST_ACTION_TRIGGER_REQUEST = "com.lorrivia.xgen.drm.TRIGGER_REQUEST";

}
