/*
 * Implements IStateControl over files: relative names are resolved against the context's files
 * dir, objects are written and read with Java serialization, text is written and read as UTF-8,
 * and directories are made on demand. The methods that start with clearError do not throw on
 * failure: they record an error code and message with setError, which also logs a warning, and
 * callers then read them through hasError, getErrorCode and getErrorMessage. getDir and the
 * methods built on it throw IllegalStateException without a context; the String overloads of
 * saveData, readObjectData and delete catch that and record ERROR_NULL instead. move tries a
 * rename first and falls back to a recursive copy followed by a recursive delete.
 */
package pl.torvavik.base.android.storage;

import android.content.Context;
import android.support.annotation.Nullable;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.Charset;

import ch.qos.logback.classic.Logger;
import pl.torvavik.base.common.logging.core.RootLogger;
import pl.torvavik.projects.android.datezone.dao.VirtualFile;
import pl.torvavik.projects.android.datezone.dao.basic.IContainer;
import pl.torvavik.projects.android.datezone.dao.usr.IStateControl;
import pl.torvavik.projects.android.datezone.dao.usr.IVirtualFile;

/**
 * Keeps objects and files in the app's private storage (the files dir of the context): objects
 * are stored with Java serialization under a file name, directories are made on demand. Each
 * call resets the error state, so {@link #hasError()} and {@link #getErrorCode()} tell how the
 * last call went.
 *
 * @param <T> type of the objects stored
 */
public class UserDirectoryController<T> implements IStateControl<T> {

    /**
     * A fixed charset, so text reads back the same whatever the device's default charset is.
     */
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    @Nullable
    private final Context _context;

    /**
     * ERROR_NONE means the last operation that reset the error state succeeded; the message is
     * null in that case.
     */
    private int _errorCode = ERROR_NONE;

    private String _errorMessage;

    public UserDirectoryController(Context context) {
        // The application context lives as long as the process, so holding it keeps no
        // shorter-lived context, such as an activity, alive; the given context is used when it has
        // none, and a null context makes every path lookup throw.
        _context = context != null ? context.getApplicationContext() != null ? context.getApplicationContext() : context : null;
    }

    private static Logger getLogger() {
        return RootLogger.get().getRootLogger();
    }

    private void clearError() {
        _errorCode = ERROR_NONE;
        _errorMessage = null;
    }

    private void setError(int errorCode, String errorMessage) {
        _errorCode = errorCode;
        _errorMessage = errorMessage;
        getLogger().warn("UserDirectoryController error {}: {}", errorCode, errorMessage);
    }

    /**
     * @return the files dir of the app
     * @throws IllegalStateException without a context
     */
    private File getBaseDir() throws IllegalStateException {
        if (_context == null) {
            throw new IllegalStateException("UserDirectoryController without context!");
        }
        return _context.getFilesDir();
    }

    /**
     * A relative name is taken inside the app's files dir, an absolute path as it is.
     */
    private File resolve(String fileName) throws IllegalStateException {
        File file = new File(fileName);
        // For example, "state.bin" becomes files-dir/state.bin, while "/data/x/state.bin" is used
        // unchanged.
        return file.isAbsolute() ? file : new File(getBaseDir(), fileName);
    }

    //region objects

    @Override
    public void saveData(T dataRef, File f) {
        clearError();
        if (dataRef == null || f == null) {
            setError(ERROR_NULL, "Nothing to save or no file: " + f);
            return;
        }
        File parent = f.getParentFile();
        // Missing parent directories are made first; FileOutputStream fails when the directory
        // does not exist.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            setError(ERROR_IO, "Can't create dir " + parent);
            return;
        }
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(f)));
            out.writeObject(dataRef);
            out.flush();
        } catch (NotSerializableException e) {
            setError(ERROR_NOT_SERIALIZABLE, e.getMessage());
        } catch (IOException e) {
            setError(ERROR_IO, e.getMessage());
        } finally {
            closeQuietly(out);
        }
        // Runs after the stream is closed; the delete result is ignored, and the recorded error
        // stays.
        if (hasError()) {
            // no half written object is left behind
            f.delete();
        }
    }

    @Override
    public void saveData(T dataRef, String fileName) {
        // The inner saveData resets the error itself; this catch only covers resolve throwing for
        // lack of a context.
        try {
            saveData(dataRef, resolve(fileName));
        } catch (IllegalStateException e) {
            setError(ERROR_NULL, e.getMessage());
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public T readObjectData(File file) {
        clearError();
        if (file == null) {
            setError(ERROR_NULL, "No file to read");
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)));
            // Because of erasure the cast to T is not checked at runtime, so an object of another
            // type is returned here and only fails where the caller uses it as T.
            return (T) in.readObject();
        } catch (InvalidClassException e) {
            setError(ERROR_SUID, e.getMessage());
        } catch (ClassNotFoundException e) {
            setError(ERROR_CNF, e.getMessage());
        } catch (ClassCastException e) {
            setError(ERROR_CNF, e.getMessage());
        } catch (IOException e) {
            setError(ERROR_IO, e.getMessage());
        } finally {
            closeQuietly(in);
        }
        // null on every failure; a stored null object also gives null, and only hasError tells the
        // two apart.
        return null;
    }

    @Override
    public T readObjectData(String fileName) {
        try {
            return readObjectData(resolve(fileName));
        } catch (IllegalStateException e) {
            setError(ERROR_NULL, e.getMessage());
            return null;
        }
    }

    @Override
    public void clearObjectData(String fileName) {
        delete(fileName);
    }

    @Override
    public boolean delete(String absolutePath) {
        clearError();
        try {
            File file = resolve(absolutePath);
            // File.delete also returns false for a missing file or a non-empty directory, so both
            // record ERROR_IO.
            boolean deleted = file.delete();
            if (!deleted) {
                setError(ERROR_IO, "Can't delete " + file);
            }
            return deleted;
        } catch (IllegalStateException e) {
            setError(ERROR_NULL, e.getMessage());
            return false;
        }
    }

    @Override
    public <A> IStateControl<A> asNew(Class<A> nType) {
        // The type is not used: the result is a new controller on the same context, with its own
        // error state.
        return new UserDirectoryController<>(_context);
    }

    //endregion

    //region dirs

    /**
     * Dir of the container: the node names of its parents and its own under {@link #ROOT_NODE_DIR}.
     *
     * @throws InstantiationException when the container or one of its node names is missing
     */
    @Override
    public <C extends IContainer<C>> File getRootDir(C container) throws InstantiationException {
        if (container == null) {
            throw new InstantiationException("No container to get root dir for!");
        }
        StringBuilder path = new StringBuilder();
        C node = container;
        // Walks up through getParentContainer until it reaches null and puts each name in front; a
        // chain of "a", "b" and "c" from the top gives "/a/b/c", which the leading separator
        // removal turns into "a/b/c".
        while (node != null) {
            String nodeName = node.getNodeName();
            if (nodeName == null) {
                throw new InstantiationException("Container without node name: " + node);
            }
            path.insert(0, File.separator + nodeName);
            node = node.getParentContainer();
        }
        try {
            // getDir makes ROOT_NODE_DIR, but the container's own path below it is not created
            // here.
            return new File(getDir(ROOT_NODE_DIR), path.substring(1));
        } catch (IllegalStateException e) {
            throw new InstantiationException(e.getMessage());
        }
    }

    @Override
    public File getDir(String dirName) throws IllegalStateException {
        // made on demand, as Context.getDir makes its directory: files are then made right in it
        File dir = new File(getBaseDir(), dirName);
        // The mkdirs result is ignored, so the dir is returned even when it could not be made.
        dir.mkdirs();
        return dir;
    }

    @Override
    public File getSubDir(String dirName, String subDirName) throws IllegalStateException {
        // Only the parent dir is made; the subdir is just a path.
        return new File(getDir(dirName), subDirName);
    }

    @Override
    public File getSubDir(File dir, String subDirName) {
        return new File(dir, subDirName);
    }

    @Override
    public File getFile(String dirName, String subDirName, String fileName) throws IllegalStateException {
        return new File(getSubDir(dirName, subDirName), fileName);
    }

    @Override
    public String[] getFileList(String dirName) throws IllegalStateException {
        String[] list = getDir(dirName).list();
        // list() gives null when the path is not a readable directory; an empty array is returned
        // instead.
        return list != null ? list : new String[0];
    }

    @Override
    public boolean createDir(File dir) {
        clearError();
        // An existing directory counts as success, while an existing plain file at that path
        // fails, because mkdirs returns false for it.
        boolean created = dir != null && (dir.isDirectory() || dir.mkdirs());
        if (!created) {
            setError(ERROR_IO, "Can't create dir " + dir);
        }
        return created;
    }

    @Override
    public boolean createSubDirIfNotExist(String dirName, String subDirName) throws IllegalStateException {
        return createDir(getSubDir(dirName, subDirName));
    }

    @Override
    public boolean createSubDirIfNotExist(File dir, String subDirName) throws IllegalStateException {
        return createDir(getSubDir(dir, subDirName));
    }

    /**
     * An existing file or dir counts as made; a missing one is made as a dir.
     */
    @Override
    public boolean createFileOrSubDirIfNotExist(File f) {
        // An existing path returns true without resetting the error state; only the createDir path
        // records an outcome.
        return f != null && (f.exists() || createDir(f));
    }

    @Override
    public boolean createFileOrSubDirIfNotExist(IVirtualFile virtualDir) {
        return virtualDir != null && createFileOrSubDirIfNotExist(virtualDir.getAsFile());
    }

    @Override
    public boolean subDirExist(File subDir) {
        return subDir != null && subDir.isDirectory();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <F extends File, C extends IContainer<C>, V extends IVirtualFile<C>> V getVirtualSubDir(F subDir, String name) {
        // Unchecked cast: V is whatever the caller expects, and the object is always a
        // VirtualFile.
        return (V) new VirtualFile<C>(subDir, name, this);
    }

    @Override
    public IVirtualFile getAsVirtualSubDir(File dir, String name) {
        return new VirtualFile(dir, name, this);
    }

    /**
     * Moves the file or dir to the destination: renamed when possible, otherwise copied and the
     * source deleted.
     *
     * @param source the file or dir moved
     * @param destination where it goes
     */
    @Override
    public boolean move(File source, File destination) {
        clearError();
        if (source == null || destination == null || !source.exists()) {
            setError(ERROR_NULL, "Nothing to move: " + source);
            return false;
        }
        File parent = destination.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            setError(ERROR_IO, "Can't create dir " + parent);
            return false;
        }
        // renameTo fails across file systems, among other cases, and the copy handles those.
        if (source.renameTo(destination)) {
            return true;
        }
        try {
            // If the copy throws part way through, the source is kept and the destination may hold
            // a partial copy.
            copy(source, destination);
            // Failures while deleting are ignored, so move can return true while part of the
            // source is still there.
            deleteRecursive(source);
            return true;
        } catch (IOException e) {
            setError(ERROR_IO, e.getMessage());
            return false;
        }
    }

    private void copy(File from, File to) throws IOException {
        if (from.isDirectory()) {
            // An existing destination directory is reused, and files copied into it overwrite
            // files of the same name.
            if (!to.isDirectory() && !to.mkdirs()) {
                throw new IOException("Can't create dir " + to);
            }
            String[] children = from.list();
            if (children != null) {
                for (String child : children) {
                    copy(new File(from, child), new File(to, child));
                }
            }
        } else {
            FileInputStream in = new FileInputStream(from);
            try {
                FileOutputStream out = new FileOutputStream(to);
                try {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                } finally {
                    // The nested finally blocks close the output before the input, and each one is
                    // closed even when the other step fails.
                    out.close();
                }
            } finally {
                in.close();
            }
        }
    }

    private void deleteRecursive(File file) {
        // listFiles returns null for a plain file; children are deleted first because File.delete
        // fails on a non-empty directory.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        file.delete();
    }

    //endregion

    //region text

    @Override
    public boolean writeStringToFile(String data, File dest) {
        clearError();
        if (data == null || dest == null) {
            setError(ERROR_NULL, "Nothing to write or no file: " + dest);
            return false;
        }
        Writer writer = null;
        try {
            // Replaces any earlier content; unlike saveData, this does not make missing parent
            // directories.
            writer = new OutputStreamWriter(new FileOutputStream(dest), UTF_8);
            writer.write(data);
            writer.flush();
            return true;
        } catch (IOException e) {
            setError(ERROR_IO, e.getMessage());
            return false;
        } finally {
            closeQuietly(writer);
        }
    }

    @Override
    public String readStringFromFile(File file) {
        clearError();
        if (file == null) {
            setError(ERROR_NULL, "No file to read");
            return null;
        }
        Reader reader = null;
        try {
            reader = new InputStreamReader(new FileInputStream(file), UTF_8);
            StringBuilder text = new StringBuilder();
            char[] buffer = new char[4096];
            int read;
            // Reads 4096 characters at a time until the reader returns -1 at the end of the file.
            while ((read = reader.read(buffer)) != -1) {
                text.append(buffer, 0, read);
            }
            return text.toString();
        } catch (IOException e) {
            setError(ERROR_IO, e.getMessage());
            return null;
        } finally {
            closeQuietly(reader);
        }
    }

    //endregion

    @Override
    public boolean hasError() {
        return _errorCode != ERROR_NONE;
    }

    @Override
    public int getErrorCode() {
        return _errorCode;
    }

    @Override
    public String getErrorMessage() {
        return _errorMessage;
    }

    /**
     * Errors on close are dropped, so the recorded result comes only from the read or write steps.
     */
    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignore) {
            }
        }
    }
}
