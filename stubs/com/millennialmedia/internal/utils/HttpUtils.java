// Stand-in for Millennial Media SDK com.millennialmedia.internal.utils.HttpUtils: GETs an image.
package com.millennialmedia.internal.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {
    public static class Response {
        public int code;
        public Bitmap bitmap;
    }

    public static Response getBitmapFromGetRequest(String url) {
        Response response = new Response();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            response.code = connection.getResponseCode();
            if (response.code == HttpURLConnection.HTTP_OK) {
                try (InputStream in = connection.getInputStream()) { response.bitmap = BitmapFactory.decodeStream(in); }
            }
        } catch (Exception e) {
            response.code = 400;
        } finally {
            if (connection != null) connection.disconnect();
        }
        return response;
    }
}
