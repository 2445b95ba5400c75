package pl.torvavik.base.common.utils.streams.read;

import ch.qos.logback.classic.Logger;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.Arrays;

import pl.torvavik.base.common.logging.core.RootLogger;

public class ReadInputStream {

	private static final int			DEFAULT_BUFFER_SIZE = 1024;

	private static Logger getLogger() {
		return RootLogger.get().getRootLogger();
	}

	/**
	 * Read data from input stream
	 * <p>
	 * 
	 * @param is
	 *            input stream
	 * @return array of bytes
	 * @throws java.io.IOException
	 * @throws SocketTimeoutException
	 * @see ReadInputStream#readFully(InputStream, int, boolean, int)
	 */
	public static byte[] readFully(InputStream is, int bufferSize) throws IOException,
			SocketTimeoutException {
		// Integer.MAX_VALUE counts as unlimited, so readAll cannot raise EOFException on these
		// paths.
		return readFully(is, Integer.MAX_VALUE, true, bufferSize, false);
	}

	/**
	 * Read data from input stream
	 * 
	 * @param is
	 *            input stream
	 * @return byte[]
	 * @throws java.io.IOException
	 */
	public static byte[] readFully(InputStream is) throws IOException, SocketTimeoutException {
		return readFully(is, Integer.MAX_VALUE, true, DEFAULT_BUFFER_SIZE, false);
	}
	
	/**
	 * Read data from input stream
	 * 
	 * @param is
	 *            input stream
	 * @param length
	 *            maximum read size, or -1 unlimited
	 * @param readAll
	 *            true, read all
	 * @return byte[]
	 * @throws java.io.IOException
	 */

	public static byte[] readFully(InputStream is, int length, boolean readAll, int bufferSize,boolean test)
			throws IOException, SocketTimeoutException {
		// The test variant reads the same way and only adds timing logs.
		return (test) ? readFullyTest(is, length, readAll,bufferSize) : readFully(is, length, readAll,
				bufferSize);
	}				
	
	public static byte[] readFullyTest(InputStream is, int length, boolean readAll,int bufferSize)
			throws IOException {
		byte[] output = new byte[0];
		if (length == -1) {
			length = Integer.MAX_VALUE;
		}
		int pos = 0;
		int loop = 1;
		long startTime = System.currentTimeMillis();
		getLogger().debug(">>> readFully:  start read bytes..", output.length,startTime);
		while (pos < length) {
			getLogger().debug(">>> readFully: loop cnt {}", loop++);
			int bytesToRead;
			if (pos >= output.length) { // Only expand when there's no room
				bytesToRead = Math.min(length - pos,
						output.length+bufferSize);
				// here we check bytesToRead again
				if (output.length < pos + bytesToRead) {
					// allow expand
					getLogger().debug(">>> readFully:  expanding array << dt + {} ms.",System.currentTimeMillis() - startTime);
					output = Arrays.copyOf(output, pos + bytesToRead);
				}
			} else {
				//we already have some allocated memory in array
				bytesToRead = output.length - pos;
			}
			getLogger().debug(">>> readFully: trying to read {} bytes using read(buff) << dt +{} ms", bytesToRead, System.currentTimeMillis() - startTime);
			int cc = is.read(output, pos, bytesToRead);
			getLogger().debug(">>> readFully: i read {} bytes using read(buff) << dt +{} ms", cc, System.currentTimeMillis() - startTime);
			if (cc < 0) {
				if (readAll && length != Integer.MAX_VALUE) {
					throw new EOFException("Detect premature EOF");
				} else {
					if (output.length != pos) {
						//copy exactly to new array to save memory
						output = Arrays.copyOf(output, pos);
						getLogger().debug(">>> readFully: have copied {} bytes to new array << dt +{} ms", output.length, System.currentTimeMillis() - startTime);
					}
					break;
				}
			}
			pos += cc;
		}
		long endTime = System.currentTimeMillis();
		getLogger().debug(">>> readFully:  {} bytes read in {}  ms.",output.length,endTime - startTime);
		return output;
	}

	/**
	 * Read data from input stream
	 * 
	 * @param is
	 *            input bytes stream
	 * @param length
	 *            maximum read size, or -1 unlimited
	 * @param readAll
	 *            throws {@link java.io.EOFException} if required length are not met
	 * @return read bytes or empty array if no content
	 * @throws java.io.IOException
	 * @throws SocketTimeoutException
	 * @see ReadInputStream#readFully(InputStream, int, boolean, int, boolean)
	 */
	public static byte[] readFully(InputStream is, int length, boolean readAll,int bufferSize)
			throws IOException, SocketTimeoutException {
		byte[] output = new byte[0];
		// -1 means unlimited; a length of 0 skips the loop and returns an empty array.
		if (length == -1) {
			length = Integer.MAX_VALUE;
		}
		int pos = 0;
		while (pos < length) {
			int bytesToRead;
			if (pos >= output.length) { // Only expand when there's no room
				// Growth takes the current length plus bufferSize, roughly doubling: with 1024,
				// full reads give arrays of 1024, 3072, 7168. Capping at length - pos keeps the
				// array no larger than length.
				bytesToRead = Math.min(length - pos,
						output.length+bufferSize);

				// here we check bytesToRead again
				if (output.length < pos + bytesToRead) {
					// allow expand
					output = Arrays.copyOf(output, pos + bytesToRead);
				}
			} else {
				//we already have some allocated memory in array
				bytesToRead = output.length - pos;
			}
			// read may return fewer bytes than asked; the next pass fills the rest of the array
			// before growing it again.
			int cc = is.read(output, pos, bytesToRead);
			if (cc < 0) {
				// Early end of stream is an error only when readAll is set and a finite length was
				// given; otherwise the bytes read so far are returned.
				if (readAll && length != Integer.MAX_VALUE) {
					throw new EOFException("Detect premature EOF");
				} else {
					// Trims the spare tail so the result length equals the bytes read; reaching
					// length needs no trim, since the array never exceeds it.
					if (output.length != pos) {
						//copy exactly to new array to save memory
						output = Arrays.copyOf(output, pos);
						
					}
					break;
				}
			}
			pos += cc;
		}
		return output;
	}
}
