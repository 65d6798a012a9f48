/*
 * Static helpers check connectivity and show the no-connection dialog, and postText sends a
 * form-encoded POST and returns the response body. Both postText and full_url add
 * Encryption.keys_arrays to what they send, encode the pairs through the private query method, and
 * take the base address from the site_url string resource.
 */
package net.torbezo.carsonrent;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.apache.http.NameValuePair;

/**
 * What the screens share: the connection check, the no-connection dialog and the site's requests.
 */
public class baseClass {

    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when no network is active, and that counts as offline.
        return info != null && info.isConnected();
    }

    public static void showDialog(Context context) {
        new AlertDialog.Builder(context)
                .setTitle("No Internet Connection")
                .setMessage(R.string.no_connection)
                .setPositiveButton("OK", null)
                .show();
    }

    /**
     * posts the pairs and the request keys to a page of the site and returns its answer, empty when it can't be reached
     */
    public static String postText(List<NameValuePair> namevaluepair, String page, Context context) {
        // Copies the caller's list so that adding the keys leaves it unchanged; the keys come
        // after the caller's pairs in the body.
        List<NameValuePair> pairs = new ArrayList<NameValuePair>(namevaluepair);
        pairs.addAll(Encryption.keys_arrays(context));
        try {
            // The address is site_url with page appended as it is, so page must carry any path and
            // query.
            HttpURLConnection connection = (HttpURLConnection) new URL(context.getString(R.string.site_url) + page).openConnection();
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(query(pairs).getBytes("UTF-8"));
            out.close();
            InputStream in = connection.getInputStream();
            // The \A delimiter makes the whole stream a single token; an empty body has no token
            // and gives "".
            Scanner answer = new Scanner(in, "UTF-8").useDelimiter("\\A");
            String text = answer.hasNext() ? answer.next() : "";
            in.close();
            return text;
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * the site's address of a page, with the request keys and then extra
     */
    public String full_url(String page, Context context, String extra) {
        // page must already hold a query, because "&" is appended directly: for page
        // "index.php?display=home" and extra "", the result is site_url +
        // "index.php?display=home&" + the encoded keys.
        return context.getString(R.string.site_url) + page + "&" + query(Encryption.keys_arrays(context)) + extra;
    }

    public void link_webpage(String url, WebView webView, Context context) {
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links inside this WebView instead of passing them
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }

    private static String query(List<NameValuePair> pairs) {
        StringBuilder query = new StringBuilder();
        try {
            for (NameValuePair pair : pairs) {
                // The separator goes only between pairs, so an empty list gives "", and the pairs
                // (a, "x y"), (b, "") give "a=x+y&b=".
                if (query.length() > 0) {
                    query.append('&');
                }
                query.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(pair.getValue(), "UTF-8"));
            }
        } catch (IOException e) {
            // UTF-8 is always supported, so this only wraps a checked exception. A null name or
            // value is not caught here and throws from encode.
            throw new IllegalStateException(e);
        }
        return query.toString();
    }
}
