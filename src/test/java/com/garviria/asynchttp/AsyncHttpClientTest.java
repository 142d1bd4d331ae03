/*
 * Checks how AsyncHttpClient shapes requests and hands back answers, against a real HTTP server
 * started on a free loopback port before each test. The server's handler copies the method, URI,
 * Host, Content-Type and body of the latest request into fields, then answers every path with the
 * same JSON. Each test sends one request with a Recorder, or with a handler that forwards to one.
 * Recorder.await pumps the main looper until a callback has run, and only then does the test
 * compare what the server saw. The proxy test changes JVM-wide properties, so it puts back their
 * earlier values even when it fails.
 */
package com.garviria.asynchttp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.apache.http.Header;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * What the screens' requests rest on: GET fields in the query, POST fields as a form, a File as a
 * multipart file part, the JVM proxy setting (how a run points the app's host at a local server),
 * and the answer handed over on the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public class AsyncHttpClientTest {

    /**
     * Built on the start of each test, so a new server is created for every test method.
     */
    private HttpServer server;
    private String base;
    // what the server last received
    private volatile String method;
    /**
     * These fields are written on the server's handler thread and read by the test after await
     * returns; volatile makes those writes visible to the test's thread.
     */
    private volatile String uri;
    private volatile String host;
    private volatile String contentType;
    private volatile byte[] body;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick any free port, so tests never depend on a fixed port being
        // open; a backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The root context matches every request path, so any URL on this server reaches the same
        // recording handler.
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                method = exchange.getRequestMethod();
                uri = exchange.getRequestURI().toString();
                host = exchange.getRequestHeaders().getFirst("Host");
                contentType = exchange.getRequestHeaders().getFirst("Content-Type");
                // The whole body is read before answering, so the stored bytes are the complete
                // request body.
                body = readAll(exchange.getRequestBody());
                byte[] answer = "{\"status\":1,\"msg\":\"ok\"}".getBytes(StandardCharsets.UTF_8);
                // The status line and the fixed Content-Length must go out before any body byte is
                // written.
                exchange.sendResponseHeaders(200, answer.length);
                exchange.getResponseBody().write(answer);
                // Closing the exchange ends the response, so the client sees a complete answer.
                exchange.close();
            }
        });
        server.start();
        // The port is read from the bound address, because port 0 was only a request for any free
        // port.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server at once, without waiting for exchanges still open.
        server.stop(0);
    }

    @Test
    public void getSendsTheParamsInTheQueryAndAnswersOnTheMainThread() {
        RequestParams params = new RequestParams();
        params.put("mobile", "13812345678");
        // The space must come out as "+" in the query.
        params.put("code", "12 34");
        // Each UTF-8 byte is percent-encoded (中 is E4 B8 AD). "&" and "=" become %26 and %3D, so
        // they cannot split the pair.
        params.put("name", "中文&=");
        Recorder recorder = new Recorder();
        new AsyncHttpClient().get(base + "/api.php?app=api&mod=Passport&act=send_sms", params,
                recorder);
        recorder.await();

        assertEquals("GET", method);
        // The params are added after the URL's own query with "&", in the order they were put.
        assertEquals("/api.php?app=api&mod=Passport&act=send_sms&mobile=13812345678&code=12+34"
                + "&name=%E4%B8%AD%E6%96%87%26%3D", uri);
        assertEquals(200, recorder.status);
        assertEquals("{\"status\":1,\"msg\":\"ok\"}",
                new String(recorder.body, StandardCharsets.UTF_8));
        // Passes only if the callback ran on the main looper's thread rather than on a network
        // thread.
        assertSame(Looper.getMainLooper().getThread(), recorder.thread);
    }

    @Test
    public void postSendsTheParamsAsAFormWithArraysAsRepeatedKeys() {
        RequestParams params = new RequestParams();
        params.put("auth", "t0k");
        // "page" is put twice. The expected body holds a single page pair with the later value 3,
        // placed after the array entries.
        params.put("page", 2);
        // An array value is sent as one "tags[]" pair per element. Its brackets, commas and UTF-8
        // characters are all percent-encoded.
        params.put("tags", new String[] { "7,31,古玩,0.5,0.25,left", "8,31,瓷器,0.1,0.2,right" });
        params.put("page", 3);
        // The encoding set here is what appears as "; charset=UTF-8" in the Content-Type the
        // server sees.
        params.setContentEncoding("UTF-8");
        Recorder recorder = new Recorder();
        new AsyncHttpClient().post(base + "/api.php?app=api&mod=Thread&act=add", params, recorder);
        recorder.await();

        assertEquals("POST", method);
        assertEquals("/api.php?app=api&mod=Thread&act=add", uri);
        assertEquals("application/x-www-form-urlencoded; charset=UTF-8", contentType);
        assertEquals("auth=t0k"
                + "&tags%5B%5D=7%2C31%2C%E5%8F%A4%E7%8E%A9%2C0.5%2C0.25%2Cleft"
                + "&tags%5B%5D=8%2C31%2C%E7%93%B7%E5%99%A8%2C0.1%2C0.2%2Cright"
                + "&page=3", new String(body, StandardCharsets.UTF_8));
        assertEquals(200, recorder.status);
    }

    @Test
    public void aFileMakesTheBodyMultipartAndCarriesTheFileBytes() throws IOException {
        // The bytes follow a pattern that changes from one byte to the next, so a dropped,
        // repeated or shifted byte makes assertArrayEquals fail.
        byte[] image = new byte[20000];
        for (int i = 0; i < image.length; i++) {
            image[i] = (byte) (i * 31 + 7);
        }
        File file = File.createTempFile("avatar", ".png");
        file.deleteOnExit();
        FileOutputStream out = new FileOutputStream(file);
        out.write(image);
        out.close();

        RequestParams params = new RequestParams();
        params.put("auth", "t0k");
        // A File value turns the whole body into multipart/form-data, with the file as its own
        // part.
        params.put("Filedata", file);
        // A one-element-per-value array, because the anonymous handler can only write through a
        // final reference.
        final int[] progress = new int[2];
        final Recorder recorder = new Recorder();
        // the short callback names that PersonInfoActivity overrides
        new AsyncHttpClient().a(base + "/api.php?app=api&mod=UCenter&act=avatarSet", params,
                new AsyncHttpResponseHandler() {
                    // This override forwards a success to the recorder, so await can return.
                    @Override
                    public void a(int statusCode, Header[] headers, byte[] responseBody) {
                        recorder.onSuccess(statusCode, headers, responseBody);
                    }

                    // Keeps only the latest progress report; the asserts below need the last one
                    // to cover the whole body.
                    @Override
                    public void a(int bytesWritten, int totalSize) {
                        progress[0] = bytesWritten;
                        progress[1] = totalSize;
                    }
                });
        recorder.await();

        assertEquals("POST", method);
        assertTrue(contentType, contentType.startsWith("multipart/form-data; boundary="));
        // Takes the text after "boundary=", which is 9 characters long, as the boundary token.
        String boundary = contentType.substring(contentType.indexOf("boundary=") + 9);
        // ISO-8859-1 maps each byte to exactly one char, so char indexes in text equal byte
        // indexes in body and can be used to slice the raw bytes.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        assertTrue(text.contains("Content-Disposition: form-data; name=\"auth\"\r\n"
                + "Content-Type: text/plain; charset=UTF-8\r\n\r\nt0k\r\n"));
        String head = "Content-Disposition: form-data; name=\"Filedata\"; filename=\""
                + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n";
        // The file's bytes start right after the blank line that ends the part's headers. They end
        // at the CRLF that comes before the next boundary.
        int start = text.indexOf(head) + head.length();
        int end = text.indexOf("\r\n--" + boundary, start);
        assertTrue(text.indexOf(head) >= 0 && end > start);
        assertArrayEquals(image, Arrays.copyOfRange(body, start, end));
        // The body must close with the final delimiter, the boundary followed by "--" and a CRLF.
        assertTrue(text.endsWith("--" + boundary + "--\r\n"));
        // The last progress call must report the full body length as both the bytes written and
        // the total.
        assertEquals(body.length, progress[0]);
        assertEquals(body.length, progress[1]);
    }

    @Test
    public void theAppHostReachesTheProxyThatTheJvmSettingNames() {
        // The previous values are kept so the JVM-wide settings can be put back for the tests that
        // run later.
        String oldHost = System.getProperty("http.proxyHost");
        String oldPort = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        try {
            Recorder recorder = new Recorder();
            // The host name is never resolved here: the request goes to the proxy at the local
            // server. The request's Host header still names that host, and the URI may arrive in
            // absolute form, hence endsWith.
            new AsyncHttpClient().get(
                    "http://m.auctionapp.example/api.php?app=api&mod=Auction&act=currentTime",
                    recorder);
            recorder.await();

            assertEquals("GET", method);
            assertEquals("m.auctionapp.example", host);
            assertTrue(uri, uri.endsWith("/api.php?app=api&mod=Auction&act=currentTime"));
            assertEquals(200, recorder.status);
        } finally {
            // This runs in finally, so the proxy settings are put back even when an assertion
            // fails.
            restore("http.proxyHost", oldHost);
            restore("http.proxyPort", oldPort);
        }
    }

    /**
     * System.setProperty rejects a null value, so a property that was unset before is cleared
     * instead.
     */
    private static void restore(String key, String value) {
        if (value == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
    }

    /**
     * Reads until the stream reports end (-1), 4 KB at a time, and returns every byte read.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Keeps the answer and the thread it came on; await runs the main looper until it is in. */
    private static class Recorder extends AsyncResponseHandler {
        /**
         * The flag await polls; either callback sets it last, after storing its values.
         */
        volatile boolean done;
        int status;
        byte[] body;
        Thread thread;
        Throwable error;

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            status = statusCode;
            body = responseBody;
            // Records the thread the callback ran on, for the main-thread assertion.
            thread = Thread.currentThread();
            done = true;
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                Throwable e) {
            // A failure also ends the wait; await then throws with this status and cause.
            status = statusCode;
            error = e;
            done = true;
        }

        void await() {
            // Gives the request 10 seconds.
            long end = System.currentTimeMillis() + 10000;
            while (!done && System.currentTimeMillis() < end) {
                // Runs what the client's threads posted to the main looper; the callbacks run
                // there, so without this done would never be set.
                shadowOf(Looper.getMainLooper()).idle();
                try {
                    // The short sleep gives the network thread time to make progress between
                    // pumps.
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
            assertTrue("no answer in 10 s", done);
            // A failure callback fails the test here with the cause attached, rather than leaving
            // it to a later assert on status.
            if (error != null) {
                throw new AssertionError("request failed: " + status, error);
            }
        }
    }
}
