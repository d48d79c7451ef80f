/*
 * Checks that the SDK initializer rejects a missing network permission and runs its setup steps in
 * a fixed order only once. Before each test, reflection clears the initializer's private static
 * initialized flag. recording() wraps the application so that each call to one of three context
 * getters is logged under the name of the step that uses it. Comparing the logs of a first and a
 * second init shows which steps run once and which run on every call.
 */
package com.kakao.adfit.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdFitSdkInitializerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> calls = new ArrayList<>();

    @Before
    public void resetInitialized() throws Exception {
        // The flag is static, so without this reset an init in one test would make later inits
        // skip their one-time steps.
        Field flag = AdFitSdkInitializer.class.getDeclaredField("initialized");
        flag.setAccessible(true);
        flag.setBoolean(null, false);
    }

    // Records which of the app's parts the SDK reaches for, in order.
    private Context recording() {
        return new ContextWrapper(app) {
            @Override public ApplicationInfo getApplicationInfo() { calls.add("logger"); return super.getApplicationInfo(); }
            @Override public PackageManager getPackageManager() { calls.add("config"); return super.getPackageManager(); }
            @Override public Context getApplicationContext() { calls.add("hub"); return super.getApplicationContext(); }
        };
    }

    @Test
    public void initWithoutNetworkPermissionsThrows() {
        // Only INTERNET is granted, so init must throw a SecurityException that names the missing
        // ACCESS_NETWORK_STATE.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        try {
            AdFitSdkInitializer.INSTANCE.init(app);
            fail();
        } catch (SecurityException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("ACCESS_NETWORK_STATE"));
        }
    }

    @Test
    public void initStartsLoggerConfigReporterThenUpdatesHub() {
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        AdFitSdkInitializer.INSTANCE.init(recording());
        // On the first init, application info is read before the package manager, and the
        // application context is read last.
        assertEquals(Arrays.asList("logger", "config", "hub"), calls);
        calls.clear();
        // The flag is now set, so the second init reaches only the application context; the hub
        // update is the one step that runs on every call.
        AdFitSdkInitializer.INSTANCE.init(recording());
        assertEquals(Arrays.asList("hub"), calls);
    }
}
