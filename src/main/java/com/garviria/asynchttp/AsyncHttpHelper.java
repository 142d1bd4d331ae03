package com.garviria.asynchttp;

/**
 * The client under the name its GET-only callers use (get(url, handler)).
 */
public class AsyncHttpHelper extends AsyncHttpClient {
}
