package utils;

import android.content.Context;
import android.net.Uri;

import com.fentedex.android.model.DeviceImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Keeps device pictures in the app's own storage.
 */
public class ImagesHelper {

    /**
     * Downloads the picture, stores it as the device's image and returns the file's path.
     */
    public static String saveDeviceImage(int deviceId, String url, Context context, int pictureId) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("Picture download failed with HTTP " + code);
            }
            // One file per picture: a new picture is not mistaken for the old one in the image cache.
            File file = new File(context.getFilesDir(), "device_" + deviceId + "_" + pictureId + ".jpg");
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
            PrefManager.getInstance(context).setDeviceImage(deviceId, new DeviceImage(pictureId, Uri.fromFile(file).toString()));
            return file.getAbsolutePath();
        } finally {
            connection.disconnect();
        }
    }
}
