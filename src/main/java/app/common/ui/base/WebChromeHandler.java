/*
 * Chrome client for the terms WebView. When the page closes its own window, for instance through
 * window.close, it runs the default handling and then has SettingActivity.closeWebView remove the
 * terms view.
 */
package app.common.ui.base;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.milenix.app.onlinelecture.SettingActivity;

/**
 * 약관 페이지가 창을 닫으면 약관 WebView 를 제거
 */
public class WebChromeHandler extends WebChromeClient {
    public final SettingActivity activity;

    public WebChromeHandler(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCloseWindow(WebView window) {
        super.onCloseWindow(window);
        SettingActivity.closeWebView(activity);
    }
}
