/*
 * Checks at runtime whether this app has the two permissions needed for network use, by asking the
 * Context about the current process's own pid and uid.
 */
package com.kakao.adfit.view;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

public final class PermissionChecker {

    private PermissionChecker() {
    }

    /**
     * True when both INTERNET and ACCESS_NETWORK_STATE are granted to the app.
     */
    public static boolean hasNetworkPermissions(Context context) {
        // The && stops once INTERNET is denied, so the second permission is not checked then.
        return isGranted(context, Manifest.permission.INTERNET)
                && isGranted(context, Manifest.permission.ACCESS_NETWORK_STATE);
    }

    private static boolean isGranted(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }
}
