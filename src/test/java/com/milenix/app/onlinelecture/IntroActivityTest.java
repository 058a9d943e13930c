/*
 * Robolectric tests for IntroActivity, the splash screen. showNotice feeds a notice id and message
 * straight into a NoticeChecker's handler, with the intro as both context and listener. The first
 * test checks which dialog buttons each notice type shows and where each leads: closing the app,
 * going on to MainActivity, or opening the store page with request code 92. The second test runs
 * the whole splash against SiteServer and checks what it leaves behind once MainActivity starts.
 */
package com.milenix.app.onlinelecture;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import app.notice.NoticeChecker;
import app.settings.AppConfig;

import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.SiteServer;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    /** Opens the splash and hands it a notice of the given type through NoticeChecker's handler. */
    private IntroActivity showNotice(String type) throws Exception {
        // Serves a document without notices, so the check that the splash starts itself adds no
        // dialog of its own.
        SiteServer.start().setVersion("0092", "1.0.6", "21");
        // The splash runs with the permission already granted, as it would after AccessActivity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Clears intents left by earlier showNotice calls in the same test, so opensMain sees only
        // this splash's starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // The intro is passed as both context and ResultListener, so the dialog's buttons act on
        // this splash.
        NoticeChecker checker = new NoticeChecker(intro, intro);
        checker.handler = checker.new MessageHandler();
        // noticeInfo holds the id and then the message, which the handler shows when it receives
        // the empty message 0.
        checker.noticeInfo = new ArrayList<>(Arrays.asList(type, "공지 " + type));
        checker.handler.sendEmptyMessage(0);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("공지 " + type, shadowOf(dialog).getMessage().toString());
        return intro;
    }

    private static void click(int which, String text) {
        Button button = ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(which);
        // A button can exist while hidden, so visibility is checked before the text and the click.
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals(text, button.getText().toString());
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean opensMain(IntroActivity intro) throws InterruptedException {
        return Drive.until(() -> {
            // peek leaves the intent queued, so the next polls still see it.
            Intent next = shadowOf(intro).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(MainActivity.class.getName());
        }, 5);
    }

    private static void assertStoreOpened(IntroActivity intro) {
        ShadowActivity.IntentForResult store = shadowOf(intro).getNextStartedActivityForResult();
        // Sending RESULT_OK back stands for the return from the store, and each caller then checks
        // how the splash reacted.
        assertEquals("market://details?id=com.milenix.app.onlinelecture", store.intent.getDataString());
        assertEquals(92, store.requestCode);
        shadowOf(intro).receiveResult(store.intent, Activity.RESULT_OK, null);
    }

    @Test
    public void noticeDialogButtonsAndActions() throws Exception {
        // types 3 and 4: one negative "확인" that closes the app
        IntroActivity intro = showNotice("0004");
        // The positive button exists but is hidden.
        assertEquals(View.GONE, ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
        click(AlertDialog.BUTTON_NEGATIVE, "확인");
        assertTrue(intro.isFinishing());

        // type 5: "취소" goes on, "확인" opens the store and the splash goes on when it comes back
        intro = showNotice("0005");
        click(AlertDialog.BUTTON_NEGATIVE, "취소");
        // After cancel, the splash moves on to MainActivity within 5 s.
        assertTrue(opensMain(intro));
        intro = showNotice("0005");
        click(AlertDialog.BUTTON_POSITIVE, "확인");
        assertStoreOpened(intro);
        // checkDone is set once the store returns, and the splash stays open to continue.
        assertTrue(intro.checkDone);
        assertFalse(intro.isFinishing());

        // type 6: "확인" alone opens the store, and coming back closes the app
        intro = showNotice("0006");
        assertEquals(View.GONE, ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        click(AlertDialog.BUTTON_POSITIVE, "확인");
        assertStoreOpened(intro);
        assertTrue(intro.isFinishing());

        // any other type: "확인" goes on
        intro = showNotice("0002");
        click(AlertDialog.BUTTON_POSITIVE, "확인");
        assertTrue(opensMain(intro));

        // with no store app "확인" shows a hint and the app goes on running
        intro = showNotice("0006");
        // checkActivities(true) makes starting an activity that nothing resolves fail, as on a
        // device without a store app; the splash shows a toast instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(AlertDialog.BUTTON_POSITIVE, "확인");
        assertEquals("Manifest를 확인해보세요.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void splashWithoutNoticeOpensMainActivityWithExtras() throws Exception {
        SiteServer server = SiteServer.start();
        // Notice 0005 with the current version 1.0.6 is dropped, since there is no update, so the
        // splash goes straight on.
        server.setVersion("0092", "1.0.6", "21", "0005", "업데이트가 있습니다.");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // The url extra must pass through the splash unchanged into the MainActivity intent.
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), IntroActivity.class).putExtra("url", "https://app.lecture.example/lecture.asp");
        ActivityController<IntroActivity> controller = Robolectric.buildActivity(IntroActivity.class, launch).setup();
        IntroActivity intro = controller.get();

        // The 20 s limit covers the circle and logo animations as well as the version check.
        assertTrue(Drive.until(() -> shadowOf(intro).peekNextStartedActivity() != null, 20));
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://app.lecture.example/lecture.asp", next.getStringExtra("url"));
        assertTrue(intro.splashDone);
        assertTrue(intro.isFinishing());
        // The circle ends INVISIBLE, which is set when its slide animation ends.
        assertEquals(View.INVISIBLE, intro.whiteCircle.getVisibility());
        // The messaging token must have been copied into AppConfig.appToken by the time
        // MainActivity opens.
        assertEquals(FirebaseMessaging.getInstance().token, AppConfig.appToken);
        NotificationManager notifications = intro.getSystemService(NotificationManager.class);
        // Both notification channels must exist by the time the splash hands over.
        assertNotNull(notifications.getNotificationChannel("online_lecture"));
        assertNotNull(notifications.getNotificationChannel("online_lecture_event"));
    }
}
