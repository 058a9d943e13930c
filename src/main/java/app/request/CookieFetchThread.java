/*
 * Posts a form body with the caller's token and device details to a given address on a background
 * thread, then copies the response's cookies into the WebView CookieManager and its A_FG, I_FG and
 * D_FG headers into FlagSettings. CookieCheckRunnable starts it after the login check. The handler
 * always receives message 0 when run ends, whether the request worked or threw an IOException, so
 * the waiting page can go on loading.
 */
package app.request;

import android.os.Build;
import android.os.Handler;
import android.webkit.CookieManager;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import app.settings.AppConfig;
import app.settings.FlagSettings;

public class CookieFetchThread extends Thread {
    public String url      = "";
    public String token    = "";
    public Handler handler;

    public CookieFetchThread(String url, String token, Handler h){
        this.url    = url;
        this.token  = token;
        this.handler= h;
    }
    /**
     * Builds the form body by joining fixed keys with values exactly as they are, without URL
     * encoding. For token abc it begins "Token=abc&appToken=" followed by AppConfig.appToken, then
     * the fixed version and ID, Build.MODEL and osKind=A.
     */
    public final String setReqHeader(){
        StringBuffer sb = new StringBuffer();
        sb.append("Token="+this.token);

        //appToken
        sb.append("&appToken="+AppConfig.appToken);

        //App Version
        sb.append("&appVersion=1.0.6");

        //App ID
        sb.append("&appID=com.example.app.onlinelecture");

        //DeviceKind
        sb.append("&deviceKind="+ Build.MODEL);
        //OS Kind
        sb.append("&osKind=A");
        return sb.toString();
    }

    @Override
    public void run()  {
        try {
            URL u;
            if(!url.startsWith("http") && !url.startsWith("https")) u = new URL("https://"+ url);
            else u = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) u.openConnection();
            conn.setDefaultUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);

            BufferedOutputStream bos = new BufferedOutputStream(conn.getOutputStream());

            bos.write(setReqHeader().getBytes("UTF-8"));
            bos.flush();
            bos.close();

            // Reading the header fields completes the request and waits for the response before
            // anything below runs.
            Map<String, List<String>> headerField = conn.getHeaderFields();
            List<String> cookieList = headerField.get("Set-Cookie");
            String cookie;

            if(cookieList != null) {
                for (String s : cookieList) {
                    // Only the first parsed cookie's name and value are kept, so attributes such
                    // as Path or Expires are dropped. Each pair is set under the request host.
                    cookie = HttpCookie.parse(s).get(0).getName() + "=" + HttpCookie.parse(s).get(0).getValue();
                    CookieManager.getInstance().setCookie(u.getHost(), cookie);
                }
            }

            List<String> aFlag = headerField.get("A_FG");
            List<String> iFlag = headerField.get("I_FG");
            List<String> dFlag = headerField.get("D_FG");

            // Each flag takes its header's first value. parseBoolean yields true only for "true"
            // in any letter case, and a missing header leaves the previous value untouched.
            if(aFlag != null) FlagSettings.flagA = Boolean.parseBoolean(aFlag.get(0));
            if(iFlag != null) FlagSettings.flagI = Boolean.parseBoolean(iFlag.get(0));
            if(dFlag != null) FlagSettings.flagD = Boolean.parseBoolean(dFlag.get(0));

            conn.disconnect();
        }catch (IOException e){
            e.printStackTrace();
        }
        handler.sendEmptyMessage(0);
    }
}
