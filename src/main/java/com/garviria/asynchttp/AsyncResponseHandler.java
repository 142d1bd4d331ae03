/*
 * Defines the callbacks through which a request's result reaches its caller. Subclasses must
 * supply onSuccess and onFailure; onProgress is optional.
 */
package com.garviria.asynchttp;

import org.apache.http.Header;

/**
 * Receives the outcome of an AsyncHttpClient request, always on the main thread: onSuccess for a
 * 2xx answer; onFailure for any other status (with its body) or for a request that got no answer
 * (status 0, no body); onProgress while a request body is being sent.
 */
public abstract class AsyncResponseHandler {

    public abstract void onSuccess(int statusCode, Header[] headers, byte[] responseBody);

    public abstract void onFailure(int statusCode, Header[] headers, byte[] responseBody,
            Throwable error);

    /**
     * Empty by default, so handlers that ignore upload progress need not override it.
     */
    public void onProgress(int bytesWritten, int totalSize) {
    }
}
