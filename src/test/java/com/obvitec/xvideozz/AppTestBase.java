/*
 * Base for Robolectric tests of MainActivity. Before each test it starts, only once per run, a
 * loopback HttpServer for routes registered by serve, and TopVideoServer as the http and https
 * proxy. It then resets the database singleton, grants both permissions and builds a new activity.
 * Subclasses use the helpers to type into the address bar, wait on background work, and read the
 * latest dialog or loaded url.
 */
package com.obvitec.xvideozz;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.inputmethod.EditorInfo;

import com.obvitec.xvideozz.activity.MainActivity;
import com.obvitec.xvideozz.database.HisBookDatabase;
import com.obvitec.xvideozz.util.AppActions;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import topvideo.TopVideoServer;

/**
 * Starts MainActivity with its permissions granted. Pages and videos come from a loopback server;
 * every other http and https request goes to the top-video replacement as the proxy, so no test
 * leaves this machine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Maps a path to a pair of content type and body bytes; the map is static and never cleared,
     * so a route lasts for the whole run and a later serve of the same path replaces it.
     */
    private static final Map<String, Object[]> routes = new HashMap<>();
    private static HttpServer server;
    protected MainActivity activity;

    @Before
    public void startApp() throws Exception {
        if (server == null) {
            // Port 0 lets the system pick a free port; serve reads the real one back from
            // getAddress.
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", exchange -> {
                Object[] route = routes.get(exchange.getRequestURI().getPath());
                // Unknown paths get 404 with no body; the length -1 tells HttpServer that no body
                // follows, which it needs for zero bytes.
                byte[] body = route == null ? new byte[0] : (byte[]) route[1];
                if (route != null) {
                    exchange.getResponseHeaders().set("Content-Type", (String) route[0]);
                }
                exchange.sendResponseHeaders(route == null ? 404 : 200, body.length == 0 ? -1 : body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            });
            server.start();
            String proxyPort = String.valueOf(TopVideoServer.start(0).getAddress().getPort());
            for (String scheme : new String[]{"http", "https"}) {
                // The properties are JVM-wide, so they stay set for the whole run and cover the
                // app's own URL connections too.
                System.setProperty(scheme + ".proxyHost", "127.0.0.1");
                System.setProperty(scheme + ".proxyPort", proxyPort);
            }
        }
        // The database helper is a singleton: each test's app gets a new one.
        java.lang.reflect.Field instance = HisBookDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Granted before the activity is built, so its start-up checks see both permissions and
        // show no dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AppActions.requiredPermission,
                AppActions.optionalPermission);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the main-thread work queued during start-up before the test body begins.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Serves the body at the path on the loopback server and returns its address. */
    protected static String serve(String path, String contentType, byte[] body) {
        routes.put(path, new Object[]{contentType, body});
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Runs the main looper until the condition holds, while background work goes on. */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 10 ms, about five seconds, before the final assertion fails.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    protected void typeAddress(String text) {
        // Sets the text and fires the Done editor action, as the keyboard would, which is what
        // makes MainActivity act on the address.
        activity.urlEdit.setText(text);
        activity.urlEdit.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    protected static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected String loadedUrl() {
        return shadowOf(activity.webView).getLastLoadedUrl();
    }
}
