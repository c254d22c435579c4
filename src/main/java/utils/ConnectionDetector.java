package utils;

import com.fentedex.android.ParseApplication;

public class ConnectionDetector {

    /**
     * Whether Android reports a connected network, asked through the application's context.
     */
    public static boolean isOnline() {
        return Utils.checkIfInternetAvailable(ParseApplication.getInstance());
    }
}
