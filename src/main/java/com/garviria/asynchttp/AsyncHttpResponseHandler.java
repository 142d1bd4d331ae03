/*
 * Forwards each AsyncResponseHandler callback unchanged to the a overload with the same arguments.
 * Those overloads are empty, so a subclass may override either set. Overriding onSuccess,
 * onFailure or onProgress directly bypasses the matching a method.
 */
package com.garviria.asynchttp;

import org.apache.http.Header;

/**
 * The same callbacks as AsyncResponseHandler, also under the short name a: a subclass overrides
 * either onSuccess / onFailure / onProgress or the a methods of the same arguments.
 */
public class AsyncHttpResponseHandler extends AsyncResponseHandler {

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        a(statusCode, headers, responseBody);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        a(statusCode, headers, responseBody, error);
    }

    @Override
    public void onProgress(int bytesWritten, int totalSize) {
        a(bytesWritten, totalSize);
    }

    /**
     * Empty by default, so a handler that overrides neither name ignores the outcome.
     */
    public void a(int statusCode, Header[] headers, byte[] responseBody) {
    }

    public void a(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
    }

    public void a(int bytesWritten, int totalSize) {
    }
}
