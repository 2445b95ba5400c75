package pl.torvavik.base.android.utils.permissions;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Build;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pl.torvavik.base.android.activities.IOnRequestPermissions;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import pl.torvavik.base.common.constrains.constants.ByteSymbols;
import pl.torvavik.base.common.network.R;

/**
 * Class UtilsPermissions
 */
public class UtilsPermissions {
    /**
     * permission allowed integer value
     */
    public static final int PERMISSION_GRANTED = PackageManager.PERMISSION_GRANTED;
    /**
     * permission denied integer value
     */
    public static final int PERMISSION_DENIED = PackageManager.PERMISSION_DENIED;
    /**
     * PROTECTION_LEVEL_UNKNOWN
     */
    private static final int PROTECTION_LEVEL_UNKNOWN = -1;


    /**
     * Interface PermissionResult: either granted or denied.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({UtilsPermissions.PERMISSION_GRANTED, UtilsPermissions.PERMISSION_DENIED})
    public @interface PermissionResult {
    }


    /**
     * unknown constant
     */
    public static final int UNKNOWN = -1;


    /**
     * Check mask has permission boolean.
     *
     * @param c   the c
     * @param str the str
     * @return the boolean
     */
    public static boolean checkHasPermission(Context c, String str) {
        // Checks against this process's own pid and uid, so the answer covers only the running app
        // and never a caller's identity.
        return c.checkPermission(str,
                android.os.Process.myPid(),
                android.os.Process.myUid()) == PERMISSION_GRANTED;
    }


    /**
     * Ask permissions.
     *
     * @param requester      the requester
     * @param perm           the perm
     * @param resultCallback the result callback
     */
    public static void askPermissions(IOnRequestPermissions requester,
                                      String[] perm,
                                      IOnRequestPermissions.PermissionResultCallback resultCallback) {
        // Null or empty arrays make this a no-op, so callers may pass a filtered list that came
        // out empty.
        if (requester != null && perm != null && (perm != null) && (perm.length > 0)) {
            requester.requestPermissionWithCallback(resultCallback, perm);
        }
    }

    /**
     * Ask permission.
     *
     * @param requester      {@link IOnRequestPermissions activity} callback
     * @param perm           {@link String} permission to ask
     * @param resultCallback {@link pl.torvavik.base.android.activities.IOnRequestPermissions.PermissionResultCallback result callback}
     */
    public static void askPermission(IOnRequestPermissions requester,
                                     String perm,
                                     IOnRequestPermissions.PermissionResultCallback resultCallback) {
        // A null perm still becomes a one-element array, and the length check in askPermissions
        // does not filter it out.
        askPermissions(requester, new String[]{perm}, resultCallback);
    }

    /**
     * Gets context permissions.
     *
     * @param c          c
     * @param permissions {@link String[] permission to check}
     * @return the context permissions
     */
    public static
    @UtilsPermissions.PermissionResult
    int[] getContextPermissions(Context c, String[] permissions) {
        // A null array yields an empty result instead of an exception.
        int permCount = (permissions != null) ? permissions.length : 0;
        @UtilsPermissions.PermissionResult
        int[] grantResults = new int[permCount];
        if (c != null) {
            PackageManager packageManager = c.getPackageManager();
            String basePackage = c.getPackageName();
            for (int p = 0; p < permCount; p++) {
                // Asks whether the package, as named by the context, holds the permission; the
                // answer does not depend on the calling process.
                grantResults[p] = packageManager.checkPermission(permissions[p], basePackage);
            }
        } else {
            // Without a context every entry reads as denied, so callers treat all of them as
            // missing.
            Arrays.fill(grantResults, PERMISSION_DENIED);
        }
        return grantResults;
    }

    /**
     * Ask missing permissions.
     *
     * @param c                context
     * @param askedPermissions the asked permissions
     * @param askedCallback    the asked callback
     * @return true if the context could be asked for the missing permissions
     */
    public static boolean askMissingPermissions(Context c, String[] askedPermissions, IOnRequestPermissions.PermissionResultCallback askedCallback) {
        // Computed before the type check, so the lookup runs even when the context cannot ask.
        String[] deniedList = getMissingPermissions(c, askedPermissions);
        boolean resp = false;
        // Only contexts implementing IOnRequestPermissions can issue the request. The result is
        // true whenever the context qualifies, even if nothing was missing and no request was
        // sent.
        if (c != null && IOnRequestPermissions.class.isAssignableFrom(c.getClass())) {
            IOnRequestPermissions requester = (IOnRequestPermissions) c;
            askPermissions(requester, deniedList, askedCallback);
            resp = true;
        }
        return resp;
    }

    /**
     * Filters to dangerous permissions first, so normal or unknown-level permissions never appear
     * in the result.
     */
    public static String[] getMissingDangerousPermissions(Context c, String[] listOfPermission) {
        String[] listOfDangerous = getOnlyDangerous(c, listOfPermission);
        return getMissingPermissions(c, listOfDangerous);
    }

    public static String[] getMissingNonDangerousPermissions(Context c, String[] listOfPermission) {
        String[] listOfNonDangerous = getOnlyNonDangerous(c, listOfPermission);
        return getMissingPermissions(c, listOfNonDangerous);
    }

    /**
     * Gets missing permissions.
     *
     * @param c                the c
     * @param askedPermissions the asked permissions
     * @return the missing permissions
     */
    public static String[] getMissingPermissions(Context c, String[] askedPermissions) {
        int[] grantResults = getContextPermissions(c, askedPermissions);
        String[] deniedPermissions = getDeniedNames(grantResults, askedPermissions);
        return deniedPermissions;
    }

    public static String[] getOnlyNonDangerous(Context c, String[] askedPermissions) {
        return getPermissionByProtectionLevel(c, askedPermissions, PermissionInfo.PROTECTION_NORMAL);
    }

    public static String[] getOnlyDangerous(Context c, String[] askedPermissions) {
        return getPermissionByProtectionLevel(c, askedPermissions, PermissionInfo.PROTECTION_DANGEROUS);
    }

    /**
     * Keeps input order. Both c and askedPermissions must be non-null, since the protection-level
     * lookup dereferences them.
     */
    public static String[] getPermissionByProtectionLevel(Context c, String[] askedPermissions, int protectionLevel) {
        List<String> permissionListByProtectionLevel = new ArrayList<>();
        int prot[] = getPermissionsProtectionLevels(c, askedPermissions);
        int p = 0;
        for (int pp : prot) {
            // prot holds exactly one level per asked permission, so p stays index-aligned with
            // askedPermissions.
            String asked = askedPermissions[p++];
            // Compares only the base part of protectionLevel, so extra flag bits are ignored.
            if ((pp & PermissionInfo.PROTECTION_MASK_BASE) == protectionLevel && checkNotDepreciated(asked)) {
                permissionListByProtectionLevel.add(asked);
            }
        }
        return permissionListByProtectionLevel.toArray(new String[]{});
    }

    /**
     * GET_TASKS counts as unusable from API 21 on, so it is neither reported nor requested there.
     */
    private static boolean checkNotDepreciated(String askedPermission) {
        boolean resp = true;
        switch (askedPermission) {
            case Manifest.permission.GET_TASKS:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    resp = false;
                }
        }
        return resp;
    }

    /**
     * Has all dangerous permissions except rps or aw boolean.
     *
     * @param c          c
     * @param permissions {@link String[] permissions to check}
     * @return {@link true} boolean has all dangerous permissions except READ_PHONE_STATE or SYSTEM_ALERT_WINDOW
     */
    public static boolean hasAllDangerousPermissionsExceptRPSorAW(Context c, String[] permissions, IOnRequestPermissions.PermissionResultCallback resultCallback) {
        String[] deniedList = getMissingDangerousPermissions(c, permissions);
        // The finally block makes the callback receive both the asked list and the denied list
        // once the result is computed, before the method returns.
        try {
            boolean hasAllExceptRPSorSAW = hasOnlyReadPhoneStateOrSystemAlert(deniedList);
            return hasAllExceptRPSorSAW;
        } finally {
            if (resultCallback != null) {
                resultCallback.onRequestPermissionsResult(permissions, deniedList);
            }
        }
    }

    /**
     * An empty deniedList also gives true, because 0 matches equal a length of 0.
     */
    public static boolean hasOnlyReadPhoneStateOrSystemAlert(String[] deniedList) {
        return areOnlyInList(deniedList,Manifest.permission.READ_PHONE_STATE, Manifest.permission.SYSTEM_ALERT_WINDOW);
    }

    public static boolean hasOnlyReadPhoneState(String[] deniedList) {
        return isOnlyInList(deniedList,Manifest.permission.READ_PHONE_STATE);
    }

    public static boolean hasOnlySystemAlert(String[] deniedList) {
        return isOnlyInList(deniedList,Manifest.permission.SYSTEM_ALERT_WINDOW);
    }

    private static boolean areOnlyInList(String[] list, String ... permissions) {
        // True when every element of list matches one of permissions. For example,
        // {READ_PHONE_STATE} gives 1 == 1, so true, and {READ_PHONE_STATE, CAMERA} gives 1 != 2,
        // so false.
        return list != null && permissions != null && inList(list, permissions).length == list.length;
    }
    private static boolean isOnlyInList(String[] list, String permission) {
        return list != null && inList(list,permission).length == list.length;
     }
    private static boolean isInList(String[] list, String permission) {
        return inList(list,permission).length == 1;
    }

    /**
     * Adds one entry per equal pair, in list order. A null element in permissions throws on
     * equals.
     */
    private static String[] inList(String[] list, String ... permissions) {
        List<String> perm = new ArrayList<>();
        if (list != null && list.length > 0 && permissions != null) {
            for (String lp : list) {
                for (String p : permissions) {
                    if (p.equals(lp)) {
                        perm.add(p);
                    }
                }
            }
        }
        return perm.toArray(new String[perm.size()]);
    }


    /**
     * Has all non dangerous permissions boolean.
     *
     * @param c          the c
     * @param permissions {@link String[] permissions to check }
     * @return {@link true} boolean has all non dangerous permissions
     */
    public static boolean hasAllNonDangerousPermissions(Context c, String[] permissions) {
        String[] deniedList = getMissingNonDangerousPermissions(c, permissions);

        boolean hasAllNonDangerous = deniedList.length == 0;
        return hasAllNonDangerous;
    }

    /**
     * Has all mask boolean.
     *
     * @param c          {@link Context context} of base package
     * @param permissions {@link String[] permissions to check}
     * @return {@link true} boolean has all permissions, including dangerous
     */
    public static boolean hasAllPermissions(Context c, String[] permissions) {
        String[] deniedList = getMissingPermissions(c, permissions);
        boolean hasAll = deniedList.length == 0;
        return hasAll;
    }

    /**
     * Has mask boolean.
     *
     * @param c       {@link Context context} of base package
     * @param perm    {@link String permission to check }
     * @return {@link true} boolean has permission
     */
    public static boolean hasPermission(Context c, String perm) {
        String[] deniedList = getMissingPermissions(c, new String[]{perm});
        boolean hasAll = deniedList.length == 0;
        return hasAll;
    }

    /**
     * Has any mask boolean.
     *
     * @param c          {@link Context context} of base package
     * @param permissions {@link String[] permission to check}
     * @return {@link true} boolean has any or all permissions
     */
    public static boolean hasAnyPermission(Context c, String[] permissions) {
        String[] deniedList = getMissingPermissions(c, permissions);
        // True when nothing is denied or at least one permission was granted. For example, 3 asked
        // with 1 denied gives 1 != 3, so true.
        boolean resp = deniedList.length==0 || deniedList.length!=permissions.length;
        return resp;
    }

    /**
     * Gets denied mask.
     *
     * @param grantResults the grant results
     * @return the denied mask
     */
    public static String[] getDeniedNames(int[] grantResults, String[] askedPermission) {
        // grantResults and askedPermission must be index-aligned. Only the exact PERMISSION_DENIED value
        // counts as missing.
        List<String> permissionDenied = new ArrayList<>();
        int i=0;
        for (int granted : grantResults) {
            if (granted == PERMISSION_DENIED) {
                permissionDenied.add(askedPermission[i]);
            }
            i++;
        }
        return permissionDenied.toArray(new String[permissionDenied.size()]);
    }

    /**
     * Does nothing.
     *
     * @param permissions  the permissions
     * @param requestCode  the request code
     */
    public final void requestPermissions(
            @NonNull String[] permissions,
            int requestCode) {
    }

    /**
     * Gets human readables
     *
     * @param permissions    the permission
     * @return the human readables
     */
    public static List<Integer> getHumanReadable(String[] permissions) {
        List<Integer> humanReadable = new ArrayList<>();
        // A switch on a String throws NullPointerException for a null element.
        for (String reqPermission : permissions) {
            switch (reqPermission) {
                case Manifest.permission.ACCESS_FINE_LOCATION:
                case Manifest.permission.ACCESS_COARSE_LOCATION:
                    humanReadable.add(R.string.permission_name_location);
                    break;
                default:
                    humanReadable.add(UNKNOWN);
                    break;
            }
            // One entry per permission, so {CAMERA} gives [UNKNOWN] and {ACCESS_FINE_LOCATION}
            // gives [permission_name_location].
        }
        return humanReadable;
    }

    /**
     * Gets protection levels.
     *
     * @param c              the context
     * @param permissionList the permissions
     * @return permissions protection levels
     */

    public static int[] getPermissionsProtectionLevels(Context c, String[] permissionList) {
        // Requires a non-null context and list, since both are dereferenced without checks.
        PackageManager pkm = c.getPackageManager();
        int i = 0;
        int pLevels[] = new int[permissionList.length];
        for (String perm : permissionList) {
            // Only names containing "android.permission." are looked up. Any other name gets
            // PROTECTION_LEVEL_UNKNOWN (-1), which matches no filter level.
            if (perm.contains("android.permission.")) {
                try {
                    PermissionInfo permInfo = pkm.getPermissionInfo(perm, PackageManager.GET_META_DATA);
                    // i advances in every branch, so pLevels stays index-aligned with
                    // permissionList.
                    pLevels[i++] = (permInfo != null) ? permInfo.protectionLevel : PROTECTION_LEVEL_UNKNOWN;
                } catch (PackageManager.NameNotFoundException e) {
                    pLevels[i++] = PROTECTION_LEVEL_UNKNOWN;
                }
            } else {
                pLevels[i++] = PROTECTION_LEVEL_UNKNOWN;
            }
        }
        return pLevels;
    }

    /**
     * Matches the exact value, so a level with flag bits added falls through to "<unknown>".
     */
    private String getLPermissionsLevelsReadable(int protectionLevel) {
        String result = ByteSymbols.EMPTY;
        switch (protectionLevel) {
            case PermissionInfo.PROTECTION_NORMAL:
                result = "normal";
                break;
            case PermissionInfo.PROTECTION_DANGEROUS:
                result = "dangerous";
                break;
            case PermissionInfo.PROTECTION_SIGNATURE:
                result = "signature";
                break;
            case PermissionInfo.PROTECTION_SIGNATURE_OR_SYSTEM:
                result = "signatureOrSystem";
                break;
            case PermissionInfo.PROTECTION_FLAG_SYSTEM:
                result = "system";
                break;
            default:
                result = "<unknown>";
                break;
        }
        return result;
    }
}
