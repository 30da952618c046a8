package jp.co.oblato.monsterstrike_stadium.example.android.trivaldrivesample.util;

/**
 * The outcome of an in-app billing operation: the store's response code (0 is success) or one
 * of IabHelper's own negative codes, with a message.
 */
public class IabResult {
    private final int mResponse;
    private final String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        // The code is appended to the message; for example, "Unable to buy item" with 7 gives
        // "Unable to buy item (response: 7)".
        mMessage = message + " (response: " + response + ")";
    }

    public int getResponse() { return mResponse; }
    /**
     * Only 0 counts as success; every negative helper code is a failure.
     */
    public boolean isSuccess() { return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK; }
    public boolean isFailure() { return !isSuccess(); }

    @Override
    public String toString() { return "IabResult: " + mMessage; }
}
