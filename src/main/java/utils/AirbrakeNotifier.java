package utils;

import android.content.Context;
import android.util.Log;

/**
 * Crash reporting: no reporting service is reachable, so crashes are logged and handed on to the
 * handler that was there before.
 */
public class AirbrakeNotifier {

    private static final String TAG = "AirbrakeNotifier";
    private static boolean registered;

    public static synchronized void register(Context context, String apiKey) {
        if (registered) {
            return;
        }
        registered = true;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                Log.e(TAG, "Uncaught exception in thread " + thread.getName(), throwable);
                if (previous != null) {
                    previous.uncaughtException(thread, throwable);
                }
            }
        });
    }
}
