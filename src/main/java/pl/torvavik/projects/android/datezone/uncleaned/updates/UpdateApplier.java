/*
 * Queues one background task on PoolApp's executor that downloads collage.jpg and ad2.jpg from
 * their collage URLs when they are not already present. The context comes from the BootThread
 * given at construction.
 */
package pl.torvavik.projects.android.datezone.uncleaned.updates;

import android.content.Context;

import pl.torvavik.base.android.applications.PoolApp;
import pl.torvavik.base.android.utils.graphics.UtilsGraphics;
import pl.torvavik.os.android.threads.BootThread;
import pl.torvavik.projects.android.datezone.network.URLS;

/**
 * UpdateApplier provides {@link BootThread} with code to fetch update parts
 * ie. collage images
 */
public class UpdateApplier {
    private final BootThread bootThread;
    private final Context context;

    public UpdateApplier(BootThread bootThread) {
        this.bootThread = bootThread;
        context = this.bootThread.getAppContext();
    }


    /**
     * Returns true as soon as the task is queued, before the downloads run, so the result does not
     * reflect whether they succeeded.
     */
    public boolean applyUpdates(int lastStoredInstalledAppVersionCode)
    {
        PoolApp.pEx(context).execute(new Runnable() {
                    @Override
                    public void run() {
                        UtilsGraphics.downloadFromAdzIfNotExist(context,
                                "collage.jpg",
                                URLS.Torvavik.ClientServiceAddresses.GET_COLLAGE_URL, true);
                        UtilsGraphics.downloadFromAdzIfNotExist(context,
                                "ad2.jpg",
                                URLS.Torvavik.ClientServiceAddresses.GET_COLLAGE_URL2, true);
                    }
        });
        return true;
    }

    /**
     * Fields in an annotation type are implicitly public static final. The values here are 15 and
     * 37 through 41.
     */
    public @interface RequestCodes
    {
        int CODE_A = 0xf;
        int CODE_B = 0x25;
        int CODE_C = 0x26;
        int CODE_D = 0x27;
        int CODE_E = 0x28;
        int CODE_F = 0x29;

    }
}
