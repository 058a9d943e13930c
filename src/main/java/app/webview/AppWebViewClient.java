/*
 * Decides what the WebView does with each navigation. Custom schemes (the app's own scheme, tel,
 * market, intent) become activity launches or dialogs and are never loaded. A path containing
 * app_create.asp is held back while CookieCheckRunnable and CookieFetchThread refresh login data
 * and cookies in the background, then loaded. A path containing logout.asp first clears stored
 * login data and cookies, and everything else returns false so the WebView loads it itself. The
 * context must be an Activity, since every launch casts it.
 */
package app.webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.milenix.app.onlinelecture.SettingActivity;

import java.net.URISyntaxException;

public class AppWebViewClient extends WebViewClient {

    public Context context;
    public CookieManager cookieManager;
    public AppWebViewClient(Context context){
        this.context = context;
        this.cookieManager   = CookieManager.getInstance();
    }
    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Writes in-memory cookies to persistent storage after each page, including those set by
        // CookieFetchThread.
        cookieManager.flush();
    }
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Both overloads funnel into handleUrl, so the request-based and string-based callbacks
        // behave the same.
        return handleUrl(view, request.getUrl());
    }
    @SuppressWarnings("deprecation")
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return handleUrl(view, Uri.parse(url));
    }
    public final boolean handleUrl(WebView v, final Uri url){
        String urlString = url.toString();
        String scheme   = url.getScheme();
        String host     = url.getHost();
        // Returning true tells the WebView not to load the address. Each custom scheme returns
        // true even when nothing could be launched.
        switch (scheme){
            case "ybmonlinelecture":
                // open_prefrence opens SettingActivity. browser opens the url query parameter in
                // an outside app, and an empty or absent parameter does nothing.
                if(host.equals("open_prefrence")){
                    Intent i = new Intent(context, SettingActivity.class);
                    ((Activity)context).startActivity(i);
                }else if(host.equals("browser")){
                    String openUrl = url.getQueryParameter("url");
                    if(!TextUtils.isEmpty(openUrl)){
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(openUrl));
                        ((Activity)context).startActivity(i);
                    }
                }
                return true;
            case "tel":
                // Without telephony the number is not dialed and a dialog is shown instead. The
                // dialog is skipped when the activity is finishing, since showing one for a
                // finishing activity can fail.
                if(context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
                    Intent i = new Intent(Intent.ACTION_DIAL, url);
                    ((Activity) context).startActivity(i);
                } else {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage("전화연결을 지원하지 않는 기기입니다. 다른 기기를 이용해주세요.");
                    builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    if (!((Activity)context).isFinishing()) {
                        builder.show();
                    }
                }
                return true;
            case "market":
                PackageManager pm = context.getPackageManager();
                String id = url.getQueryParameter("id");
                Intent marketIntent = pm.getLaunchIntentForPackage(id);
                if (marketIntent != null) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage("이미 설치되어있습니다.");
                    builder.setPositiveButton("확인", (dialog, which) -> dialog.dismiss());
                    builder.show();
                } else {
                    marketIntent = new Intent(Intent.ACTION_VIEW);
                    marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    marketIntent.setData(url);
                    try {
                        ((Activity) context).startActivity(marketIntent);
                    } catch (Exception storeMissing) {
                        storeMissing.printStackTrace();
                    }
                }
                return true;
            case "intent":
                Intent i;
                try {
                    i = Intent.parseUri(urlString, Intent.URI_INTENT_SCHEME);
                    // Clearing the component and selector leaves action, data and package to pick
                    // the target, so the page cannot name a specific component to start.
                    i.setComponent(null);
                    i.setSelector(null);
                    try {
                        ((Activity) context).startActivity(i);
                    } catch (Exception e) {
                        // 실행할 앱이 없으면 마켓의 해당 패키지 페이지를 연다
                        Intent storeIntent = new Intent(Intent.ACTION_VIEW);
                        storeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        storeIntent.setData(Uri.parse("market://details?id=" + i.getPackage()));
                        try {
                            ((Activity) context).startActivity(storeIntent);
                        } catch (Exception storeMissing) {
                            storeMissing.printStackTrace();
                        }
                    }
                    return true;
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                    Toast.makeText(context, "잘못된 호출 방식입니다. url을 확인해주세요.", Toast.LENGTH_SHORT).show();
                }
                return true;
        }

        if(url.getPath().contains("app_create.asp")) {
            String userAgentString = v.getSettings().getUserAgentString();
            // Bound to the calling thread's looper, so the reload runs on the WebView's thread
            // once the background work sends its message.
            Handler handler = new Handler(Looper.myLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    v.loadUrl(urlString);
                }
            };
            Thread thread = new Thread(new CookieCheckRunnable(this, host, urlString, userAgentString, handler));
            thread.start();
            // Returning true cancels this load. The handler loads the same address after the
            // cookie check and fetch finish or fail.
            return true;
        }else if(url.getPath().contains("logout.asp")){
            SharedPreferences pref = context.getSharedPreferences("ybmuser", Context.MODE_PRIVATE);
            SharedPreferences.Editor e = pref.edit();
            e.remove("YBMLoginid");
            e.remove("Token");
            e.remove("TokenCheck");
            // commit writes the removals synchronously. Cookies are then cleared with no
            // completion callback, and the logout page is loaded directly.
            e.commit();
            cookieManager.removeAllCookies(null);
            v.loadUrl(urlString);
            return true;
        }
        else {
            return false;
        }
  }
}
