package server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;

/**
 * Part of the stand-in for the app's HTTP JSON backend (see StandInServer): one request, with the
 * query, form and multipart fields merged (a later non-empty value wins over an earlier one, as
 * the app sends some fields twice, once empty), the files sent, and the user of its auth field.
 */
public final class Req {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	/** A file part of a multipart body. */
	public static final class FilePart {
		public final String filename;
		public final String contentType;
		public final byte[] bytes;

		public FilePart(String filename, String contentType, byte[] bytes) {
			this.filename = filename;
			this.contentType = contentType;
			this.bytes = bytes;
		}
	}

	/** The request path, e.g. /api.php */
	public final String path;
	/** "http://host" the request was sent to, for links in the answers */
	public final String base;
	public final String mod;
	public final String act;
	/** The user of the auth field, or null */
	public final Map<String, Object> user;
	/** Every value of every field, in the order sent (a "key[]" field is kept under key). */
	public final Map<String, List<String>> fields = new HashMap<String, List<String>>();
	/** Files by part name, the name lower-cased (Filedata and filedata alike) */
	public final Map<String, FilePart> files = new HashMap<String, FilePart>();

	Req(HttpExchange exchange, Store store) throws IOException {
		URI uri = exchange.getRequestURI();
		path = uri.getPath();
		String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
		base = "http://" + host;
		addQuery(uri.getRawQuery());
		byte[] body = readAll(exchange.getRequestBody());
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
			addMultipart(body, type);
		} else if (body.length > 0) {
			addQuery(new String(body, UTF8));
		}
		mod = get("mod");
		act = get("act");
		user = get("auth").isEmpty() ? null : store.userByAuth(get("auth"));
	}

	/** The field's value (the last non-empty one sent), trimmed; "" when absent. */
	public String get(String key) {
		List<String> values = fields.get(key);
		String value = "";
		if (values != null) {
			for (String v : values) {
				if (!v.isEmpty() || value.isEmpty()) {
					value = v;
				}
			}
		}
		return value.trim();
	}

	public boolean has(String key) {
		return fields.containsKey(key);
	}

	/** All values of a field (also sent as key[]), and a single value split at commas. */
	public List<String> list(String key) {
		List<String> values = fields.get(key);
		List<String> list = new ArrayList<String>();
		if (values != null) {
			for (String v : values) {
				for (String item : v.split(",")) {
					if (!item.trim().isEmpty()) {
						list.add(item.trim());
					}
				}
			}
		}
		return list;
	}

	/** A number field; def when absent or not a number. */
	public int num(String key, int def) {
		try {
			return Integer.parseInt(get(key));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** The page asked for (field page, or pages), from 1. */
	public int page() {
		int page = num("page", num("pages", 1));
		return page < 1 ? 1 : page;
	}

	/** The user's uid, "" when logged out. */
	public String uid() {
		return user == null ? "" : Store.str(user, "uid");
	}

	/** The file sent under that part name (any case), or null. */
	public FilePart file(String name) {
		return files.get(name.toLowerCase());
	}

	private void add(String key, String value) {
		if (key.endsWith("[]")) {
			key = key.substring(0, key.length() - 2);
		}
		List<String> values = fields.get(key);
		if (values == null) {
			values = new ArrayList<String>();
			fields.put(key, values);
		}
		values.add(value);
	}

	private void addQuery(String query) {
		if (query == null) {
			return;
		}
		for (String pair : query.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			add(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
		}
	}

	/** URL-decoded; a value the app did not encode (a bare % or non-ASCII) is kept as sent. */
	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (IllegalArgumentException e) {
			return s;
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private void addMultipart(byte[] body, String contentType) {
		String boundary = null;
		for (String param : contentType.split(";")) {
			param = param.trim();
			if (param.startsWith("boundary=")) {
				boundary = param.substring("boundary=".length()).replace("\"", "");
			}
		}
		if (boundary == null) {
			return;
		}
		byte[] delimiter = ("--" + boundary).getBytes(UTF8);
		int start = indexOf(body, delimiter, 0);
		while (start >= 0) {
			int headStart = start + delimiter.length;
			if (headStart + 1 < body.length && body[headStart] == '-' && body[headStart + 1] == '-') {
				break; // the closing delimiter
			}
			headStart += 2; // CRLF after the delimiter
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(UTF8), headStart);
			int next = indexOf(body, delimiter, headStart);
			if (headEnd < 0 || next < 0) {
				break;
			}
			String head = new String(body, headStart, headEnd - headStart, UTF8);
			byte[] content = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
			String name = headerParam(head, "name");
			String filename = headerParam(head, "filename");
			if (name != null) {
				if (filename != null) {
					files.put(name.toLowerCase(), new FilePart(filename, headerValue(head, "content-type"), content));
				} else {
					add(name, new String(content, UTF8));
				}
			}
			start = next;
		}
	}

	private static String headerParam(String head, String param) {
		String lower = head.toLowerCase();
		int at = lower.indexOf("; " + param + "=\"");
		if (at < 0) {
			return null;
		}
		int from = at + param.length() + 4;
		int end = head.indexOf('"', from);
		return end < 0 ? null : head.substring(from, end);
	}

	private static String headerValue(String head, String name) {
		for (String line : head.split("\r\n")) {
			if (line.toLowerCase().startsWith(name + ":")) {
				return line.substring(name.length() + 1).trim();
			}
		}
		return null;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
