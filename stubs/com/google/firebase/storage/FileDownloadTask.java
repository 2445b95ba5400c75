// Stand-in for com.google.firebase.storage.FileDownloadTask of the Firebase SDK: copies the reference's
// object from the local bucket folder into the destination file, reporting c_2.a_2 snapshots (see
// e/c_2.java). A missing object fails the task.
package com.google.firebase.storage;

import com.google.firebase.e.c_2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies on the device instead of downloading over the network like the real FileDownloadTask, and
 * creates the destination's missing parent folders.
 */
public class FileDownloadTask extends c_2 {

    private final StorageReference _reference;
    private final File _destination;

    FileDownloadTask(StorageReference reference, File destination) {
        _reference = reference;
        _destination = destination;
    }

    @Override
    protected c_2.a_2 run() throws Exception {
        File source = _reference.getLocalFile();
        InputStream in = StorageReference.openLocal(source);
        final long total = source.length();
        long transferred;
        try {
            File parent = _destination.getParentFile();
            if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                throw new IOException("Cannot create " + parent);
            }
            OutputStream out = new FileOutputStream(_destination);
            try {
                transferred = StorageReference.copy(in, out, total, new StorageReference.Progress() {
                    @Override
                    public void onBytes(long transferred, long total) {
                        notifyProgress(new c_2.a_2(transferred, total));
                    }
                });
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        return new c_2.a_2(transferred, total);
    }
}
