package org.onepf.oms.appstore.lorriviaUtils;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

public final class HttpUtils {
    private HttpUtils() {
    }

    /**
     * @return a new client using the given params, such as connection and socket timeouts
     */
    @SuppressWarnings("deprecation")
    public static HttpClient getNewHttpClient(final HttpParams params) {
        // Each call builds a separate client with its own connection manager; nothing is shared
        // between calls.
        return new DefaultHttpClient(params);
    }
}
