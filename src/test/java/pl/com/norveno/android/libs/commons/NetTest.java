/*
 * Exercises the library's download task and JSON connection helpers against a real HTTP server
 * that each test starts on the loopback address and stops afterwards. The server answers on three
 * paths: "/big" sends 20000 zero bytes, "/small" sends 10, and "/echo" wraps the request body in a
 * JSON object under "got". Downloads run through a helper that starts the task and then keeps
 * idling Robolectric's main looper until the finish callback delivers a result or ten seconds
 * pass.
 */
package pl.com.norveno.android.libs.commons;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;

import pl.com.norveno.android.libs.commons.io.StreamHelper;
import pl.com.norveno.android.libs.commons.net.JSONHttpConnectionHelper;
import pl.com.norveno.android.libs.commons.util.FileDownloadTask;

import static org.junit.Assert.assertEquals;

/** Runs against an HTTP server of its own on this machine's loopback address. */
@RunWith(RobolectricTestRunner.class)
public class NetTest {

    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick any free port, so parallel runs do not clash; a backlog of 0
        // asks for the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/big", exchange -> reply(exchange, new byte[20000]));
        server.createContext("/small", exchange -> reply(exchange, new byte[10]));
        server.createContext("/echo", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            StreamHelper.copyStream(exchange.getRequestBody(), body);
            // Posting {"area":12} comes back as {"got":{"area":12}}, because the raw body is
            // pasted in as JSON text.
            reply(exchange, ("{\"got\":" + body + "}").getBytes("UTF-8"));
        });
        server.start();
        // The port is read back from the bound address, since the one asked for was 0.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private static void reply(com.sun.net.httpserver.HttpExchange exchange, byte[] body) throws java.io.IOException {
        // Passing the body length sends a fixed Content-Length, which the download checks in the
        // test below rely on.
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private FileDownloadTask.DownloadResult download(String path, File output) throws Exception {
        // The anonymous callback cannot assign a local variable, so it writes into this one-slot
        // array instead.
        final FileDownloadTask.DownloadResult[] result = new FileDownloadTask.DownloadResult[1];
        new FileDownloadTask(new URL(base + path), output, new FileDownloadTask.DownloadFeedback() {
            @Override
            public void onDownloadFinish(FileDownloadTask task, FileDownloadTask.DownloadResult downloadResult) {
                result[0] = downloadResult;
            }

            @Override
            public void onDownloadProgress(int bytesRead, int totalBytes) {
            }
        }).execute();
        // Idling the main looper every 10 ms lets work posted to the main thread run; after 10 s
        // the helper returns null, which fails the caller's assertion.
        long end = System.currentTimeMillis() + 10000;
        while (result[0] == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        return result[0];
    }

    @Test
    public void downloadSucceedsAndRefusesAShortBody() throws Exception {
        File output = new File(RuntimeEnvironment.getApplication().getCacheDir(), "download.bin");
        assertEquals(FileDownloadTask.DownloadResult.SUCCESS, download("/big", output));
        assertEquals(20000, output.length());
        // The same file is reused, and the 10-byte reply must be reported as an invalid content
        // length rather than a success.
        assertEquals(FileDownloadTask.DownloadResult.FAILED_ON_INVALID_CONTENT_LENGTH, download("/small", output));
    }

    @Test
    public void jsonIsSentAndReceived() throws Exception {
        URLConnection connection = JSONHttpConnectionHelper.prepareServiceUrl(base + "/echo").openConnection();
        // Writing a request body needs output enabled before the connection connects.
        connection.setDoOutput(true);
        JSONHttpConnectionHelper.sendJSONRequest(connection, new JSONObject().put("area", 12));
        assertEquals(12, JSONHttpConnectionHelper.receiveJSONResponse(connection).getJSONObject("got").getInt("area"));
    }
}
