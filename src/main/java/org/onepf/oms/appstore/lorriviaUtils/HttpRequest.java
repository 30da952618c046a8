package org.onepf.oms.appstore.lorriviaUtils;

import java.util.Map;

/**
 * Method, URL, headers and body of a request to be sent by a {@link RestClient}.
 */
public class HttpRequest {
    public enum Method {
        GET, PUT, POST, DELETE
    }

    private final Method method;
    private final String url;
    private final Map<String, String> headers;
    private final byte[] body;
    private final String encoding;
    private final String contentType;

    /**
     * @param headers     sent with the request; must not be null
     * @param body        sent with POST and PUT only; may be null
     * @param encoding    charset name used to encode the body
     * @param contentType content type of the body
     */
    public HttpRequest(final Method method, final String url, final Map<String, String> headers,
                       final byte[] body, final String encoding, final String contentType) {
        // Nothing is validated here, so a null method, URL or headers is accepted and stored as
        // given.
        this.method = method;
        this.url = url;
        // Headers and body are kept as passed, not copied, so a caller changing them afterwards
        // changes this request too.
        this.headers = headers;
        this.body = body;
        this.encoding = encoding;
        this.contentType = contentType;
    }

    public Method getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public byte[] getBody() {
        return body;
    }

    public String getEncoding() {
        return encoding;
    }

    public String getContentType() {
        return contentType;
    }
}
