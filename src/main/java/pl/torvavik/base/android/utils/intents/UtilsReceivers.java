/*
 * Asks the package manager which broadcast receivers could handle an intent, with a shortcut for
 * the boot-completed action; the private helper then narrows that boot-completed list by package
 * name, giving an empty list when nothing matches.
 */
package pl.torvavik.base.android.utils.intents;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

public class UtilsReceivers {
    private static final String ACTION_BOOT_COMPLETED = "android.intent.action.BOOT_COMPLETED";

    public static List<ResolveInfo> getReceiversCouldHandle(Context ctx, Intent intent, int flags) {
        // Flags are passed unchanged to PackageManager.queryBroadcastReceivers, which yields one
        // ResolveInfo per matching receiver.
        return ctx.getPackageManager().queryBroadcastReceivers(intent, flags);
    }

    public static List<ResolveInfo> getReceiversCanHandleBootComplete(Context ctx) {
        // Queries with flags 0, so no extra query options are requested.
        return getReceiversCouldHandle(ctx, new Intent(ACTION_BOOT_COMPLETED), 0);
    }

    private ArrayList<ResolveInfo> gtSpecPath(Context ctx, String contain) {
        List<ResolveInfo> receiversCouldHandle = getReceiversCanHandleBootComplete(ctx);
        ArrayList<ResolveInfo> resolveInfos = new ArrayList<>();
        // The match is a case-sensitive substring test, not an exact package comparison.
        for (ResolveInfo resolveInfo : receiversCouldHandle) {
            // keep only BOOT_COMPLETED receivers whose package name contains the given text
            if (resolveInfo != null && resolveInfo.activityInfo != null
                    && resolveInfo.activityInfo.packageName != null
                    && resolveInfo.activityInfo.packageName.contains(contain)) {
                resolveInfos.add(resolveInfo);
            }
        }
        return resolveInfos;
    }

}
