/*
 * Loads a file fully into memory through FilesRead and passes the bytes to StreamsCompression to
 * compress or decompress them. Each operation has two loading paths: one read sized from the file
 * channel, or a copy in bufferSize chunks into a growable array. One variant also writes the
 * compressed bytes into the Android cache directory. Each call creates its own FilesRead, so calls
 * share no state.
 */
package pl.torvavik.base.common.utils.files;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.DataFormatException;

import pl.torvavik.base.common.arrays.ExpandableByteArray;
import pl.torvavik.base.common.utils.streams.compression.StreamsCompression;

public class FilesCompression {

    /**
     * Appended to the source file name to name the cached compressed copy.
     */
    private static final String COMPRESSED_FILE_SUFFIX = ".zlib";

    public byte[] compressInFly(File ofFile) throws IOException {
        FilesRead filesRead = new FilesRead();
        // The whole file goes into one array. FilesRead throws IOException first when the size
        // exceeds the reported free memory.
        byte[] bytes = filesRead.getBytesFromFileViaChannelSize(ofFile);
        return StreamsCompression.compress(bytes);
    }


    public byte[] compressInFly(File ofFile, int bufferSize) throws IOException
    {
        FilesRead filesRead = new FilesRead();
        // bufferSize only sets the read chunk size; the array grows until the end of the stream.
        ExpandableByteArray ebArray = filesRead.readFileToExpandableArray(ofFile,bufferSize);
        byte[] bytes = ebArray.toByteArray();
        return StreamsCompression.compress(bytes);
    }

    /**
     * Compresses as {@link #compressInFly(File)} does and writes the result into the app's cache
     * dir as the file's name plus ".zlib", replacing an earlier one.
     * @return the compressed file
     */
    public File compressViaCacheViaChannelSize(Context context, File ofFile) throws IOException {
        byte[] compressed = compressInFly(ofFile);
        File compressedFile = new File(context.getCacheDir(), ofFile.getName() + COMPRESSED_FILE_SUFFIX);
        // The stream is opened before try so that finally can close it even when the write fails.
        FileOutputStream outputStream = new FileOutputStream(compressedFile);
        try {
            outputStream.write(compressed);
        } finally {
            outputStream.close();
        }
        return compressedFile;
    }

    public byte[] decompressInFly(File ofFile) throws IOException, DataFormatException {
        FilesRead filesRead = new FilesRead();
        // Malformed compressed input surfaces as DataFormatException from
        // StreamsCompression.decompress.
        byte[] bytes = filesRead.getBytesFromFileViaChannelSize(ofFile);
        return StreamsCompression.decompress(bytes);
    }


    public byte[] decompressInFly(File ofFile, int bufferSize) throws IOException, DataFormatException {
        FilesRead filesRead = new FilesRead();
        ExpandableByteArray ebArray = filesRead.readFileToExpandableArray(ofFile,bufferSize);
        byte[] bytes = ebArray.toByteArray();
        return StreamsCompression.decompress(bytes);
    }
}
