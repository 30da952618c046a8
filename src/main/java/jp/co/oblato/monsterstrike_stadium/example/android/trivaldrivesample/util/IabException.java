package jp.co.oblato.monsterstrike_stadium.example.android.trivaldrivesample.util;

/** A failed in-app billing operation; its IabResult says why. */
public class IabException extends Exception {
    private final IabResult mResult;

    public IabException(int response, String message, Exception cause) {
        super(message, cause);
        // The result carries the same response code and message, so callers read the code from
        // getResult.
        mResult = new IabResult(response, message);
    }

    public IabResult getResult() { return mResult; }
}
