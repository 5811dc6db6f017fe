package fr.solberel.myprovence;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;

import stubserver.DealServer;

/**
 * Runs each test against a fresh stand-in server on 127.0.0.1, which the app reaches through the
 * "myprovence.host" setting.
 */
public abstract class ServerTestCase {

    protected DealServer server;

    @Before
    public void startServer() throws Exception {
        server = new DealServer(0);
        server.start();
        System.setProperty("myprovence.host", server.url());
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("myprovence.host");
    }

    /** Runs the main looper until the condition holds, while the requests run on their threads. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
