/*
 * Checks VolleyApiClient's get and post against an HttpServer that is started before each test and
 * stopped after it. The server's single handler records every request's method, raw path and raw
 * query in seen. It answers /ok with status 200 and a JSON value, and any other path with status
 * 500 and an error body. Robolectric runs the main looper only when it is idled, so await keeps
 * idling it until the request completes.
 */
package com.renleren.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.ServerError;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import bolts.Task;

/** ApiClient through its Volley implementation, against a local HTTP server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LibraryTestApp.class)
public class ApiClientTest {

    public static class Answer {
        String value;
    }

    private HttpServer server;
    private String base;
    private final List<String> seen = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and base is then built from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // getRawQuery returns null when the URL has no query, so such a request is recorded as
            // "?null".
            seen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawPath() + "?" + exchange.getRequestURI().getRawQuery());
            boolean ok = exchange.getRequestURI().getPath().equals("/ok");
            byte[] body = (ok ? "{\"value\":\"fine\"}" : "{\"error\":\"no\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(ok ? 200 : 500, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Idles the main looper about every 5 ms for up to 10 seconds, then fails the test if the task
     * has still not completed.
     */
    private static <T> Task<T> await(Task<T> task) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!task.isCompleted() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue("request did not finish", task.isCompleted());
        return task;
    }

    @Test
    public void getParsesJsonAndEncodesBrackets() throws Exception {
        // The query's brackets must reach the server percent-encoded, as %5B and %5D.
        Task<Answer> task = await(new VolleyApiClient().get(base + "/ok?Request=[a]", Answer.class));
        assertFalse(task.isFaulted());
        assertEquals("fine", task.getResult().value);
        assertEquals("GET /ok?Request=%5Ba%5D", seen.get(0));
    }

    @Test
    public void errorStatusFaultsGetAndPost() throws Exception {
        Task<Answer> get = await(new VolleyApiClient().get(base + "/fail", Answer.class));
        // A 500 status must fault the task with a ServerError that keeps the response's status
        // code.
        assertTrue(get.getError() instanceof ServerError);
        assertEquals(500, ((ServerError) get.getError()).networkResponse.statusCode);

        Task<Answer> post = await(new VolleyApiClient().post(base + "/fail", new Answer(), Answer.class));
        assertTrue(post.getError() instanceof ServerError);
        // The post is the second request the server saw, after the failed get.
        assertEquals("POST /fail?null", seen.get(1));
    }
}
