package fr.solberel.myprovence;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import fr.solberel.myprovence.parser.JSONParser;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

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

    /** Sends a form to the stand-in server as the app does and returns its reply. */
    protected String call(String path, String form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + "api/" + path).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Logs in on the server and makes that account the app's current user. */
    protected fr.solberel.myprovence.model.User logIn(String username, String password) throws Exception {
        fr.solberel.myprovence.model.User user = new fr.solberel.myprovence.model.User();
        user.setToken(new JSONObject(call("user/login", "_username=" + username + "&_password=" + password))
                .getString("token"));
        GlobalClass app = (GlobalClass) RuntimeEnvironment.getApplication();
        app.setUser(user);
        app.setCategoryList(JSONParser.parseCategory(call("categories/all", "")));
        return user;
    }

    /** Runs the main looper until the condition holds, while the requests run on their threads. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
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
