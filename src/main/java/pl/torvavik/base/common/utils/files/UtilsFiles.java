package pl.torvavik.base.common.utils.files;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import pl.torvavik.base.common.utils.streams.read.ReadInputStream;

/**
 * File helpers: copy, read, save, bitmaps and gzip-compressed serialized objects.
 */
public class UtilsFiles {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * Copies the content of from into to, replacing what to held.
     */
    public static void copyFile(File from, File to) throws IOException {
        FileInputStream inputStream = new FileInputStream(from);
        FileOutputStream outputStream;
        try {
            outputStream = new FileOutputStream(to);
        } catch (IOException e) {
            inputStream.close();
            throw e;
        }
        FileChannel inChannel = inputStream.getChannel();
        FileChannel outChannel = outputStream.getChannel();
        try {
            long size = inChannel.size();
            long position = 0;
            // transferTo may move fewer bytes than asked
            while (position < size) {
                position += inChannel.transferTo(position, size - position, outChannel);
            }
        } finally {
            inChannel.close();
            outChannel.close();
        }
    }

    /**
     * The display name a content provider gives for the uri; for any other uri, or when the
     * provider has none, the last segment of its path.
     */
    public static String getFileName(Context context, Uri uri) {
        String fileName = null;
        if ("content".equals(uri.getScheme())) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        fileName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return fileName != null ? fileName : uri.getLastPathSegment();
    }

    /**
     * Reads the whole file as UTF-8 text.
     */
    public static String readFromFile(File file) throws IOException {
        FileInputStream inputStream = new FileInputStream(file);
        try {
            return new String(ReadInputStream.readFully(inputStream), UTF_8);
        } finally {
            inputStream.close();
        }
    }

    /**
     * Writes the bytes into a file of the given name in the app's cache dir, replacing a file
     * already there.
     * @return the written file
     */
    public static File saveBytesToFile(Context context, byte[] bytes, String fileName) throws IOException {
        File file = new File(context.getCacheDir(), fileName);
        FileOutputStream outputStream = new FileOutputStream(file);
        try {
            outputStream.write(bytes);
        } finally {
            outputStream.close();
        }
        return file;
    }

    public static File getExternalStorageDirectory() {
        return Environment.getExternalStorageDirectory();
    }

    /**
     * @return the decoded bitmap, or null when the file is not an image BitmapFactory can decode
     */
    public static Bitmap decodeFileToBitmap(File file) throws IOException {
        FileInputStream inputStream = new FileInputStream(file);
        try {
            return BitmapFactory.decodeStream(inputStream);
        } finally {
            inputStream.close();
        }
    }

    /**
     * Serializes the object into the file at path, gzip-compressed; read back by
     * {@link #loadGZipObject(String)}.
     */
    public static void saveGZipObject(Object object, String path) throws IOException {
        ObjectOutputStream outputStream = new ObjectOutputStream(new GZIPOutputStream(new FileOutputStream(path)));
        try {
            outputStream.writeObject(object);
        } finally {
            outputStream.close();
        }
    }

    /**
     * Reads an object written by {@link #saveGZipObject(Object, String)}.
     * @throws IOException also when the object's class is not known here
     */
    public static Object loadGZipObject(String path) throws IOException {
        FileInputStream fileStream = new FileInputStream(path);
        ObjectInputStream inputStream;
        try {
            inputStream = new ObjectInputStream(new GZIPInputStream(fileStream));
        } catch (IOException e) {
            fileStream.close();
            throw e;
        }
        try {
            return inputStream.readObject();
        } catch (ClassNotFoundException e) {
            throw new IOException(e);
        } finally {
            inputStream.close();
        }
    }
}
