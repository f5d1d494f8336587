package pl.com.norveno.android.libs.commons.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * {@link InputStream} and {@link OutputStream} helper methods.
 *
 * <p>Utility class</p>
 */
public final class StreamHelper {

	private static final int BUFFER_SIZE = 8192;

	/**
	 * Copies everything left in the input to the output. Neither stream is closed.
	 * @param in source stream
	 * @param out destination stream
	 * @throws IOException - on read/write error
	 */
	public static void copyStream(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[BUFFER_SIZE];
		for (int count; (count = in.read(buffer)) != -1; ) {
			out.write(buffer, 0, count);
		}
		out.flush();
	}
}
