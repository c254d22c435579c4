package utils;

import android.content.Context;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * Gets a new access token by logging in again with the stored login and password.
 */
public class TokenHelper {

    private static final String TOKEN_URL = "https://ws.sample-service.example/oauth/token";

    /**
     * Runs synchronously, so only off the main thread. Returns whether a new token was stored.
     */
    public static boolean refreshToken(Context context) {
        PrefManager prefManager = PrefManager.getInstance(context);
        try {
            Document document = Jsoup.connect(TOKEN_URL).data("username", prefManager.getLogin())
                    .data("password", prefManager.getPassword()).data("grant_type", "password").ignoreContentType(true).post();
            JSONObject json = new JSONObject(document.body().text());
            prefManager.setToken(json.getString("access_token"));
            prefManager.setJsonAuth(json);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
