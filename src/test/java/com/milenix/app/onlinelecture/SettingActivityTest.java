package com.milenix.app.onlinelecture;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.settings.FlagSettings;
import app.webview.WebViewStack;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.SiteServer;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    SiteServer server;

    @Before
    public void setUp() throws Exception {
        // start() returns the same server for the whole JVM, so accounts added by earlier tests
        // stay in it; only the app-side flags are reset here.
        server = SiteServer.start();
        WebViewStack.instance = null;
        FlagSettings.flagA = FlagSettings.flagI = FlagSettings.flagD = false;
    }

    /** Toggles the switch and waits for the server's answer in the alert, which OK dismisses. */
    private static String toggle(Switch toggle) throws InterruptedException {
        // Remembers the dialog showing before the click, so the wait below ends only when a new
        // alert appears, not on one left by an earlier toggle.
        AlertDialog before = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        toggle.performClick();
        // The reply is awaited by polling Drive.until for a different latest dialog; a false
        // result fails the test.
        assertTrue(Drive.until(() -> ShadowAlertDialog.getLatestDialog() != before, 10));
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        String message = ((TextView) alert.findViewById(android.R.id.message)).getText().toString();
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the dismissal that the click posted before isShowing is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(alert.isShowing());
        return message;
    }

    @Test
    public void acceptedToggleChangesFlagAndShowsMessage() throws Exception {
        server.addLogin("park", false, false, false);
        MainActivityTest.logIn(Robolectric.buildActivity(MainActivity.class).setup().get(), "park");

        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("버전 정보 V 1.0.6", ((TextView) setting.findViewById(R.id.txt_version)).getText().toString());
        // _swNoti3 is tied to flagD and to the server's third flag, index 2 of FLAG_TYPES "AID".
        assertEquals("알림 설정이 변경되었습니다.", toggle(setting._swNoti3));
        assertTrue(FlagSettings.flagD);
        assertTrue(setting._swNoti3.isChecked());
        assertTrue(server.logins.get("park")[2]);
    }

    @Test
    public void refusedOrUnreachableToggleTurnsSwitchBack() throws Exception {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // No login is made in this test, so the toggle is refused and the switch is expected to
        // turn back off.
        assertEquals("로그인 정보가 없습니다.", toggle(setting._swNoti1));
        assertFalse(setting._swNoti1.isChecked());
        assertFalse(FlagSettings.flagA);

        // While set, the server drops connections unanswered; the finally clears it because later
        // tests share the same server.
        server.unreachable = true;
        try {
            assertEquals("통신오류", toggle(setting._swNoti2));
        } finally {
            server.unreachable = false;
        }
        assertFalse(setting._swNoti2.isChecked());
        assertFalse(FlagSettings.flagI);
    }

    @Test
    public void termsPageOpensOverScreenAndBackClosesIt() {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ViewGroup root = setting.findViewById(R.id.root_layout);

        setting.findViewById(R.id.layout_service1).performClick();
        WebView terms = setting.wV;
        assertEquals("https://member.lecture.example/join/terms/agree.html", shadowOf(terms).getLastLoadedUrl());
        // The terms WebView must be the last, topmost child of root_layout, so it is drawn over
        // the screen.
        assertSame(terms, root.getChildAt(root.getChildCount() - 1));
        setting.onBackPressed();
        assertNull(setting.wV);
        // An index of -1 confirms that the WebView was removed from the layout and not merely
        // hidden.
        assertEquals(-1, root.indexOfChild(terms));

        setting.findViewById(R.id.layout_service2).performClick();
        assertEquals("https://member.lecture.example/join/terms/indiv_new.html", shadowOf(setting.wV).getLastLoadedUrl());
        // A close request from the page through the WebChromeClient must drop the WebView as back
        // does, but must leave the activity running.
        shadowOf(setting.wV).getWebChromeClient().onCloseWindow(setting.wV);
        assertNull(setting.wV);
        assertFalse(setting.isFinishing());

        setting.findViewById(R.id.back).performClick();
        assertTrue(setting.isFinishing());
    }
}
