package server;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;

/**
 * Part of the stand-in for the app's HTTP JSON backend (see StandInServer): the front that takes
 * the app's connections and passes them on to the JDK HttpServer behind it. Some of the app's
 * requests carry Chinese text unencoded in the URL (report and delete reasons), that is raw UTF-8
 * bytes in the request line, which a web server takes as sent but the JDK HttpServer refuses with
 * 400. The front percent-encodes those bytes (as %XX, which Req decodes as UTF-8) and passes
 * everything else through unchanged.
 */
final class Front {

	private static final Charset LATIN1 = Charset.forName("ISO-8859-1");

	private Front() {
	}

	/** Listens on 127.0.0.1:port (0: a free one) and relays each connection to the local target port. */
	static ServerSocket start(int port, final int target) throws IOException {
		final ServerSocket listener = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		daemon(new Runnable() {
			@Override
			public void run() {
				while (!listener.isClosed()) {
					try {
						relay(listener.accept(), target);
					} catch (IOException e) {
						// closed: the server stops
					}
				}
			}
		});
		return listener;
	}

	private static void relay(final Socket client, int target) throws IOException {
		final Socket server = new Socket(InetAddress.getByName("127.0.0.1"), target);
		daemon(new Runnable() {
			@Override
			public void run() {
				try {
					requests(new BufferedInputStream(client.getInputStream()), server.getOutputStream());
				} catch (IOException e) {
					// the connection ended
				} finally {
					close(client, server);
				}
			}
		});
		daemon(new Runnable() {
			@Override
			public void run() {
				try {
					InputStream in = server.getInputStream();
					OutputStream out = client.getOutputStream();
					byte[] buffer = new byte[8192];
					for (int n; (n = in.read(buffer)) != -1;) {
						out.write(buffer, 0, n);
						out.flush();
					}
				} catch (IOException e) {
					// the connection ended
				} finally {
					close(client, server);
				}
			}
		});
	}

	/** Copies the requests of a connection: each head with its first line's bytes above 0x7f encoded, then its body. */
	private static void requests(InputStream in, OutputStream out) throws IOException {
		while (true) {
			ByteArrayOutputStream head = new ByteArrayOutputStream();
			boolean firstLine = true;
			int last4 = 0;
			int b;
			while ((b = in.read()) != -1) {
				if (firstLine && b >= 0x80) {
					head.write(String.format("%%%02X", b).getBytes(LATIN1));
				} else {
					head.write(b);
				}
				firstLine &= b != '\n';
				last4 = last4 << 8 | b;
				if (last4 == 0x0d0a0d0a) {
					break;
				}
			}
			out.write(head.toByteArray());
			out.flush();
			if (b == -1) {
				return;
			}
			long length = 0;
			for (String line : new String(head.toByteArray(), LATIN1).split("\r\n")) {
				if (line.toLowerCase().startsWith("content-length:")) {
					length = Long.parseLong(line.substring("content-length:".length()).trim());
				}
			}
			byte[] buffer = new byte[8192];
			while (length > 0) {
				int n = in.read(buffer, 0, (int) Math.min(buffer.length, length));
				if (n == -1) {
					return;
				}
				out.write(buffer, 0, n);
				length -= n;
			}
			out.flush();
		}
	}

	private static void close(Socket... sockets) {
		for (Socket socket : sockets) {
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	private static void daemon(Runnable runnable) {
		Thread thread = new Thread(runnable, "stand-in front");
		thread.setDaemon(true);
		thread.start();
	}
}
