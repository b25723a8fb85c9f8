/*
 * Hands out one shared Handler, created when the class loads and bound to that thread's Looper, so
 * the class must first be used from a thread that has one.
 */
package app.helper;

import android.os.Handler;

import java.util.concurrent.ThreadFactory;

public abstract class MainThread {

    private static final Handler mainHandler = new Handler();

    private static final ThreadFactory threadFactory = new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            return new Thread(runnable);
        }
    };

    public static Handler getMainHandler() {
        return mainHandler;
    }
}
