package org.onepf.oms.appstore.lorriviaUtils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class RestClientTest {
    private HttpServer server;
    private String baseUrl;
    /**
     * These are written on the server's handler thread and read by the test thread once send
     * returns.
     */
    private volatile HttpExchange seen;
    private volatile byte[] seenBody;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; baseUrl reads it back after start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", exchange -> {
            record(exchange);
            byte[] reply = "pong".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "text/plain; charset=UTF-8");
            exchange.sendResponseHeaders(201, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.createContext("/empty", exchange -> {
            record(exchange);
            // A length of -1 sends no body at all, which the client must turn into a null entity.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.createContext("/broken", exchange -> {
            exchange.sendResponseHeaders(200, 100);
            exchange.getResponseBody().write(new byte[10]);
            exchange.getResponseBody().flush();
            exchange.close(); // breaks the connection off 90 bytes short
        });
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private void record(HttpExchange exchange) throws IOException {
        // The body is read before seen is set, so a non-null seen always comes with this request's
        // body.
        seenBody = exchange.getRequestBody().readAllBytes();
        seen = exchange;
    }

    private HttpResponseResult send(HttpRequest.Method method, String path, byte[] body) throws Exception {
        HttpRequest request = new HttpRequest(method, baseUrl + path,
            Collections.singletonMap("X-Token", "abc"), body, "UTF-8", "application/json");
        return new RestClient(request, 5000, 5000).send();
    }

    @Test
    public void eachMethodReachesServerWithItsHeadersAndBody() throws Exception {
        byte[] body = "{\"a\":1}".getBytes(StandardCharsets.UTF_8);
        for (HttpRequest.Method method : HttpRequest.Method.values()) {
            // Only POST and PUT carry a body. The others send null, must arrive empty and must
            // carry no Content-Type.
            boolean hasBody = method == HttpRequest.Method.POST || method == HttpRequest.Method.PUT;
            send(method, "/echo", hasBody ? body : null);

            assertEquals(method.name(), seen.getRequestMethod());
            assertEquals("abc", seen.getRequestHeaders().getFirst("X-Token"));
            assertArrayEquals(method.name(), hasBody ? body : new byte[0], seenBody);
            assertEquals(hasBody ? "application/json" : null, seen.getRequestHeaders().getFirst("Content-Type"));
        }
    }

    @Test
    public void resultHoldsStatusReasonContentTypeAndBody() throws Exception {
        HttpResponseResult result = send(HttpRequest.Method.GET, "/echo", null);

        assertEquals(201, result.getStatusCode());
        // The handler sends only the code; "Created" is the phrase the JDK server writes for 201.
        assertEquals("Created", result.getReasonPhrase());
        assertEquals("text/plain; charset=UTF-8", result.getEntity().getContentType().getValue());
        assertArrayEquals("pong".getBytes(StandardCharsets.UTF_8), result.getEntity().getData());
    }

    @Test
    public void responseWithoutBodyGivesNullEntity() throws Exception {
        HttpResponseResult result = send(HttpRequest.Method.DELETE, "/empty", null);

        assertEquals(204, result.getStatusCode());
        assertNull(result.getEntity());
    }

    @Test(expected = IOException.class)
    public void bodyBrokenOffThrowsIOException() throws Exception {
        send(HttpRequest.Method.GET, "/broken", null);
    }
}
