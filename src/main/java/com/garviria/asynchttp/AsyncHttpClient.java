/*
 * Runs each request on a shared pool thread and hands the outcome to the response handler on the
 * main thread. send builds the connection, writes the form or multipart body for POSTs through
 * writeBody, then reads the status, headers and body. A 2xx status goes to onSuccess; any other
 * status or an IOException goes to onFailure. Upload progress and the final result are all posted
 * through one main-looper Handler created per request.
 */
package com.garviria.asynchttp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

/**
 * Sends requests with HttpURLConnection on background threads (so the JVM's proxy settings
 * http.proxyHost / http.proxyPort apply) and calls the handler on the main thread.
 * get, getWithParams and b are GETs, the params going to the query; post, a, request and
 * sendRequest are POSTs of the params as a form, or multipart when a File is put.
 */
public class AsyncHttpClient {

    /**
     * One static cached pool for all clients: a new thread is made only when no idle one is free.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            // daemon threads: idle workers do not keep the JVM of a host run alive
            Thread thread = new Thread(runnable, "AsyncHttpClient");
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * Ten seconds, applied to both connecting and reading.
     */
    private int timeout = 10 * 1000;

    /** Connect and read timeout in milliseconds. */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void get(String url, AsyncResponseHandler responseHandler) {
        send("GET", url, null, responseHandler);
    }

    /**
     * The Context is not used.
     */
    public void get(Context context, String url, AsyncResponseHandler responseHandler) {
        get(url, responseHandler);
    }

    public void get(String url, RequestParams params, AsyncResponseHandler responseHandler) {
        if (params != null && !params.isEmpty()) {
            // Joins with "&" when the url already has a query, e.g. "a.php?x=1" becomes
            // "a.php?x=1&" followed by the params' string form.
            url = url + (url.contains("?") ? "&" : "?") + params;
        }
        get(url, responseHandler);
    }

    public void getWithParams(String url, RequestParams params,
            AsyncResponseHandler responseHandler) {
        get(url, params, responseHandler);
    }

    public void b(String url, AsyncResponseHandler responseHandler) {
        get(url, responseHandler);
    }

    public void post(String url, RequestParams params, AsyncResponseHandler responseHandler) {
        send("POST", url, params, responseHandler);
    }

    public void a(String url, RequestParams params, AsyncResponseHandler responseHandler) {
        post(url, params, responseHandler);
    }

    public void request(String url, RequestParams params, AsyncResponseHandler responseHandler) {
        post(url, params, responseHandler);
    }

    public void sendRequest(String url, RequestParams params,
            AsyncResponseHandler responseHandler) {
        post(url, params, responseHandler);
    }

    private void send(final String method, final String url, final RequestParams params,
            final AsyncResponseHandler responseHandler) {
        // Both are required, and a null fails at once on the caller's thread rather than inside
        // the worker.
        Preconditions.requireNonNull(url, "url");
        Preconditions.requireNonNull(responseHandler, "responseHandler");
        // Bound to the main looper, so callbacks reach the UI thread whichever thread called send.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // Copied now, so a later setTimeout does not change requests that are already queued.
        final int timeout = this.timeout;
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // These defaults are what onFailure receives when no response arrives, e.g. status
                // 0 and a null body for a refused connection.
                int status = 0;
                Header[] headers = new Header[0];
                byte[] body = null;
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(ascii(url)).openConnection();
                    connection.setConnectTimeout(timeout);
                    connection.setReadTimeout(timeout);
                    connection.setRequestMethod(method);
                    if (params != null) {
                        writeBody(connection, params, responseHandler, mainHandler);
                    }
                    status = connection.getResponseCode();
                    headers = headersOf(connection);
                    // Error statuses carry their body in the error stream, which may be null; then
                    // an empty body is passed on.
                    InputStream in = status >= 400 ? connection.getErrorStream()
                            : connection.getInputStream();
                    body = in != null ? readAll(in) : new byte[0];
                    // Only 2xx counts as success; redirects the connection did not follow, and all
                    // other codes, go to onFailure with an IOException naming the status and url.
                    if (status >= 200 && status < 300) {
                        deliverSuccess(mainHandler, responseHandler, status, headers, body);
                    } else {
                        deliverFailure(mainHandler, responseHandler, status, headers, body,
                                new IOException("HTTP " + status + " " + url));
                    }
                } catch (IOException e) {
                    deliverFailure(mainHandler, responseHandler, status, headers, body, e);
                } finally {
                    if (connection != null) {
                        // Disconnecting in finally releases the connection after both success and
                        // failure.
                        connection.disconnect();
                    }
                }
            }
        });
    }

    /**
     * The url with each character outside ASCII percent-encoded as UTF-8 (a region name the
     * screens put in the query as it is), as Android's HttpURLConnection sends it; the JDK's sends
     * the raw characters, which a server refuses.
     */
    private static String ascii(String url) throws IOException {
        StringBuilder out = new StringBuilder();
        for (byte b : url.getBytes("UTF-8")) {
            // Bytes 0 to 127 are plain ASCII and are kept as they are; bytes with the high bit set
            // are negative in Java.
            if (b >= 0) {
                out.append((char) b);
            } else {
                // The mask gives the byte's value 128 to 255 instead of a sign-extended negative;
                // e.g. 中 is UTF-8 E4 B8 AD and becomes %E4%B8%AD.
                out.append(String.format("%%%02X", b & 0xFF));
            }
        }
        return out.toString();
    }

    private static void writeBody(HttpURLConnection connection, RequestParams params,
            final AsyncResponseHandler responseHandler, Handler mainHandler) throws IOException {
        // The whole body is built in memory first, so its exact length is known before anything is
        // sent.
        byte[] body = params.getBody();
        final int total = body.length;
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", params.getContentType());
        // A fixed length sends Content-Length and streams the body without the connection
        // buffering it all again.
        connection.setFixedLengthStreamingMode(total);
        OutputStream out = connection.getOutputStream();
        try {
            for (int offset = 0; offset < total; offset += 4096) {
                // Chunks of 4096 bytes; a 10000-byte body reports progress 4096, 8192 and 10000.
                final int end = Math.min(offset + 4096, total);
                out.write(body, offset, end - offset);
                // Each progress report is posted to the main thread, so it arrives before the
                // result, which is posted later.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        responseHandler.onProgress(end, total);
                    }
                });
            }
        } finally {
            out.close();
        }
    }

    private static Header[] headersOf(HttpURLConnection connection) {
        List<Header> headers = new ArrayList<Header>();
        for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
            // The null key holds the status line, not a header, and is skipped; a field with
            // several values becomes several headers.
            if (field.getKey() != null) {
                for (String value : field.getValue()) {
                    headers.add(new BasicHeader(field.getKey(), value));
                }
            }
        }
        return headers.toArray(new Header[headers.size()]);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            RequestParams.copy(in, out);
            return out.toByteArray();
        } finally {
            // The stream is closed even when reading fails partway.
            in.close();
        }
    }

    private static void deliverSuccess(Handler mainHandler,
            final AsyncResponseHandler responseHandler, final int status, final Header[] headers,
            final byte[] body) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                responseHandler.onSuccess(status, headers, body);
            }
        });
    }

    private static void deliverFailure(Handler mainHandler,
            final AsyncResponseHandler responseHandler, final int status, final Header[] headers,
            final byte[] body, final Throwable error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                responseHandler.onFailure(status, headers, body, error);
            }
        });
    }
}
