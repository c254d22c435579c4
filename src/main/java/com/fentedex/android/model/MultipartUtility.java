package com.fentedex.android.model;

import android.content.Context;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Builds a multipart/form-data request and sends it as a POST.
 */
public class MultipartUtility {
    private static final String LINE_FEED = "\r\n";
    private final String boundary = "----Boundary" + System.currentTimeMillis();
    private final String requestURL;
    private final String charset;
    private final ByteArrayOutputStream body = new ByteArrayOutputStream();

    public MultipartUtility(String requestURL, String charset) {
        this.requestURL = requestURL;
        this.charset = charset;
    }

    private void write(String text) throws IOException {
        body.write(text.getBytes(charset));
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Adds the file behind the uri, read through the content resolver.
     */
    public void addFilePart(String fieldName, Uri uri, Context context) throws IOException {
        String type = context.getContentResolver().getType(uri);
        write("--" + boundary + LINE_FEED);
        write("Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + uri.getLastPathSegment() + "\"" + LINE_FEED);
        write("Content-Type: " + (type != null ? type : "application/octet-stream") + LINE_FEED + LINE_FEED);
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            copy(in, body);
        }
        write(LINE_FEED);
    }

    /**
     * Sends the request and returns the answer's body, or "401" when the server answers 401.
     */
    public String finish(Context context) throws IOException {
        write("--" + boundary + "--" + LINE_FEED);
        HttpURLConnection connection = (HttpURLConnection) new URL(requestURL).openConnection();
        try {
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            connection.setFixedLengthStreamingMode(body.size());
            try (OutputStream out = connection.getOutputStream()) {
                body.writeTo(out);
            }
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
                return "401";
            }
            if (code / 100 != 2) {
                throw new IOException("Upload failed with HTTP " + code);
            }
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                copy(in, answer);
            }
            return answer.toString(charset);
        } finally {
            connection.disconnect();
        }
    }
}
