package org.onepf.oms.appstore.lorriviaUtils;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

/**
 * Static helpers only; the private constructor keeps it from being instantiated.
 */
public final class HttpEntityHelper {
    private HttpEntityHelper() {
    }

    /**
     * Reads the whole entity and releases its stream.
     *
     * @return the body, or null if the entity has no content stream
     * @throws IOException if reading fails
     */
    public static byte[] readEntity(final HttpEntity entity) throws IOException {
        // A null entity is rejected with IllegalArgumentException rather than read as empty.
        return EntityUtils.toByteArray(entity);
    }
}
