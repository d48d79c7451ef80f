/*
 * Fills in the parts of an event that are still null: the SDK release and package, the platform,
 * app and device contexts, and the current thread with its stack. The app and device contexts are
 * built from the context that updateContext stores, so they stay null until it has been called.
 * MatrixReporter.report calls fill on the reporting thread before the event is serialized, and
 * also uses framesOf to turn a throwable's stack into frames.
 */
package com.kakao.adfit.common.matrix;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Process;
import android.os.StatFs;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.kakao.adfit.matrix.MatrixApp;
import com.kakao.adfit.matrix.MatrixContexts;
import com.kakao.adfit.matrix.MatrixDevice;
import com.kakao.adfit.matrix.MatrixSdkPackage;
import com.kakao.adfit.matrix.MatrixStackFrame;
import com.kakao.adfit.matrix.MatrixThread;
import com.kakao.adfit.matrix.MatrixTimestamp;
import com.kakao.adfit.view.DeviceInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Completes events with what the SDK knows of itself, the app and the device. Only fields that an
 * event leaves null are filled, so an empty list stays empty.
 */
public final class MatrixHub {
    public static final MatrixHub INSTANCE = new MatrixHub();
    private static final String SDK_NAME = "AdFitSDK";
    private static final String SDK_VERSION = "3.22.4";

    /**
     * Written by updateContext and read by fill on whatever thread reports, hence volatile; while
     * it is null, fill leaves the contexts unset.
     */
    private volatile Context context;

    private MatrixHub() {
    }

    public final void updateContext(Context context) {
        // The application context is kept when there is one; the passed context is used only when
        // getApplicationContext returns null.
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
    }

    final void fill(MatrixEvent event) {
        // The field is read once into a local, so the null check and the later use see the same
        // context even if updateContext runs meanwhile.
        Context context = this.context;
        if (event.getRelease() == null) {
            event.setRelease(SDK_VERSION);
        }
        if (event.getSdk() == null) {
            event.setSdk(new MatrixSdkPackage(SDK_NAME, SDK_VERSION, null, 4, null));
        }
        if (event.getPlatform() == null) {
            event.setPlatform("android");
        }
        if (event.getContexts() == null && context != null) {
            event.setContexts(new MatrixContexts(appOf(context), deviceOf(context)));
        }
        // The stack is taken from the thread calling fill at that moment, so the reporter's own
        // frames sit at the top of the list.
        if (event.getThreads() == null) {
            Thread thread = Thread.currentThread();
            event.setThreads(Collections.singletonList(
                    new MatrixThread(thread.getId(), thread.getName(), framesOf(thread.getStackTrace()))));
        }
    }

    /**
     * Keeps the trace order, innermost call first; an empty trace gives an empty list. A frame
     * counts as the SDK's own when its class name starts with "com.kakao.adfit.", e.g.
     * com.kakao.adfit.view.Clock does but android.view.View does not.
     */
    static List<MatrixStackFrame> framesOf(StackTraceElement[] trace) {
        List<MatrixStackFrame> frames = new ArrayList<>(trace.length);
        for (StackTraceElement element : trace) {
            frames.add(new MatrixStackFrame(element.getClassName(), element.getMethodName(), element.getFileName(),
                    element.getLineNumber(), element.getClassName().startsWith("com.kakao.adfit."),
                    element.isNativeMethod()));
        }
        return frames;
    }

    private static MatrixApp appOf(Context context) {
        PackageManager packageManager = context.getPackageManager();
        // Stays null if the lookup fails, and then the version name and version code below are
        // null.
        PackageInfo info = null;
        try {
            info = packageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always there; the fields stay unknown otherwise.
        }
        // Process start in wall time is now minus the time elapsed since the process began, e.g.
        // now 1,000,000 ms, elapsed realtime 50,000 and process start at 20,000 give 1,000,000 -
        // 30,000 = 970,000.
        long startMillis = System.currentTimeMillis() - (SystemClock.elapsedRealtime() - Process.getStartElapsedRealtime());
        return new MatrixApp(
                context.getPackageName(),
                String.valueOf(context.getApplicationInfo().loadLabel(packageManager)),
                info != null ? info.versionName : null,
                info != null ? String.valueOf(info.getLongVersionCode()) : null,
                new MatrixTimestamp(startMillis));
    }

    private static MatrixDevice deviceOf(Context context) {
        // Either of these may be null, and then the memory or storage fields are null.
        ActivityManager.MemoryInfo memory = DeviceInfo.getMemoryInfo(context);
        StatFs storage = DeviceInfo.getExternalStatFs(context);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network or no capabilities for it, network is null, which marks the
        // device offline and leaves the connection type null.
        NetworkCapabilities network = connectivity != null
                ? connectivity.getNetworkCapabilities(connectivity.getActiveNetwork()) : null;
        Intent battery = DeviceInfo.getBatteryIntent(context);
        // -1 stands for a missing battery intent; any negative level or temperature is turned into
        // null in the device below.
        float batteryLevel = battery != null ? DeviceInfo.getBatteryLevel(battery) : -1.0F;
        float batteryTemperature = battery != null ? DeviceInfo.getBatteryTemperature(battery) : -1.0F;
        MatrixDevice.Factory factory = MatrixDevice.FACTORY;
        // Boot time is computed the same way as process start: now minus elapsed realtime since
        // boot.
        return new MatrixDevice(
                null,
                DeviceInfo.getDeviceName(context),
                DeviceInfo.getManufacturer(),
                DeviceInfo.getBrand(),
                DeviceInfo.getModelName(),
                DeviceInfo.getModel(),
                DeviceInfo.getBuildId(),
                DeviceInfo.isEmulator(),
                DeviceInfo.getSupportedAbis(),
                memory != null ? DeviceInfo.getTotalMemory(memory) : null,
                memory != null ? DeviceInfo.getAvailableMemory(memory) : null,
                memory != null ? DeviceInfo.isLowMemory(memory) : null,
                storage != null ? DeviceInfo.getTotalStorage(storage) : null,
                storage != null ? DeviceInfo.getAvailableStorage(storage) : null,
                metrics.widthPixels,
                metrics.heightPixels,
                metrics.density,
                metrics.densityDpi,
                windowManager != null ? factory.orientationName(windowManager.getDefaultDisplay().getRotation()) : null,
                network != null,
                network != null ? factory.connectionTypeName(connectionTypeOf(network)) : null,
                batteryLevel >= 0 ? batteryLevel : null,
                batteryTemperature >= 0 ? batteryTemperature : null,
                battery != null ? DeviceInfo.isPlugged(battery) : null,
                new MatrixTimestamp(System.currentTimeMillis() - SystemClock.elapsedRealtime()),
                DeviceInfo.getTimeZoneId(),
                DeviceInfo.getLocale());
    }

    // The codes MatrixDevice.Factory.connectionTypeName names: 1 cellular, 2 wifi, 3 ethernet.
    private static int connectionTypeOf(NetworkCapabilities network) {
        // Cellular is tested before wifi, so a network with both transports counts as 1; a network
        // with none of the three gives 0.
        if (network.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return 1;
        }
        if (network.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return 2;
        }
        return network.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ? 3 : 0;
    }
}
