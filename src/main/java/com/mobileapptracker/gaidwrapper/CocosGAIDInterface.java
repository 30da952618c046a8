package com.mobileapptracker.gaidwrapper;

import android.util.Log;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

/**
 * Forwards a fetched advertising ID to native code. Failure callbacks only log and never reach
 * native code.
 */
public class CocosGAIDInterface implements GAIDFetcherInterface {

	@Override
	public void encounteredGooglePlayServicesNotAvailableException(
			GooglePlayServicesNotAvailableException e) {
		Log.d("matgaidcocos", "Google Play Services not available fetching GAID");
	}

	@Override
	public void encounteredGooglePlayServicesRepairableException(
			GooglePlayServicesRepairableException e) {
		Log.d("matgaidcocos", "Google Play Services repairable exception fetching GAID :" + e.toString());
	}

	@Override
	public void encounteredIOException(IOException e) {
		Log.d("matgaidcocos", "IO exception fetching GAID");
	}

	@Override
	public void retrievedGAID(String gaid, boolean limitAdTrackingEnabled) {
		// The native library must already be loaded, or this call throws UnsatisfiedLinkError.
		nativeRetrievedGAID(gaid,limitAdTrackingEnabled);
	}
	
	native void nativeRetrievedGAID(String gaid, boolean limitAdTrackingEnabled);
}
