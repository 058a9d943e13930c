/*
 * Runs off the main thread to check login before an app_create.asp page is loaded. It sends the
 * WebView's cookies and user agent for the host to the page address. When the reply carries all
 * three login headers, it stores them in shared preferences through LoginCipher.encrypt. It then
 * starts CookieFetchThread with the TokenCheck value as its address and the Token value as its
 * token. That thread, or this one on any exception, sends the message 0 that makes the WebView
 * load the page.
 */
package app.webview;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import app.request.CookieFetchThread;
import app.settings.LoginCipher;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class CookieCheckRunnable implements Runnable{
    public final AppWebViewClient owner;
    public final String host, url, userAgent;
    public final Handler handler;
    public CookieCheckRunnable(final AppWebViewClient owner, final String host, final String url, final String userAgent, final Handler handler) {
        this.owner = owner;
        this.host = host;
        this.url = url;
        this.userAgent = userAgent;
        this.handler = handler;
    }
    @Override
    public void run() {
        try {
            final String cookie = owner.cookieManager.getCookie(host);
            final HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // Redirects are not followed, so the headers read belong to this first response.
            conn.setInstanceFollowRedirects(false);
            conn.setRequestProperty("User-Agent", userAgent);
            conn.setRequestProperty("Cookie", cookie);
            final Map<String, List<String>> responseHeader = conn.getHeaderFields();
            conn.disconnect();
            if(responseHeader.containsKey("YBMLoginid") && responseHeader.containsKey("Token") && responseHeader.containsKey("TokenCheck")){
                SharedPreferences.Editor pref = owner.context.getSharedPreferences("ybmuser", Context.MODE_PRIVATE).edit();
                pref.putString("YBMLoginid", LoginCipher.encrypt(owner.context, responseHeader.get("YBMLoginid").get(0)));
                pref.putString("Token", LoginCipher.encrypt(owner.context, responseHeader.get("Token").get(0)));
                pref.putString("TokenCheck", LoginCipher.encrypt(owner.context, responseHeader.get("TokenCheck").get(0)));
                pref.commit();
            }
            CookieFetchThread fetchThread   = new CookieFetchThread(responseHeader.get("TokenCheck").get(0), responseHeader.get("Token").get(0), handler);
            fetchThread.start();
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including a header absent when the fetch thread is built, still sends
            // message 0 so the page loads.
            handler.sendEmptyMessage(0);
        }
    }
}
