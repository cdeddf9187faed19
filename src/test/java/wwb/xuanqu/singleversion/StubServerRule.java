/*
 * before() and after() bracket each test with its own server instance. waitFor couples real time
 * with Robolectric's paused main looper, which runs posted messages only when idled.
 */
package wwb.xuanqu.singleversion;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * Runs the stub server of stubs/ on ServerUrl's port for one test, and lets a test wait for the
 * app's network threads to hand their results to the main looper.
 */
public class StubServerRule extends ExternalResource {
    private HttpServer server;

    @Override
    protected void before() throws Throwable {
        // The port comes from the app's own ServerUrl resource, so the app's requests reach this
        // server unchanged.
        String serverUrl = RuntimeEnvironment.getApplication().getString(R.string.ServerUrl);
        server = StubServer.start(URI.create(serverUrl).getPort());
    }

    @Override
    protected void after() {
        // A delay of 0 stops the server without waiting for open exchanges.
        server.stop(0);
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // Checked before any wait, so a condition that already holds returns at once. Otherwise
        // each round sleeps 20 ms so worker threads can progress, then idles the looper so their
        // posted messages run.
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
