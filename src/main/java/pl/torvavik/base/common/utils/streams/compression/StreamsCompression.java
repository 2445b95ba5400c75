package pl.torvavik.base.common.utils.streams.compression;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * In-memory zlib (deflate) compression of whole byte arrays.
 */
public class StreamsCompression {

    private static final int BUFFER_SIZE = 1024;

    /**
     * Compresses with the default level into the zlib format read by {@link #decompress(byte[])}.
     */
    public static byte[] compress(byte[] data) throws IOException {
        Deflater deflater = new Deflater();
        deflater.setInput(data);
        deflater.finish();
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(data.length);
        byte[] buffer = new byte[BUFFER_SIZE];
        try {
            while (!deflater.finished()) {
                int count = deflater.deflate(buffer);
                outputStream.write(buffer, 0, count);
            }
        } finally {
            deflater.end();
            outputStream.close();
        }
        return outputStream.toByteArray();
    }

    /**
     * Decompresses data made by {@link #compress(byte[])}.
     * @throws DataFormatException if the data is not zlib data or ends before the stream does
     */
    public static byte[] decompress(byte[] data) throws IOException, DataFormatException {
        Inflater inflater = new Inflater();
        inflater.setInput(data);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(data.length);
        byte[] buffer = new byte[BUFFER_SIZE];
        try {
            while (!inflater.finished()) {
                int count = inflater.inflate(buffer);
                // nothing more can come out of a stream that wants more input than was given
                if (count == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    throw new DataFormatException("Compressed data ends before its stream does");
                }
                outputStream.write(buffer, 0, count);
            }
        } finally {
            inflater.end();
            outputStream.close();
        }
        return outputStream.toByteArray();
    }
}
