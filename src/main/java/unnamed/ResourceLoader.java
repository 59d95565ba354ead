/*
 * Opens resources under /bin/ by reading them fully into memory and wrapping the bytes in a
 * DataInputStream. One stream is held at a time, and opening a new one closes the previous one
 * first.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ResourceLoader {

	private static DataInputStream stream;

	public static DataInputStream openStream(String name) throws IOException {
		closeStream();
		InputStream in = ResourceLoader.class.getResourceAsStream("/bin/" + name);
		// A missing resource throws an IOException carrying the path, rather than returning null.
		if (in == null)
			throw new IOException("/bin/" + name);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;)
			out.write(buffer, 0, n);
		in.close();
		stream = new DataInputStream(new ByteArrayInputStream(out.toByteArray()));
		return stream;
	}

	public static DataInputStream open(String name) throws IOException {
		return openStream(name);
	}

	public static void close() throws IOException {
		if (stream != null)
			stream.close();
		stream = null;
	}

	/**
	 * Swallows close errors so callers need not catch them; the field is cleared either way.
	 */
	public static void closeStream() {
		try {
			close();
		} catch (IOException e) {
			stream = null;
		}
	}

	public static void release() {
		closeStream();
	}
}
