/*
 * Robolectric tests for MainActivity and its AppWebViewClient against SiteServer at a fixed site
 * address. They cover restoring a saved login with its token check, the URLs that handleUrl
 * intercepts, download file names, and the back key over stacked WebViews. logIn saves a login by
 * letting the client intercept the site's app_create page while a login cookie is set. The tests
 * read the stored values back through LoginCipher.
 */
package com.milenix.app.onlinelecture;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;

import app.settings.AppConfig;
import app.settings.FlagSettings;
import app.settings.LoginCipher;
import app.webview.AppWebViewClient;
import app.webview.WebViewStack;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.SiteServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static final String SITE = "https://app.lecture.example";

    SiteServer server;
    Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = SiteServer.start();
        shadowOf(app).clearNextStartedActivities();
        WebViewStack.instance = null; // the stack outlives a test's activities that aren't destroyed
    }

    static AppWebViewClient client(MainActivity main) {
        // The client is read from the WebView's shadow, so it is the one MainActivity installed.
        return (AppWebViewClient) shadowOf(main.webView).getWebViewClient();
    }

    static boolean loads(WebView webView, String url) throws InterruptedException {
        // A load may follow background work, so the looper is driven for up to 10 s until exactly
        // this URL is the last one loaded.
        return Drive.until(() -> url.equals(shadowOf(webView).getLastLoadedUrl()), 10);
    }

    /** The site's login page ends in app_create.asp, which the app intercepts to save the login. */
    static void logIn(MainActivity main, String login) throws Exception {
        // The login id is set as a site cookie, as the site's login page would leave it.
        CookieManager.getInstance().setCookie(SITE, "loginid=" + login);
        String create = SITE + "/member/app_create.asp";
        // true means the client took over this URL; the next line checks that it then loads the
        // page itself.
        assertTrue(client(main).handleUrl(main.webView, Uri.parse(create)));
        assertTrue(loads(main.webView, create));
    }

    @Test
    public void openingWithSavedLoginChecksTokenThenLoadsUrl() throws Exception {
        // The three flags given here come back as FlagSettings.flagA, flagI and flagD after the
        // token check below.
        server.addLogin("kim", true, false, true);
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        logIn(first.get(), "kim");
        // Destroying the first activity leaves only the stored, encrypted login behind.
        first.destroy();
        // The static flags and token are reset, so the assertions below can pass only through the
        // second activity's own check.
        FlagSettings.flagA = FlagSettings.flagI = FlagSettings.flagD = false;
        AppConfig.appToken = "push-token";

        String url = SITE + "/lecture/view.asp?id=7";
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("url", url)).setup().get();
        // Waiting for the url extra also waits for the saved-login check that comes before the
        // load.
        assertTrue(loads(main.webView, url));
        assertTrue(FlagSettings.flagA);
        assertFalse(FlagSettings.flagI);
        assertTrue(FlagSettings.flagD);
        // The server received the push token for the saved login.
        assertEquals("push-token", server.appTokens.get("kim"));
        // The session cookie present afterwards shows that the login was restored.
        assertTrue(CookieManager.getInstance().getCookie(SITE).contains("SESSIONID="));

        main.onNewIntent(new Intent().putExtra("url", SITE + "/event.asp"));
        // A new intent with a url loads it at once in the existing WebView, without any looper
        // driving.
        assertEquals(SITE + "/event.asp", shadowOf(main.webView).getLastLoadedUrl());
    }

    private Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }

    private static String dialogMessage() {
        // Idles first, so that a dialog shown through posted work exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString();
    }

    @Test
    public void handleUrlBranches() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppWebViewClient client = client(main);
        // Drains any intent started during setup, so each later started() returns what handleUrl
        // started.
        started();

        // The app's own scheme: open_prefrence opens SettingActivity, and browser hands the
        // decoded url parameter to an outside viewer.
        assertTrue(client.handleUrl(main.webView, Uri.parse("ybmonlinelecture://open_prefrence")));
        assertEquals(SettingActivity.class.getName(), started().getComponent().getClassName());
        assertTrue(client.handleUrl(main.webView, Uri.parse("ybmonlinelecture://browser?url=https%3A%2F%2Fnews.example%2Fa")));
        assertEquals("https://news.example/a", started().getDataString());

        // With telephony present a tel link opens the dialer; without it a dialog is shown
        // instead.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        assertTrue(client.handleUrl(main.webView, Uri.parse("tel:0212345678")));
        assertEquals(Intent.ACTION_DIAL, started().getAction());
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, false);
        assertTrue(client.handleUrl(main.webView, Uri.parse("tel:0212345678")));
        assertTrue(dialogMessage().startsWith("전화연결을 지원하지 않는"));

        // A market link to this app's own package shows a dialog because it is installed; a link
        // to an unknown package is started as is.
        assertTrue(client.handleUrl(main.webView, Uri.parse("market://details?id=" + app.getPackageName())));
        assertEquals("이미 설치되어있습니다.", dialogMessage());
        assertTrue(client.handleUrl(main.webView, Uri.parse("market://details?id=com.example.none")));
        assertEquals("market://details?id=com.example.none", started().getDataString());

        assertTrue(client.handleUrl(main.webView, Uri.parse("intent://open#Intent;scheme=viewer;package=com.example.viewer;end")));
        Intent named = started();
        assertEquals("com.example.viewer", named.getPackage());
        assertEquals("viewer://open", named.getDataString());
        shadowOf(app).checkActivities(true); // neither the named app nor a store is installed
        // With nothing to handle them, both the intent link and the store link still count as
        // handled.
        assertTrue(client.handleUrl(main.webView, Uri.parse("intent://open#Intent;scheme=viewer;package=com.example.viewer;end")));
        assertTrue(client.handleUrl(main.webView, Uri.parse("market://details?id=com.example.none")));
        shadowOf(app).checkActivities(false);
        // An intent URI without a scheme or package is refused with a toast.
        assertTrue(client.handleUrl(main.webView, Uri.parse("intent://open#Intent;q.x=1;end")));
        assertEquals("잘못된 호출 방식입니다. url을 확인해주세요.", ShadowToast.getTextOfLatestToast());

        server.addLogin("lee", false, true, false);
        logIn(main, "lee");
        SharedPreferences user = main.getSharedPreferences("ybmuser", Context.MODE_PRIVATE);
        // Every stored value is encrypted, so each is decrypted here: the login id, a token that
        // the server maps back to the login, and the fixed TOKEN_CHECK value.
        assertEquals("lee", LoginCipher.decrypt(main, user.getString("YBMLoginid", "")));
        assertEquals("lee", server.tokens.get(LoginCipher.decrypt(main, user.getString("Token", ""))));
        assertEquals(SiteServer.TOKEN_CHECK, LoginCipher.decrypt(main, user.getString("TokenCheck", "")));

        String logout = SITE + "/member/logout.asp";
        // Logout is intercepted as well: the page still loads, but the stored login preferences
        // are emptied and all cookies removed.
        assertTrue(client.handleUrl(main.webView, Uri.parse(logout)));
        assertEquals(logout, shadowOf(main.webView).getLastLoadedUrl());
        assertTrue(user.getAll().isEmpty());
        assertFalse(CookieManager.getInstance().hasCookies());

        // An ordinary site page returns false, so the client doesn't take it over.
        assertFalse(client.handleUrl(main.webView, Uri.parse(SITE + "/lecture/list.asp")));
    }

    @Test
    public void downloadFileNames() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each Content-Disposition maps to a file in the public Downloads folder. A quoted name is
        // used as given, and an empty header falls back to the URL's last segment. An empty name
        // gives no_name, and path parts are stripped, so ../../notes.pdf stays inside Downloads.
        String[][] cases = {
                { "attachment; filename=\"notes.pdf\"", "notes.pdf" },
                { "", "lecture.mp4" },
                { "attachment; filename=\"\"", "no_name" },
                { "attachment; filename=\"../../notes.pdf\"", "notes.pdf" } };
        for (String[] c : cases) {
            // Calls the WebView's download listener directly; the URL ends in lecture.mp4, the
            // fallback name.
            shadowOf(main.webView).getDownloadListener().onDownloadStart(SITE + "/files/lecture.mp4", "agent", c[0], "video/mp4", 10);
        }
        DownloadManager dm = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(cases.length, shadowOf(dm).getRequestCount());
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        for (int i = 0; i < cases.length; i++) {
            assertEquals(new File(downloads, cases[i][1]).getPath(), shadowOf(shadowOf(dm).getRequest(i)).getDestination().getPath());
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Only the latest toast is checked, the one confirming that the download started.
        assertEquals("다운로드가 진행됩니다.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backGoesBackClosesUpperWindowOrAsksToExit() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.webView.loadUrl(SITE + "/lecture/view.asp");
        // With canGoBack true, back moves the WebView back instead of asking to exit.
        shadowOf(main.webView).setCanGoBack(true);
        main.onBackPressed();
        assertEquals(1, shadowOf(main.webView).getGoBackInvocations());

        WebView upper = new WebView(main);
        upper.loadUrl(SITE + "/popup.asp");
        // An upper WebView is pushed onto both the stack and the layout, with the main view
        // hidden, as a popup window would be.
        main.webViewManager.webViews.add(upper);
        main.rootLayout.addView(upper);
        main.webView.setVisibility(View.INVISIBLE);
        main.onBackPressed();
        // Back removes the top view from the stack and the layout and makes the main view visible
        // again.
        assertEquals(1, main.webViewManager.webViews.size());
        assertEquals(View.VISIBLE, main.webView.getVisibility());
        assertEquals(-1, main.rootLayout.indexOfChild(upper));

        main.webView.loadUrl(SITE + "/index.asp"); // a main page asks even when it could go back
        // The exit question appears, and its positive button finishes the activity.
        main.onBackPressed();
        assertEquals("앱을 종료하시겠습니까?", dialogMessage());
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }
}
