/*
 * Static helpers for the ad code: they keep string values in one private shared-preferences file,
 * report the mobile operator and connection type, fetch a URL body as text, and convert between dp
 * and pixels. The Context-taking helpers accept a null Context: write then does nothing, and the
 * others return null or a fallback. readUrl and getConnType catch exceptions and report failure as
 * a literal string instead of throwing.
 */
package pl.torvavik.os.android.ads.black;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public final class Utils {
    /**
     * write and read both open the preferences file named here, so they always see the same keys.
     */
    private static final String STORAGE = "SDK";

    /**
     * Converts seconds to milliseconds; for example, 5 gives 5000.
     */
    static int toMs(int sec) {
        return sec * 1000;
    }

    static void write(Context ctx,String key,String value) {
        if (ctx!=null) {
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so a read right after sees the new value.
            ctx.getSharedPreferences(STORAGE,Context.MODE_PRIVATE).edit().putString(key,value).apply();
        }
    }

    static String read(Context ctx, String key) {
        SharedPreferences s=ctx != null ? ctx.getSharedPreferences(STORAGE,Context.MODE_PRIVATE) : null;
        // Returns null when the context is null or the key was never written.
        return s != null ? s.getString(key,null) : null;
    }

    public static String getNetOp(Context ctx) {
        TelephonyManager mng=ctx!=null ? (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE) : null;
        // The operator string is the numeric MCC plus MNC code of the registered network.
        return mng!=null ? mng.getNetworkOperator() : null;
    }

    public static String getConnType(Context ctx) {
        // The starting value survives only if something in the try block throws.
        String ct="exception";
        try {
            ConnectivityManager manager = ctx!=null ? (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE) : null;
            NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;

            // -1 stands for no active network; it matches no case, so it yields "other", as does a
            // null context.
            int info_type = info != null ? info.getType() : -1;

            switch (info_type) {
                case ConnectivityManager.TYPE_MOBILE:
                    ct = "mobile";
                    break;
                case ConnectivityManager.TYPE_WIFI:
                    ct = "wifi";
                    break;
                default:
                    ct = "other";
                    break;
            }
        } catch (Exception e) {
        }
        return ct;
    }

    static StringBuilder readUrl(String urlString){
        // The starting capacity holds 1024 chars; longer bodies make it grow as needed.
        StringBuilder all=new StringBuilder(1024);
        HttpURLConnection urlConnection = null;
        InputStream in = null;
        try {
            URL url = new URL(urlString);
            urlConnection = (HttpURLConnection)url.openConnection();
            in = urlConnection.getInputStream();
            InputStreamReader reader = new InputStreamReader(in);
            char[] buff=new char[1024];int len;
            while((len=reader.read(buff))>0) {
                // Bytes are decoded with the platform default charset as one continuous
                // stream.
                all.append(buff,0,len);
            }
        } catch (Exception e){
            // Any failure, such as a malformed URL or an error response, replaces whatever was
            // read so far with the text "exception".
            all=new StringBuilder("exception");

        } finally {
            // This cleanup runs on success and on failure, and each step is skipped if that object
            // was never created.
            if (in != null) {
                try { in.close(); } catch (IOException ignored) { }
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return all;
    }

    static int dpToPx(View v, int dp) {
        float density = v.getResources().getDisplayMetrics().densityDpi;
        // densityDpi divided by 160 gives the scale; at 480 dpi, 10 dp becomes round(10 * 3) = 30
        // px.
        return Math.round(dp*(density/DisplayMetrics.DENSITY_DEFAULT));
    }
    static int pxToDp(View v, int px) {
        float density = v.getResources().getDisplayMetrics().densityDpi;
        // This is the inverse of dpToPx; at 480 dpi, 45 px becomes round(45 / 3) = 15 dp.
        return Math.round(px/(density/DisplayMetrics.DENSITY_DEFAULT));
    }

}
