package com.mobileapptracker.gaidwrapper;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

/**
 * Receives the outcome of fetching the Google advertising id; the ad tracking SDK hands an
 * implementation in.
 */
public interface GAIDFetcherInterface {

	void encounteredGooglePlayServicesNotAvailableException(GooglePlayServicesNotAvailableException e);

	void encounteredGooglePlayServicesRepairableException(GooglePlayServicesRepairableException e);

	void encounteredIOException(IOException e);

	/**
	 * This is the one success callback; each encountered method reports a different way the fetch
	 * failed instead.
	 */
	void retrievedGAID(String gaid, boolean limitAdTrackingEnabled);
}
