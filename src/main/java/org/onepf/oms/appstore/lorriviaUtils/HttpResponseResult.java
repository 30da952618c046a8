package org.onepf.oms.appstore.lorriviaUtils;

import org.apache.http.HeaderElement;

/**
 * Status code, reason phrase and body of a response, read fully so it outlives the connection.
 */
public class HttpResponseResult {
    private final int statusCode;
    private final String reasonPhrase;
    private final ResponseEntity entity;

    /**
     * @param entity null when the response has no body
     */
    public HttpResponseResult(final int statusCode, final String reasonPhrase, final ResponseEntity entity) {
        // The entity may be null for a response without a body, so callers check it before reading
        // data.
        this.statusCode = statusCode;
        this.reasonPhrase = reasonPhrase;
        this.entity = entity;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getReasonPhrase() {
        return reasonPhrase;
    }

    public ResponseEntity getEntity() {
        return entity;
    }

    /**
     * Entity details captured together with the body bytes, so callers need no live HttpEntity or
     * open connection.
     */
    public static class ResponseEntity {
        private final long contentLength;
        /**
         * These flags describe the entity as received; data itself is a plain array and can be
         * read any number of times.
         */
        private final boolean chunked;
        private final boolean repeatable;
        private final boolean streaming;
        private final ResponseHeader contentType;
        private final byte[] data;

        /**
         * @param contentType null when the response has no Content-Type header
         */
        public ResponseEntity(final long contentLength, final boolean chunked, final boolean repeatable,
                              final boolean streaming, final ResponseHeader contentType, final byte[] data) {
            this.contentLength = contentLength;
            this.chunked = chunked;
            this.repeatable = repeatable;
            this.streaming = streaming;
            this.contentType = contentType;
            // Stored without copying, so getData hands out the very array the constructor got.
            this.data = data;
        }

        /**
         * @return the length the server announced, or a negative number if it was unknown
         */
        public long getContentLength() {
            return contentLength;
        }

        public boolean isChunked() {
            return chunked;
        }

        public boolean isRepeatable() {
            return repeatable;
        }

        public boolean isStreaming() {
            return streaming;
        }

        public ResponseHeader getContentType() {
            return contentType;
        }

        public byte[] getData() {
            return data;
        }
    }

    /**
     * One header held as name, value and parsed elements, apart from the response that carried it.
     */
    public static class ResponseHeader {
        private final String name;
        private final String value;
        private final HeaderElement[] elements;

        public ResponseHeader(final String name, final String value, final HeaderElement[] elements) {
            this.name = name;
            this.value = value;
            this.elements = elements;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }

        public HeaderElement[] getElements() {
            return elements;
        }
    }
}
