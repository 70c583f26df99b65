/*
 * Serves a fixed JSON list from a local HTTP server. The tests check how RemoteSettings turns that
 * list into key-value pairs and how DownloadTask reports either a body or a failure. The settings
 * base URL comes from a system property set before each test, and the singleton is reset
 * afterwards so that every test starts from a fresh instance. Downloads run on AsyncTask threads,
 * so the tests poll with await, which also idles the main looper where results are delivered.
 */
package ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * RemoteSettings and DownloadTask against an HTTP server on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class RemoteSettingsTest {
    /**
     * Only three-part entries survive: code1_start_end maps code1 to start_end, while bad_1 has
     * two parts, long_1_2_3 has four and 7 is not a string.
     */
    static final String IDS = "{\"array\":[\"code1_start_end\",\"code2_s3_end\",\"bad_1\",\"long_1_2_3\",7]}";

    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ids.json", exchange -> {
            byte[] body = IDS.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        System.setProperty("gems.settings.url", base);
    }

    @After
    public void stopServer() {
        server.stop(0);
        System.clearProperty("gems.settings.url");
        SettingsHolder.setInstance(null);
    }

    @Test
    public void downloadedListKeepsThreePartEntries() throws Exception {
        RemoteSettings settings = SettingsHolder.getInstance();
        // The name is resolved against the base URL and the download starts; isEnabled stays true
        // until the download ends.
        settings.setValue("ids.json");
        assertTrue(settings.isEnabled());
        await(() -> !settings.isEnabled());

        assertEquals("start_end", settings.getValue("code1"));
        assertEquals("s3_end", settings.getValue("code2"));
        assertNull(settings.getValue("bad"));
        assertNull(settings.getValue("long"));

        // A new download clears the old values; a missing file leaves none.
        settings.setValue("missing.json");
        assertNull(settings.getValue("code1"));
        await(() -> !settings.isEnabled());
        assertNull(settings.getValue("code1"));
    }

    @Test
    public void downloadTaskDeliversBodyOrNull() throws Exception {
        List<Object> got = new ArrayList<>();
        new DownloadTask(base + "ids.json", (id, data) -> got.add(data))
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        await(() -> got.size() == 1);
        // The body comes back with a newline after its single line.
        assertEquals(IDS + "\n", got.get(0));

        int port;
        // A port that is opened and then closed has no listener, so this download fails and
        // delivers null.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        new DownloadTask("http://127.0.0.1:" + port + "/ids.json", (id, data) -> got.add(data == null ? "null" : data))
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        await(() -> got.size() == 2);
        assertEquals("null", got.get(1));
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Polls for up to 10 seconds before the final assertion fails.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            // Idling the main looper runs the results posted to it.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
