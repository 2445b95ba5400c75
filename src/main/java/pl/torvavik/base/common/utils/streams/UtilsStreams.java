package pl.torvavik.base.common.utils.streams;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stream and char helpers.
 */
public class UtilsStreams {

    private static final int BUFFER_SIZE = 1024;

    /**
     * Makes a string of the chars as they are, one char per UTF-16 unit.
     */
    public static String nativeCharsToString(char[] chars) {
        return new String(chars);
    }

    /**
     * Copies the stream into a file of the given name in the app's cache dir.
     * @see #getFileFromStream(Context, InputStream, String, File)
     */
    public static File getFileFromStream(Context context, InputStream inputStream, String fileName) throws IOException {
        return getFileFromStream(context, inputStream, fileName, context.getCacheDir());
    }

    /**
     * Copies the stream into a file of the given name in dir, replacing a file already there. The
     * stream is read to its end and closed.
     * @return the written file
     */
    public static File getFileFromStream(Context context, InputStream inputStream, String fileName, File dir) throws IOException {
        File file = new File(dir, fileName);
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            byte[] buffer = new byte[BUFFER_SIZE];
            int count;
            while ((count = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, count);
            }
        } finally {
            if (outputStream != null) {
                outputStream.close();
            }
            inputStream.close();
        }
        return file;
    }
}
