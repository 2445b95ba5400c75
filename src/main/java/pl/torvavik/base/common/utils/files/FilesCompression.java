package pl.torvavik.base.common.utils.files;

import java.io.File;
import java.io.IOException;
import java.util.zip.DataFormatException;

import pl.torvavik.base.common.arrays.ExpandableByteArray;
import pl.torvavik.base.common.utils.streams.compression.StreamsCompression;

/**
 * Each method reads the whole file into memory first and then compresses or decompresses that
 * array in one go.
 */
public class FilesCompression {

    /**
     * Reads through the channel-size path, so a file over the free-memory limit fails with
     * IOException before compression.
     */
    public byte[] compressInFly(File ofFile) throws IOException {
        FilesRead filesRead = new FilesRead();
        byte[] bytes = filesRead.getBytesFromFileViaChannelSize(ofFile);
        return StreamsCompression.compress(bytes);
    }


    /**
     * The bufferSize variant reads in chunks into an ExpandableByteArray, then copies it into one
     * plain array.
     */
    public byte[] compressInFly(File ofFile, int bufferSize) throws IOException
    {
        FilesRead filesRead = new FilesRead();
        ExpandableByteArray ebArray = filesRead.readFileToExpandableArray(ofFile,bufferSize);
        byte[] bytes = ebArray.toByteArray();
        return StreamsCompression.compress(bytes);
    }

    public byte[] decompressInFly(File ofFile) throws IOException, DataFormatException {
        FilesRead filesRead = new FilesRead();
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
