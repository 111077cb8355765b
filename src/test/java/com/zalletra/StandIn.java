package com.zalletra;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;
import com.zalletra.home.HomeActivity;

import java.io.File;
import java.io.IOException;

import org.junit.After;
import org.junit.BeforeClass;

import host.AppHost;
import standin.StandInServer;

/**
 * The stand-in backend (stubs/server) for the app's tests: one server per test JVM on a free
 * loopback port, which the app finds through its URL settings, as with stubs/run-app.
 */
public final class StandIn {
    private static final String[] SETTINGS = {"beware.url.production", "beware.url.staging", "owm.url", "timezonedb.url", "generate204.url"};
    private static HttpServer server;
    private static int port;
    private static File data = new File("stubs/server/data");

    private StandIn() {
    }

    /** As start(), serving another data folder (stubs/server/data-group: a group of two members). */
    public static synchronized void start(String dataDir) throws IOException {
        data = new File(dataDir);
        start();
    }

    /** Starts the server unless it runs (again on its first port after stop). Call before the app is created. */
    public static synchronized void start() throws IOException {
        if (server != null) return;
        // Its threads get another context class loader than the app's, so the phone doesn't wait on them.
        Thread thread = Thread.currentThread();
        ClassLoader appLoader = thread.getContextClassLoader();
        thread.setContextClassLoader(ClassLoader.getSystemClassLoader());
        try {
            server = StandInServer.start(port, data);
        } finally {
            thread.setContextClassLoader(appLoader);
        }
        port = server.getAddress().getPort();
        for (String setting : SETTINGS) System.setProperty(setting, "http://127.0.0.1:" + port);
    }

    /** Server calls and the sync run on in the background: lets time pass (at most 30 s) until that activity shows. */
    public static AppHost until(AppHost phone, Class<?> activity) throws Exception {
        for (int s = 0; s < 30 && !activity.isInstance(phone.activity()); s++) phone.step("wait:1");
        return phone;
    }

    /** Launches the app (with the extras, as extra: takes them), grants the location and lets the start reach home. */
    public static AppHost home(String... extras) throws Exception {
        AppHost phone = until(new AppHost().launch(extras).step("grant:ACCESS_FINE_LOCATION"), HomeActivity.class);
        assertEquals(phone.shown().toString(), HomeActivity.class, phone.activity().getClass());
        return phone;
    }

    /** Stops the server, so the app meets no backend. */
    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    /**
     * For test classes whose tests stop the server: it starts before the first app is created (a rule would
     * come after) and again after each test, so a test that stopped it, or failed while it was stopped,
     * leaves it running.
     */
    public abstract static class Restarted {

        @BeforeClass
        public static void server() throws IOException {
            start();
        }

        @After
        public void serverBack() throws IOException {
            start();
        }
    }
}
