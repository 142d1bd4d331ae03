/*
 * Collects request fields in two index-aligned lists and turns them into a query string or a POST
 * body. put drops every earlier entry for a key before appending, while add only appends.
 * textFields flattens the lists into name/text pairs: toString URL-encodes them, and getBody
 * returns either that string's bytes or multipart text parts followed by file parts.
 * getContentType and getBody both branch on hasFile, so the announced type and the body always
 * agree for the same fields.
 */
package com.garviria.asynchttp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Request fields in the order they were put. A value is sent as its text, an array as one field
 * "key[]" per item, a File as a file part: any File makes the POST body multipart/form-data,
 * otherwise it is a form (application/x-www-form-urlencoded). For a GET the fields go to the query.
 */
public class RequestParams {

    /**
     * Separates the multipart parts; getContentType announces this same constant, so the header
     * and the body always name one boundary.
     */
    private static final String BOUNDARY = "----AsyncHttpBoundary7MA4YWxkTrZu0gW";

    /**
     * keys and values share indices: entry i is keys[i] with values[i], and every insert or
     * removal touches both lists.
     */
    private final List<String> keys = new ArrayList<String>();
    private final List<Object> values = new ArrayList<Object>();
    /**
     * Charset used to URL-encode, to turn every part header and text part into bytes, and to fill
     * the charset in the content types.
     */
    private String contentEncoding = "UTF-8";

    /** Sets key to value, replacing what the key held. */
    public void put(String key, Object value) {
        // Walks backward so a removal does not shift indices still to be checked; e.g. with keys
        // [a, b, a], put(a, …) removes index 2, then 0, leaving [b] before the new a is appended.
        for (int i = keys.size() - 1; i >= 0; i--) {
            if (keys.get(i).equals(key)) {
                keys.remove(i);
                values.remove(i);
            }
        }
        add(key, value);
    }

    /** Adds one more value under key, keeping the ones it has. */
    public void add(String key, Object value) {
        keys.add(key);
        values.add(value);
    }

    public void setContentEncoding(String encoding) {
        this.contentEncoding = encoding;
    }

    /** The text fields, URL-encoded as in a query: "a=1&b=x+y". */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        try {
            // Files are left out here, so a query built from params that hold files carries only
            // their text fields.
            for (Object[] field : textFields()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode((String) field[0], contentEncoding)).append('=')
                        .append(URLEncoder.encode((String) field[1], contentEncoding));
            }
        } catch (UnsupportedEncodingException e) {
            // An unknown charset name surfaces as an unchecked exception, because toString cannot
            // throw a checked one.
            throw new IllegalArgumentException(e);
        }
        return sb.toString();
    }

    boolean isEmpty() {
        return keys.isEmpty();
    }

    String getContentType() {
        return hasFile() ? "multipart/form-data; boundary=" + BOUNDARY
                : "application/x-www-form-urlencoded; charset=" + contentEncoding;
    }

    /** The POST body that getContentType names. */
    byte[] getBody() throws IOException {
        if (!hasFile()) {
            // Without files the body is the query string itself, e.g. "a=1&b=x+y", encoded in the
            // chosen charset.
            return toString().getBytes(contentEncoding);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // All text fields are written first and all files after them, so parts follow insertion
        // order only within each group.
        for (Object[] field : textFields()) {
            writePartHead(out, "form-data; name=\"" + field[0] + "\"", "text/plain; charset="
                    + contentEncoding);
            out.write(((String) field[1]).getBytes(contentEncoding));
            out.write("\r\n".getBytes(contentEncoding));
        }
        for (int i = 0; i < keys.size(); i++) {
            if (values.get(i) instanceof File) {
                File file = (File) values.get(i);
                writePartHead(out, "form-data; name=\"" + keys.get(i) + "\"; filename=\""
                        + file.getName() + "\"", "application/octet-stream");
                InputStream in = new FileInputStream(file);
                try {
                    copy(in, out);
                } finally {
                    in.close();
                }
                // A CRLF after the file data ends the part before the next boundary line.
                out.write("\r\n".getBytes(contentEncoding));
            }
        }
        // The boundary followed by "--" is the closing delimiter that ends the multipart body.
        out.write(("--" + BOUNDARY + "--\r\n").getBytes(contentEncoding));
        return out.toByteArray();
    }

    private boolean hasFile() {
        for (Object value : values) {
            if (value instanceof File) {
                return true;
            }
        }
        return false;
    }

    /** Every field but the files as {name, text}; an array gives one "key[]" field per item. */
    private List<Object[]> textFields() {
        // The iterator advances once per key, so each key meets its own value. put("t", new
        // String[]{"x","y"}) yields t[]=x and t[]=y. A null value becomes the text "null" through
        // String.valueOf.
        List<Object[]> fields = new ArrayList<Object[]>();
        Iterator<Object> it = values.iterator();
        for (String key : keys) {
            Object value = it.next();
            if (value instanceof Object[]) {
                for (Object item : (Object[]) value) {
                    fields.add(new Object[] { key + "[]", String.valueOf(item) });
                }
            } else if (!(value instanceof File)) {
                fields.add(new Object[] { key, String.valueOf(value) });
            }
        }
        return fields;
    }

    private void writePartHead(OutputStream out, String disposition, String type)
            throws IOException {
        // Each part head is the boundary line, the Content-Disposition and Content-Type headers,
        // and a blank line, all CRLF-separated as multipart requires.
        out.write(("--" + BOUNDARY + "\r\nContent-Disposition: " + disposition
                + "\r\nContent-Type: " + type + "\r\n\r\n").getBytes(contentEncoding));
    }

    static void copy(InputStream in, OutputStream out) throws IOException {
        // Copies in 4096-byte chunks until read returns -1. Neither stream is closed here; getBody
        // closes the file stream itself.
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
