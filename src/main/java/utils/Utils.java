/*
 * Asks the system connectivity service whether an active network exists and is connected.
 */
package utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Utils {

    /**
     * Whether Android reports a connected network.
     */
    public static boolean checkIfInternetAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // The answer is false both when no network is active and when one is active but not
        // connected.
        return networkInfo != null && networkInfo.isConnected();
    }
}
