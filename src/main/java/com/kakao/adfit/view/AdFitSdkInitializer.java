package com.kakao.adfit.view;

import android.content.Context;

import com.kakao.adfit.common.matrix.MatrixHub;
import com.kakao.adfit.common.matrix.MatrixManager;

public final class AdFitSdkInitializer {
    public static final AdFitSdkInitializer INSTANCE = new AdFitSdkInitializer();
    private static boolean initialized;

    private AdFitSdkInitializer() {
    }

    /**
     * Throws SecurityException when network permissions are missing. The logger, config and matrix
     * start in this order.
     */
    private final void initSdk(Context context) {
        if (!PermissionChecker.hasNetworkPermissions(context)) {
            throw new SecurityException("Ensure that you add the INTERNET, ACCESS_NETWORK_STATE in your AndroidManifest.xml");
        }
        AdLogger.INSTANCE.init(context);
        AdFitConfig.initialize(context);
        MatrixManager.INSTANCE.initialize(context);
    }

    /**
     * Initializes the SDK on the first call; later calls only hand the context to the matrix hub.
     */
    public final void init(Context context) {
        // The flag is set before initSdk, so if initSdk throws, a later call won't retry it. The
        // flag is not synchronized.
        if (!initialized) {
            initialized = true;
            initSdk(context);
            return;
        }
        MatrixHub.INSTANCE.updateContext(context);
    }
}
