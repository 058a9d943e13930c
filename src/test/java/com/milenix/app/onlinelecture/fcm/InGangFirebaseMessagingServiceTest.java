package com.milenix.app.onlinelecture.fcm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import java.util.Collections;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.milenix.app.onlinelecture.IntroActivity;
import com.milenix.app.onlinelecture.MainActivity;
import com.milenix.app.onlinelecture.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InGangFirebaseMessagingServiceTest {

    Application app = RuntimeEnvironment.getApplication();
    NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /** Delivers a push message the way the messaging stand-in does: the data as a started intent's extras. */
    private Notification deliver(int id, String type, String title, String url) {
        Intent message = new Intent(app, InGangFirebaseMessagingService.class)
                .putExtra("freeYN", type).putExtra("title", title).putExtra("body", title + " 본문").putExtra("url", url);
        Robolectric.buildService(InGangFirebaseMessagingService.class, message).create().startCommand(0, 1);
        Notification notification = shadowOf(notifications).getNotification(id);
        assertEquals(title, notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(title + " 본문", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals(R.drawable.ol_icon, notification.getSmallIcon().getResId());
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        return notification;
    }

    private static Intent tapped(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    private void setImportance(int importance) {
        // A single process entry with this app's package and pid, so the app sees exactly this
        // importance when it checks its own state.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
        process.importance = importance;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    @Test
    public void appMessagePostsNotificationWithUrl() {
        setImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        // Type "A" is expected under id 1 on channel online_lecture; below, "I" uses id 2, and "D"
        // uses id 0 on the event channel.
        Notification notification = deliver(1, "A", "새 강의", "https://app.lecture.example/lecture/1");
        assertEquals("online_lecture", notification.getChannelId());
        assertEquals(MainActivity.class.getName(), tapped(notification).getComponent().getClassName());
        assertEquals("https://app.lecture.example/lecture/1", tapped(notification).getStringExtra("url"));
    }

    @Test
    public void newerMessageReplacesOlderAndOpensIntroInBackground() {
        setImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        deliver(2, "I", "무료 강의", "https://app.lecture.example/free/1");
        Notification newer = deliver(2, "I", "무료 강의 2", "https://app.lecture.example/free/2");
        // Both messages use id 2, so the second replaces the first and only one notification
        // remains.
        assertEquals(1, shadowOf(notifications).size());
        assertEquals(IntroActivity.class.getName(), tapped(newer).getComponent().getClassName());
        assertEquals("https://app.lecture.example/free/2", tapped(newer).getStringExtra("url"));
    }

    @Test
    public void eventMessageOpensUrlDirectly() {
        // No importance is set here, because an event tap is expected to open the url through
        // ACTION_VIEW rather than through an activity of the app.
        Notification event = deliver(0, "D", "이벤트", "https://event.example/1");
        assertEquals("online_lecture_event", event.getChannelId());
        assertEquals(Intent.ACTION_VIEW, tapped(event).getAction());
        assertEquals("https://event.example/1", tapped(event).getDataString());
    }

    @Test
    public void newTokenIsStored() {
        Intent token = new Intent(FirebaseMessagingService.NEW_TOKEN).putExtra("token", "device-token-1");
        Robolectric.buildService(InGangFirebaseMessagingService.class, token).create().startCommand(0, 1);
        // The token is expected in the private "fcm" preferences under the key "token".
        assertEquals("device-token-1", app.getSharedPreferences("fcm", Context.MODE_PRIVATE).getString("token", null));
    }
}
