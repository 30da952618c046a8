/*
 * Sends the HTTP request held in the inherited httpRequest through Apache HttpClient and turns the
 * reply into an HttpResponseResult holding the status code, the reason phrase and a fully read
 * body. send picks a builder by the request's method. Each builder makes the matching request
 * object for the URL, attaches a string body for POST and PUT, and passes it to execute2. execute2
 * adds the stored headers, applies the inherited connectionTimeout and soTimeout to a client
 * obtained from HttpUtils, and runs the call. toResponseEntity then reads the reply's entity into
 * bytes.
 */
package org.onepf.oms.appstore.lorriviaUtils;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class RestClient extends BaseClient {
    public static final String TAG = RestClient.class.getSimpleName();

    protected RestClient() {
        super();
    }


    protected RestClient(final HttpRequest httpRequest, final int connectionTimeout, final int soTimeout) {
        super(httpRequest, connectionTimeout, soTimeout);
    }

    /**
     * Returns null when the response has no entity. Otherwise it records the length, which
     * HttpClient reports as negative when unknown, the chunked, repeatable and streaming flags,
     * and the Content-Type header. Only then does it read the body into a byte array through
     * HttpEntityHelper.
     */
    private HttpResponseResult.ResponseEntity toResponseEntity(HttpEntity httpEntity) throws IOException {
        HttpResponseResult.ResponseEntity result;
        if (httpEntity != null) {
            HttpResponseResult.ResponseHeader contentType = null;
            long contentLength = httpEntity.getContentLength();
            boolean isChunked = httpEntity.isChunked();
            boolean isRepeatable = httpEntity.isRepeatable();
            boolean isStreaming = httpEntity.isStreaming();
            Header header = httpEntity.getContentType();

            // A reply without a Content-Type header leaves contentType null in the result.
            if (header != null) {
                contentType = new HttpResponseResult.ResponseHeader(
                    header.getName(),
                    header.getValue(),
                    header.getElements());
            }

            byte[] data = HttpEntityHelper.readEntity(httpEntity);
            result = new HttpResponseResult.ResponseEntity(contentLength, isChunked, isRepeatable, isStreaming, contentType, data);
        } else {
            result = null;
        }


        return result;
    }

    /**
     * Sends a HttpUriRequest and gets a response. Supports all HTTP methods.
     *
     * @return HttpResponseResult
     */
   
    public HttpResponseResult execute2(final HttpUriRequest request) throws IOException {
        // addHeader appends rather than replaces, so a name already set on the request ends up
        // sent twice.
        for (String key : httpRequest.getHeaders().keySet()) {
            request.addHeader(key, httpRequest.getHeaders().get(key));
        }

        // HttpConnectionParams takes both timeouts in milliseconds, and zero means no timeout.
        final BasicHttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, connectionTimeout);
        HttpConnectionParams.setSoTimeout(httpParams, soTimeout);

        final HttpClient client = HttpUtils.getNewHttpClient(httpParams);

        HttpResponse httpResponse = client.execute(request);
        // The status line is read before the entity, so the code and message are kept even when
        // the body is empty.
        int responseCode = httpResponse.getStatusLine().getStatusCode();
        String message = httpResponse.getStatusLine().getReasonPhrase();
        HttpResponseResult.ResponseEntity responseEntity = toResponseEntity(httpResponse.getEntity());
        return new HttpResponseResult(
            responseCode,
            message,
            responseEntity);
    }

    public HttpResponseResult send() throws IOException {
        HttpResponseResult httpResponseResult;
        // Any method other than these four falls back to GET. A null method throws
        // NullPointerException from the enum switch.
        switch (httpRequest.getMethod()) {
            case GET:
                httpResponseResult = sendGet();
                break;
            case PUT:
                httpResponseResult = sendPut();
                break;
            case POST:
                httpResponseResult = sendPost();
                break;
            case DELETE:
                httpResponseResult = sendDelete();
                break;
            default:
                httpResponseResult = sendGet();
        }

        return httpResponseResult;
    }


    public HttpResponseResult sendGet() throws IOException {
        final String url = getHttpRequest().getUrl();

        final HttpGet request = new HttpGet(url);
        return execute2(request);
    }

    public HttpResponseResult sendPost() throws IOException {
        final String url = httpRequest.getUrl();
        final HttpPost request = new HttpPost(url);
        if (httpRequest.getBody() != null) {
            // The body passes through the String constructor and is then re-encoded with the
            // request's encoding. That encoding is also sent as Content-Encoding, and the
            // request's content type as Content-Type.
            String encodedEntity = new String(httpRequest.getBody());
            StringEntity se = new StringEntity(encodedEntity, httpRequest.getEncoding());
            se.setContentEncoding(httpRequest.getEncoding());
            se.setContentType(httpRequest.getContentType());
            request.setEntity(se);
        }

        return execute2(request);
    }


    public HttpResponseResult sendPut() throws IOException {
        String url = getHttpRequest().getUrl();
        final HttpPut request = new HttpPut(url);

        if (httpRequest.getBody() != null) {
            // PUT builds its body exactly as sendPost does, and sends nothing when the body is
            // null.
            String encodedEntity = new String(httpRequest.getBody());
            StringEntity se = new StringEntity(encodedEntity, httpRequest.getEncoding());
            se.setContentEncoding(httpRequest.getEncoding());
            se.setContentType(httpRequest.getContentType());
            request.setEntity(se);
        }

        return execute2(request);
    }

    public HttpResponseResult sendDelete() throws IOException {
        String url = getHttpRequest().getUrl();
        // DELETE, like GET, never carries a body, even when httpRequest has one.
        final HttpDelete request = new HttpDelete(url);
        return execute2(request);
    }
}
