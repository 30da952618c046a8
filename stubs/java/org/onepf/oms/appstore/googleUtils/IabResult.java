/*
 * Stand-in for OpenIAB's org.onepf.oms.appstore.googleUtils.IabResult: a store response code (0 is
 * success, as in Google's billing codes) and its message.
 */
package org.onepf.oms.appstore.googleUtils;

public class IabResult {
    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() { return response; }
    public boolean isSuccess() { return response == 0; }
    public boolean isFailure() { return !isSuccess(); }

    /**
     * A null message prints as "null" here, while the library's IabResult puts the response code's
     * description in its place.
     */
    @Override
    public String toString() { return "IabResult: " + message + " (response: " + response + ")"; }
}
