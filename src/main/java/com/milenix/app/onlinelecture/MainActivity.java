/*
 * Hosts the app's content in web views after the intro. onCreate registers the layout's WebView in
 * a shared WebViewStack, configures it and attaches the app's web, chrome and download clients. It
 * then loads the intent's "url" extra or a default page, first running CookieFetchThread when a
 * stored check value decrypts to something non-empty. Back presses step through the top web view's
 * history, then pop stacked windows, and finally ask whether to exit. onNewIntent loads into the
 * top web view, and onDestroy clears the shared stack so the next instance builds its own.
 */
package com.milenix.app.onlinelecture;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import app.BaseActivity;

import app.request.CookieFetchThread;
import app.settings.LoginCipher;
import app.webview.AppWebViewClient;
import app.webview.FileDownloadListener;
import app.webview.FullscreenChromeClient;
import app.webview.WebViewStack;

public class MainActivity extends BaseActivity {

    /**
     * The base web view from the layout; onPause and onResume are forwarded only to this one, not
     * to windows stacked above it.
     */
    public WebView webView;
    public WebViewStack webViewManager;
    public ViewGroup rootLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        rootLayout = findViewById(R.id.rootView);
        webView = findViewById(R.id.webview);

        // a single shared stack of web views over the root layout
        if (WebViewStack.instance == null) {
            // Made once and reused while this activity lives; onDestroy sets it back to null, so a
            // later instance binds a new stack to its own root layout.
            WebViewStack.instance = new WebViewStack(rootLayout);
        }
        webViewManager = WebViewStack.instance;
        // The base view goes in first, so getTopWebView returns it until other windows are pushed
        // above.
        webViewManager.webViews.add(webView);

        WebSettings webSettings = webView.getSettings();

        webSettings.setJavaScriptEnabled(true);
        // Allowing windows to be opened, together with multiple-window support, lets a page open
        // new windows through the chrome client that was given webViewManager.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportMultipleWindows(true);

        // Loads always go to the network instead of the HTTP cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDomStorageEnabled(true);

        // Appends a fixed marker to the default user agent, so pages can tell they are running
        // inside this app.
        webSettings.setUserAgentString(webSettings.getUserAgentString() + " YBMOnlineLecture ");

        webView.setWebViewClient(new AppWebViewClient(this));
        webView.setWebChromeClient(new FullscreenChromeClient(this, webViewManager));
        webView.setDownloadListener(new FileDownloadListener(this));

        SharedPreferences preferences = getSharedPreferences("ybmuser", Activity.MODE_PRIVATE);
        String token = null;
        String check = null;
        try {
            // Both values are stored encrypted; if decryption throws, they stay null and the empty
            // check below loads the page without fetching cookies.
            token = LoginCipher.decrypt(this, preferences.getString("Token", ""));
            check = LoginCipher.decrypt(this, preferences.getString("TokenCheck", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With a check value, the page loads only after CookieFetchThread messages the handler,
        // which runs on this thread's looper, so the load follows the cookie fetch and stays on
        // the UI thread.
        if (TextUtils.isEmpty(check))
            loadIntentUrl(getIntent(), webView, true);
        else
            new CookieFetchThread(check, token, new Handler(Looper.myLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    loadIntentUrl(getIntent(), webView, true);
                }
            }).start();
    }

    @Override
    public void onBackPressed() {
        // The top of the stack may be a popup window rather than webView.
        WebView top = webViewManager.getTopWebView();

        String url = top.getUrl();
        // An empty URL, or a URL containing index_free.asp or index.asp, skips history and popups
        // and goes straight to the exit dialog.
        if (!TextUtils.isEmpty(url) && !url.contains("index_free.asp") && !url.contains("index.asp")) {
            if (top.canGoBack()) {
                top.goBack();
                return;
            }
            if (webViewManager.webViews.size() > 1) {
                // close the top window and show the one below it
                webViewManager.webViews.remove(top);
                top.destroy();
                webViewManager.container.removeView(top);
                webViewManager.getTopWebView().setVisibility(View.VISIBLE);
                return;
            }
        }
        showExitDialog();
    }

    public final void loadIntentUrl(Intent intent, WebView webView, boolean loadDefaultUrl) {
        String requestedUrl = intent.getStringExtra("url");
        // The default page is used only when the caller allows it; onNewIntent passes false, so a
        // new intent without a "url" extra gets no substituted address.
        if (TextUtils.isEmpty(requestedUrl) && loadDefaultUrl) requestedUrl = "https://app.lecture.example";
        webView.loadUrl(requestedUrl);
    }

    public final void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setCancelable(false)
                .setMessage("앱을 종료하시겠습니까?")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        finish();
                    }
                }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
        // The dialog is not shown on a finishing activity.
        if (!isFinishing()) builder.show();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // New intents load into whichever web view is on top, not always the base one.
        loadIntentUrl(intent, webViewManager.getTopWebView(), false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Empties the shared list and drops the singleton so no destroyed views stay reachable
        // through WebViewStack.instance.
        webViewManager.webViews.clear();
        WebViewStack.instance = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }
}
