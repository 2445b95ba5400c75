/*
 * Keeps three static FirebaseAppCreator slots: common, common user and default. Each slot is
 * filled on a background thread that first makes sure the ads delegate is initialized, because the
 * creator reads its Firebase options from that delegate. Each creator then builds its FirebaseApp
 * on the main looper, so the app appears later than the slot itself. downloadMonthlyFiles polls
 * for the common-user app, signs in through it and, after a successful auth callback, downloads a
 * file into the cache directory. get maps a type string to a slot for IFirebaseApp callers.
 */
package pl.torvavik.os.android.firebase.instances;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.e.c_2;

import java.io.File;

import pl.torvavik.os.android.ads.cepheus.anads.AnBaseDelegate;
import pl.torvavik.os.android.firebase.FirebaseAuth;
import pl.torvavik.os.android.firebase.FirebaseStorage;
import pl.torvavik.os.android.firebase.IFirebaseApp;
import pl.torvavik.os.android.firebase.IFirebaseAppCreator;
import pl.torvavik.os.android.firebase.IFirebaseAuth;
import pl.torvavik.os.android.firebase.utils.FirebaseAppCreator;
import pl.torvavik.os.user.UidProvider;

public class DatezoneFirebaseAppCreators  implements IFirebaseApp
{
    /**
     * Name of the cache file that downloadMonthlyFiles writes, read through
     * getInvitationContestDataFileName.
     */
    protected static String INVITATIONS_FILE_NAME = "invitations.json";

    public static String getInvitationContestDataFileName(){
        return INVITATIONS_FILE_NAME;
    }

    /**
     * Slots stay null until the matching initializer or setter fills them; the initializers only
     * fill an empty slot, while the setters overwrite unconditionally.
     */
    private static FirebaseAppCreator _commonInstance;
    private static FirebaseAppCreator _commonUserInstance;
    private static FirebaseAppCreator _defaultInstance;

    public static FirebaseAppCreator peekCommon(){
        return _commonInstance;
    }
    public static FirebaseAppCreator peekCommonUser(){
        return _commonUserInstance;
    }
    protected static FirebaseAppCreator peekDefault(){
        return _defaultInstance;
    }

    public static void setCommon(FirebaseAppCreator firebaseApp){
        _commonInstance = firebaseApp;
    }
    public static void setCommonUser(FirebaseAppCreator firebaseApp){
        _commonUserInstance = firebaseApp;
    }
    public static void setDefault(FirebaseAppCreator firebaseApp){
        _defaultInstance = firebaseApp;
    }

    /**
     * Each returns null for an empty slot instead of throwing; otherwise it passes on the
     * creator's current app.
     */
    public static FirebaseApp getAppFromCommon(){
        return peekCommon() !=null ? peekCommon().getFirebaseApp(): null;
    }
    public static FirebaseApp getAppFromCommonUser(){
        return peekCommonUser() !=null ? peekCommonUser().getFirebaseApp(): null;
    }
    public static FirebaseApp getAppFromDefault(){
        return peekDefault() !=null ? peekDefault().getFirebaseApp(): null;
    }

    /**
     * Runs on its own thread. The delegate is initialized first because FirebaseAppCreator reads
     * its app id, keys and URLs from delegate.getCommonModule, and the creator is built only when
     * the default slot is empty.
     */
    public static void initializeDefaultCreator(final Context context, final AnBaseDelegate anAdsDelegate){
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(anAdsDelegate!=null && !anAdsDelegate.isInitialized())
                    anAdsDelegate.initialize(context);
                if(peekDefault() ==null){
                    // The slot is assigned before initializeFirebaseApp, so peekDefault returns
                    // the creator while its app is still pending on the main looper.
                    _defaultInstance = new FirebaseAppCreator();
                    _defaultInstance.initializeFirebaseApp(context,anAdsDelegate);
                }
            }
        },"INIT_DEFAULT_CREATOR_THREAD").start();
    }

    /**
     * Same steps as the default initializer, applied to the common slot.
     */
    public static void initializeCommonCreator(final Context context, final AnBaseDelegate anAdsDelegate){
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(anAdsDelegate!=null && !anAdsDelegate.isInitialized())
                    anAdsDelegate.initialize(context);
                if(peekCommon() ==null){
                    _commonInstance = new FirebaseAppCreator();
                    _commonInstance.initializeFirebaseApp(context,anAdsDelegate);
                }
            }
        },"INIT_COMMON_CREATOR_THREAD").start();
    }

    /**
     * Differs from the other two initializers in order: the delegate is initialized only when the
     * common-user slot is still empty.
     */
    public static void initializeCommonUserCreator(final Context context, final AnBaseDelegate anAdsDelegate){
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(peekCommonUser() ==null){
                    if(anAdsDelegate!=null && !anAdsDelegate.isInitialized())
                        anAdsDelegate.initialize(context);
                    _commonUserInstance = new FirebaseAppCreator();
                    _commonUserInstance.initializeFirebaseApp(context,anAdsDelegate);
                }
            }
        },"INIT_COMMON_USER_CREATOR_THREAD").start();
    }

    /**
     * Waits on a background thread for the common-user app, then signs in through it; the download
     * happens only inside the auth callback.
     */
    public static void downloadMonthlyFiles(final Context context, final AnBaseDelegate anBaseDelegate) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean wait = true;
                // poll until the common user app is available
                while (wait) {
                   if(getAppFromCommonUser() !=null) {
                       wait = false;
                       // The app is read again after the check and captured for the callback,
                       // which runs later.
                       final FirebaseApp appFromCommonUser = getAppFromCommonUser();
                       IFirebaseAuth.IBaseAuthProvider.IOnFirebaseAuth iOnFirebaseAuth =
                               new IFirebaseAuth.IBaseAuthProvider.IOnFirebaseAuth() {
                                   @Override
                                   public void onAuth(IFirebaseAuth.IBaseAuthProvider authProvider, UidProvider firebaseUser, boolean lastAuthTaskState) {
                                       // A false auth state ends the callback, so nothing is
                                       // downloaded.
                                       if (!lastAuthTaskState) {
                                           return;
                                       }
                                       FirebaseStorage firebaseStorage = FirebaseStorage.get(appFromCommonUser);
                                       File cacheDir, file = null;
                                       // Without a context or cache directory the target file
                                       // stays null and is still passed to downloadMonthlyFile.
                                       if (context !=null && (cacheDir = context.getCacheDir()) !=null) {
                                           file = new File(cacheDir,DatezoneFirebaseAppCreators.getInvitationContestDataFileName());
                                       }
                                       firebaseStorage.downloadMonthlyFile(17, 5,
                                               file, new FirebaseStorage.DownloadTaskListener() {
                                                   @Override
                                                   public void onComplete(Task<c_2.a_2> task) {
                                                       super.onComplete(task);
                                                   }
                                               });
                                   }
                               };
                       // get the auth
                       IFirebaseAuth.IBaseAuthProvider authProvider = FirebaseAuth.get(appFromCommonUser).
                               getAuthProvider(iOnFirebaseAuth);
                       // auth
                       FirebaseAuth.get(appFromCommonUser).
                               signInFirebaseAuthCommonUser(anBaseDelegate,authProvider);
                   }else{
                       // Retries every 2 seconds with no limit; an interrupt is only printed and
                       // polling continues.
                       try {
                           Thread.sleep(2000);
                       } catch (InterruptedException e) {
                           e.printStackTrace();
                       }
                   }
                   }
            }
        },"DOWNLOAD_COMMON_USER_FILES_THREAD").start();
    }

    @Override
    public IFirebaseAppCreator get(String type) {
        // A switch on a null String throws NullPointerException, so null is mapped to the text
        // null, which matches no case and ends in the IllegalStateException.
        switch ((type !=null) ? type : "null") {
            case "common":
                // Known types can still return null when their slot has not been filled, for
                // example get("user") before initializeCommonUserCreator has run.
                return _commonInstance;
            case "user":
                return _commonUserInstance;
            case "default":
                return _defaultInstance;
        }
        throw new IllegalStateException("This creator container has no such instance of FirebaseAppCreator:" + type);
    }
}
