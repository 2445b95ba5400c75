/*
 * Wraps Firebase Cloud Storage for one Firebase app and builds references under fixed folder
 * layouts: monthly tables under a tables folder and per-user files under user/<uid>/files.
 * Instances are cached per app name in a static map. Each instance resolves its app through
 * FirebaseBase on every call, so a storage client is obtained only while the app, or the permitted
 * default app, exists. putFile and downloadFile attach one listener object to every task event. A
 * missing reference is reported to that listener as an IllegalStateException failure instead of
 * being thrown.
 */
package pl.torvavik.os.android.firebase;

import android.net.Uri;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.e.c_2;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.OnPausedListener;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import pl.torvavik.base.common.constrains.constants.ByteSymbols;
import pl.torvavik.base.common.utils.conversions.UtilsInt;
import pl.torvavik.os.client.User2;

public class FirebaseStorage extends FirebaseBase {

    /**
     * Keyed by app name, with "[DEFAULT]" for a null app; get adds entries and nothing in this
     * class removes them.
     */
    private static Map<String, FirebaseStorage> _thisInstances = new HashMap<>();

    /**
     * Returns the instance already stored under "[DEFAULT]", or null; the true flag has no effect
     * because nothing is created.
     */
    @Nullable
    public static FirebaseStorage peek() {
        return get(null, true,false);
    }

    /**
     * Creates the default-key instance, with fallback enabled, on the first call, so the result is
     * non-null; later calls return whatever is stored under that key.
     */
    @NonNull
    public static FirebaseStorage getDefault() {
        return get(null, false,true);
    }

    /**
     * As FirebaseAuth.get: an explicit app never falls back to the default one, and a null app is
     * the default one, under the "[DEFAULT]" key.
     */
    public static FirebaseStorage get(FirebaseApp firebaseApp) {
        return get(firebaseApp, firebaseApp != null, true);
    }

    /**
     * The disabled flag only applies when a new instance is created; a cached instance keeps the
     * flag it was created with.
     */
    @Nullable
    public static FirebaseStorage get(FirebaseApp firebaseApp, boolean disableDefaultFirebaseApp, boolean createIfNotExists) {
        FirebaseStorage storage = null;
        // Keys by name, so an explicitly passed app named "[DEFAULT]" shares the entry with a null
        // app. For example, getDefault() followed by get(thatApp) returns the same instance, with
        // fallback still enabled.
        String uid = firebaseApp != null ? firebaseApp.getName() : FirebaseBase.FIREBASE_DEFAULT_APP_ID;
        storage = _thisInstances.get(uid);
        if (storage == null && createIfNotExists) {
            storage = new FirebaseStorage(firebaseApp, disableDefaultFirebaseApp);
            _thisInstances.put(uid, storage);
        }
        return storage;
    }

    public FirebaseStorage(FirebaseApp firebaseApp) {
        this(firebaseApp, false);
    }

    public FirebaseStorage(FirebaseApp firebaseApp, boolean isDefaultFirebaseAppDisabled) {
        super(firebaseApp, isDefaultFirebaseAppDisabled);
    }

    /**
     * Looked up fresh on each call. Returns null when no explicit app is set and the default app
     * is missing or disabled.
     */
    protected com.google.firebase.storage.FirebaseStorage getFirebaseStorage() {
        com.google.firebase.storage.FirebaseStorage storage = isFirebaseOrDefaultAppAvailable() ?
                com.google.firebase.storage.FirebaseStorage.getInstance(getFirebaseOrDefaultApp()) : null;
        return storage;
    }

    protected StorageReference getStorageReference() {
        // hasStorage and getReference each repeat the lookup, so availability is checked just
        // before use.
        return hasStorage() ? getFirebaseStorage().getReference() : null;
    }

    protected StorageReference createChildReference(String path) {
        return hasStorageReference() ? getStorageReference().child(path) : null;
    }

    protected boolean hasStorage() {
        return getFirebaseStorage() != null ? true : false;
    }

    protected boolean hasStorageReference() {
        return getStorageReference() != null ? true : false;
    }


    /**
     * @param year   short year
     * @param month  2 digit month (leading zeros are automatically added)
     */
    public StorageReference getTableReference(int year, int month) {
        // For year 24 and month 3, the path is the segments tables, 24 and 03, each followed by
        // ByteSymbols.SLASH_STRING.
        StorageReference reference = createChildReference("tables"+ ByteSymbols.SLASH_STRING +
                UtilsInt.intToStringLeafingZeros(year, 2) + ByteSymbols.SLASH_STRING +
                UtilsInt.intToStringLeafingZeros(month, 2) + ByteSymbols.SLASH_STRING);
        return reference;
    }

    /**
     * @param year   short year
     * @param month  2 digit month (leading zeros are automatically added)
     * @param name   file name
     */
    public StorageReference getTableFileReference(int year, int month, String name) {
        StorageReference reference = getTableReference(year, month);
        // A null table reference, from an unavailable app, propagates as null.
        reference = reference != null ? reference.child(name) : null;
        return reference;
    }

    public UploadTask saveInUserSpace(User2 user, File file, UploadTaskListener uploadTaskListener) {
        Uri uri = file != null ?
                Uri.fromFile(file) : null;
        StorageReference storageReference = getUserFolderReference(user);
        // The remote name is the local file's last path segment, so /sdcard/a/report.csv is stored
        // as report.csv in the user's files folder.
        storageReference = storageReference != null && uri != null ? storageReference.child(uri.getLastPathSegment()) : null;
        // When the user, the file or the storage is missing, this returns null without notifying
        // the listener, unlike putFile.
        return storageReference != null ? putFile(storageReference, file, null, null, uploadTaskListener) : null;
    }

    protected StorageReference getUserFolderReference(User2 user) {
        // Only a null user short-circuits to null; the uid comes from the user's Firebase auth
        // chain.
        StorageReference storageReference = user != null ? createChildReference("user" + ByteSymbols.SLASH_STRING + user.getFirebaseWebIdAuth().getFirebaseUser().getUid()) : null;
        storageReference = storageReference != null ? storageReference.child("files" + ByteSymbols.SLASH_STRING) : null;
        return storageReference;
    }

    public FileDownloadTask getFromUserSpace(User2 user, File file, DownloadTaskListener getTaskListener) {
        Uri uri = file != null ?
                Uri.fromFile(file) : null;
        String filename = uri != null ? uri.getLastPathSegment() : null;
        // The remote name is derived from the local file in the same way as saveInUserSpace, so
        // both methods address the same object.
        return getFromUserSpace(user, filename, file, getTaskListener);
    }

    public FileDownloadTask getFromUserSpace(User2 user, String filename, File file, DownloadTaskListener getTaskListener) {
        StorageReference storageReference = getUserFolderReference(user);
        storageReference = getUserFolderReference(user);
        storageReference = storageReference != null && filename != null ? storageReference.child(filename) : null;
        // downloadFile reports the null reference to the listener when the user or filename is
        // missing or storage is unavailable.
        return downloadFile(file, storageReference, getTaskListener);
    }

    protected StorageReference createReferenceFromUrl(String fullPath) {
        // Resolves a full storage URL through this instance's app, or returns null when no storage
        // is available.
        return hasStorage() ? getFirebaseStorage().getReferenceFromUrl(fullPath) : null;
    }

    protected StorageReference getRoot(StorageReference reference) {
        return reference != null ? reference.getRoot() : null;
    }

    protected StorageReference getParent(StorageReference reference) {
        return reference != null ? reference.getParent() : null;
    }

    protected String getName(StorageReference reference) {
        return reference != null ? reference.getName() : null;
    }

    protected String getBucket(StorageReference reference) {
        return reference != null ? reference.getBucket() : null;
    }

    protected String getPath(StorageReference reference) {
        return reference != null ? reference.getPath() : null;
    }

    protected UploadTask putBytes(StorageReference reference, byte[] data) {
        return reference != null ? reference.putBytes(data) : null;
    }

    /**
     * @param session upload session uri, null to start a new upload
     * @param data    metadata, empty metadata is used when null
     */
    protected UploadTask putFile(StorageReference reference, File file, Uri session, StorageMetadata data, UploadTaskListener uploadTaskListener) {
        // Missing metadata is replaced by an empty StorageMetadata, so both putFile overloads
        // receive a non-null value.
        if (data == null) {
            data = new StorageMetadata.Builder().build();
        }
        // A non-null session uri selects the overload that takes an upload session; otherwise a
        // new upload starts.
        UploadTask uploadTask =
                reference != null ?
                        (session != null ?
                                reference.putFile(Uri.fromFile(file), data, session) :
                                reference.putFile(Uri.fromFile(file), data)) : null;
        // The same listener is cast to each of the five listener types, so it has to implement all
        // of them.
        if (uploadTask != null) {
            uploadTask
                    .addOnSuccessListener((OnSuccessListener) uploadTaskListener)
                    .addOnFailureListener((OnFailureListener) uploadTaskListener)
                    .addOnCompleteListener((OnCompleteListener) uploadTaskListener)
                    .addOnPausedListener((OnPausedListener) uploadTaskListener)
                    .addOnProgressListener((OnProgressListener) uploadTaskListener);
        }else {
            // A null reference is reported to the listener as a failure, and null is returned.
            uploadTaskListener.onFailure(new IllegalStateException("Storage UploadTask/reference was null"));
        }
        return uploadTask;
    }

    protected StorageMetadata createStorageMetadata(String type) {
        StorageMetadata metadata = new StorageMetadata.Builder()
                .setContentType(type)
                .build();
        return metadata;
    }

    /**
     * @param year latest 2 decimal places
     */
    public void downloadMonthlyFile(int year, int month, File file, DownloadTaskListener downloadTaskListener) {
        Uri uri = file != null ?
                Uri.fromFile(file) : null;
        // The local file's last path segment names the remote file inside the month folder, so the
        // download target and the stored file share a name.
        StorageReference storageReference = uri != null ? getTableFileReference(year, month, uri.getLastPathSegment()) : null;
        // The task is not returned; results reach the caller only through the listener.
        downloadFile(file, storageReference, downloadTaskListener);
    }

    protected FileDownloadTask downloadFile(File toFile, StorageReference reference, DownloadTaskListener taskListener) {
        // getFile writes the downloaded content into toFile.
        FileDownloadTask downloadTask = reference != null ? reference.getFile(toFile) : null;
        if (downloadTask != null) {
            downloadTask
                    .addOnSuccessListener((OnSuccessListener) taskListener)
                    .addOnFailureListener((OnFailureListener) taskListener)
                    .addOnCompleteListener((OnCompleteListener) taskListener)
                    .addOnPausedListener((OnPausedListener) taskListener)
                    .addOnProgressListener((OnProgressListener) taskListener);
        }else {
            // Unlike putFile, this failure path tolerates a null listener.
            if(taskListener!=null) {
                taskListener.onFailure(new IllegalStateException("evaluated file storage is: "+(reference ==null? "null":reference.toString())+" evaluated download task is "+(downloadTask ==null? "null":downloadTask.toString())));
            }
        }
        return downloadTask;
    }

    /**
     * Gives all five callbacks empty bodies, so subclasses override only the ones they need and
     * the casts in downloadFile succeed for any instance.
     */
    public static class DownloadTaskListener
            implements OnCompleteListener<c_2.a_2>
            , OnFailureListener
            , OnSuccessListener<c_2.a_2>
            , OnPausedListener<c_2.a_2>
            , OnProgressListener<c_2.a_2>{

        @Override
        public void onSuccess(c_2.a_2 taskSnapshot) {

        }

        @Override
        public void onFailure(@NonNull Exception e) {

        }

        @Override
        public void onComplete(@NonNull Task<c_2.a_2> task) {

        }

        @Override
        public void onPaused(c_2.a_2 taskSnapshot) {

        }

        @Override
        public void onProgress(c_2.a_2 taskSnapshot) {

        }
    }
}
