/*
 * Shared record of a container and its WebViews in the order added, with the last one on top.
 */
package app.webview;

import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.ArrayList;

public class WebViewStack {
    public static WebViewStack instance;
    public final ViewGroup container;
    public final ArrayList<WebView> webViews = new ArrayList<>();
    public WebView getTopWebView() {
        // Throws when the list is empty.
        return webViews.get(webViews.size() - 1);
    }
    public WebViewStack(final ViewGroup container) {
        this.container = container;
    }
}
