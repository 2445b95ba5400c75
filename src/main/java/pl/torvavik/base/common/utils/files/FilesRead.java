/*
 * Reads whole files into memory in one of two ways. The first copies a stream in fixed-size chunks
 * into a growable ExpandableByteArray. The second takes a shared lock on the channel, checks the
 * file size against reported free memory and reads into one exactly sized array. The File-based
 * variants resolve the canonical path and then use the String-path method. Logging goes through
 * the root logger from RootLogger.
 */
package pl.torvavik.base.common.utils.files;

import ch.qos.logback.classic.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

import pl.torvavik.base.android.utils.memory.UtilsMemory;
import pl.torvavik.base.common.arrays.ExpandableByteArray;
import pl.torvavik.base.common.logging.core.RootLogger;

public class FilesRead {

    private static Logger getLogger() {
        return RootLogger.get().getRootLogger();
    }

    public ExpandableByteArray readFileToExpandableArray(File ofFile, int bufferSize) throws IOException {

        ofFile.canRead();
        byte[] buffer = new byte[bufferSize];
        ExpandableByteArray eba = new ExpandableByteArray(buffer.length);
        FileInputStream fis = new FileInputStream(ofFile);
        FileChannel fisChannel = fis.getChannel();
        // The size is only logged; the loop below reads until end of stream whatever the size.
        long size = fisChannel.size();
        getLogger().debug("... will read file to expandable array expected size: {}", size);

        try {
            int read;
            while ( (read = fis.read(buffer)) != -1) {
                // Only the bytes actually read are copied, so a short final chunk adds no stale
                // buffer data.
                eba.write(buffer, 0, read);
            }
        } finally {
            fis.close();
        }

        return eba;
    }

    public ExpandableByteArray readFileToExpandableArrayViaChannelSize(File ofFile) throws IOException
    {
        String fileCanonicalPath = ofFile.getCanonicalPath();
        byte[] bytes = getBytesFromFileViaChannelSize(fileCanonicalPath);
        // Capacity is set to the exact file length before the bytes are inserted.
        ExpandableByteArray eba = new ExpandableByteArray(bytes.length);
        eba.insert(bytes);
        return eba;
    }


    public byte[] getBytesFromFileViaChannelSize(File file) throws IOException
    {
        String canonicalPath = file.getCanonicalPath();
        return getBytesFromFileViaChannelSize(canonicalPath);
    }

    /**
     * Takes a shared lock over the first Integer.MAX_VALUE bytes. tryLock returns null when
     * another process holds a conflicting lock, and then the read goes ahead unlocked. Throws
     * IOException when size is above the free memory reported by getFreeMemoryKb.
     */
    public byte[] getBytesFromFileViaChannelSize(String canonicalFileName) throws IOException {
        FileInputStream fis = new FileInputStream(canonicalFileName);
        FileChannel fileChannel = fis.getChannel();
        FileLock lockedRead = null;
        byte[] bytes;
        try {
            lockedRead = fileChannel.tryLock(0, Integer.MAX_VALUE, true);
            int size = (int) fileChannel.size();
            long freeMemKb = UtilsMemory.getFreeMemoryKb(10 );
            // Compares bytes with kilobytes times 1024 in long arithmetic. For example, a
            // 2097152-byte file with 1500 KB free exceeds 1536000 and throws.
            if(size > freeMemKb * 1024L) {
                throw new IOException("Cannot read file into memory (limit) - file size: " + size + " free memory: " + freeMemKb);
            }
            bytes = new byte[size];
            // a single read is not guaranteed to fill the whole array
            int offset = 0;
            int read;
            // Loops until the array is full or the stream ends early. If the file shrank after
            // sizing, the unfilled tail stays zero.
            while (offset < bytes.length && (read = fis.read(bytes, offset, bytes.length - offset)) != -1) {
                offset += read;
            }

        } finally {
            // The lock is released before the channel that owns it is closed.
            if(lockedRead!=null) {
                lockedRead.release();
            }
            fileChannel.close();
        }

        return bytes;
    }
}
