// Stand-in for com.google.firebase.storage.UploadTask of the Firebase SDK: copies the source into the
// reference's place in the local bucket folder, reporting progress as m.a_2 snapshots (see e/m.java).
package com.google.firebase.storage;

import android.net.Uri;

import com.google.firebase.e.m;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UploadTask extends m {

    interface Source {
        InputStream open() throws IOException;

        long length();
    }

    private final StorageReference _reference;
    private final Source _source;
    private final Uri _sessionUri;

    UploadTask(StorageReference reference, Source source, Uri sessionUri) {
        _reference = reference;
        _source = source;
        // The SDK gets the session uri from the server; this stub builds one from the reference.
        _sessionUri = sessionUri != null ? sessionUri : Uri.parse(reference.toString() + "?upload");
    }

    @Override
    protected m.a_2 run() throws Exception {
        final File target = _reference.getLocalFile();
        File parent = target.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("Cannot create " + parent);
        }
        final long total = _source.length();
        long transferred;
        InputStream in = _source.open();
        if (in == null) {
            throw new IOException("Cannot open the upload source");
        }
        try {
            OutputStream out = new FileOutputStream(target);
            try {
                transferred = StorageReference.copy(in, out, total, new StorageReference.Progress() {
                    @Override
                    public void onBytes(long transferred, long total) {
                        notifyProgress(new m.a_2(transferred, total, _sessionUri, null));
                    }
                });
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        // The download uri here is a local file uri, not a server url as in the SDK.
        return new m.a_2(transferred, total >= 0 ? total : transferred, _sessionUri, Uri.fromFile(target));
    }
}
