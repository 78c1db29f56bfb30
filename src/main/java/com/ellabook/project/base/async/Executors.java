package com.ellabook.project.base.async;

import java.util.concurrent.ExecutorService;

/**
 * Runs background work on one shared cached thread pool.
 */
public class Executors {

    private static final ExecutorService POOL = java.util.concurrent.Executors.newCachedThreadPool();

    public static void exec(Runnable runnable) {
        POOL.execute(runnable);
    }
}
