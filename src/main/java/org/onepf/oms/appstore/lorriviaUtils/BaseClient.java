package org.onepf.oms.appstore.lorriviaUtils;

/**
 * Holds the request to send and the connection and socket timeouts, in milliseconds, used to send it.
 */
public class BaseClient {
    protected HttpRequest httpRequest;
    protected int connectionTimeout;
    protected int soTimeout;

    /**
     * Leaves the request null and both timeouts zero until a subclass assigns them.
     */
    protected BaseClient() {
    }

    protected BaseClient(final HttpRequest httpRequest, final int connectionTimeout, final int soTimeout) {
        this.httpRequest = httpRequest;
        this.connectionTimeout = connectionTimeout;
        this.soTimeout = soTimeout;
    }

    public HttpRequest getHttpRequest() {
        return httpRequest;
    }
}
