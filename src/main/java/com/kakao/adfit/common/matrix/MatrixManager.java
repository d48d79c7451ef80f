package com.kakao.adfit.common.matrix;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Starts the error reporter: hands the context to the hub and opens the thread reports are sent
 * on. Until then reports are dropped.
 */
public final class MatrixManager {
    public static final MatrixManager INSTANCE = new MatrixManager();

    /**
     * Null until initialize runs, and report drops events while it is null. It is volatile because
     * reporting threads read it.
     */
    private volatile ExecutorService sender;

    private MatrixManager() {
    }

    public final void initialize(Context context) {
        MatrixHub.INSTANCE.updateContext(context);
        // The thread is a daemon, so a queued or in-flight report never keeps the process alive.
        sender = Executors.newSingleThreadExecutor(runnable -> {
            Thread thread = new Thread(runnable, "Matrix-Reporter");
            thread.setDaemon(true);
            return thread;
        });
    }

    final ExecutorService getSender() {
        return sender;
    }
}
