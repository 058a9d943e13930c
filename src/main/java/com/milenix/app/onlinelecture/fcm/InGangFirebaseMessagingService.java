/*
 * Turns FCM data messages into notifications and stores refreshed tokens. onMessageReceived reads
 * freeYN, title, body and url from the data payload. It picks the tap action and notification id
 * from that type and posts a big-text notification. buildIntent decides which activity receives
 * the url, and onNewToken saves each new token in the fcm preferences.
 */
package com.milenix.app.onlinelecture.fcm;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.milenix.app.onlinelecture.IntroActivity;
import com.milenix.app.onlinelecture.MainActivity;
import com.milenix.app.onlinelecture.R;

/**
 * FCM 메시지 수신 로직
 *
 * 사용메시지 타입 : A, I, D (순서대로 대문자 i 사용 주의!)
 * url type -
 * A - 작성된 url 을 앱 화면으로 전달
 * I - 작성된 url 을 앱 화면으로 전달
 * D - 작성 url 을 바로 열기
 */

public class InGangFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {

        String title = "";
        String body = "";
        String url = "";
        String type = "";

        // Unknown keys are ignored and missing ones stay empty strings, so an absent freeYN falls
        // to the default case.
        for (String key : message.getData().keySet()) {
            String value = message.getData().get(key);
            switch(key)
            {
                // 타입
                case "freeYN":
                    type = value;
                    break;
                // 제목
                case "title":
                    title = value;
                    break;
                // 내용
                case "body":
                    body = value;
                    break;
                // URL
                case "url":
                    url = value;
                    break;
            }
        }

        Intent intent = null;

        int notificationId = 0;

        switch (type)
        {
            // 이벤트
            case "D":
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                notificationId = 0;
                break;
            case "A":
                intent = buildIntent(url);
                notificationId = 1;
                break;
            case "I":
                intent = buildIntent(url);
                notificationId = 2;
                break;
            default:
                intent = buildIntent(url);
                break;
        }

        // The notification id doubles as the request code. FLAG_UPDATE_CURRENT refreshes the
        // extras of a matching pending intent, so a tap uses the newest message's url.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder notificationBuilder = null;

        // Type D goes to the online_lecture_event channel and all others to online_lecture.
        if (TextUtils.equals(type, "D"))
            notificationBuilder = new NotificationCompat.Builder(this, "online_lecture_event");
        else
            notificationBuilder = new NotificationCompat.Builder(this, "online_lecture");

        // Before Android O, sound and vibration are set on the notification itself; from O on, the
        // channel's settings govern them.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            notificationBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);

        notificationBuilder.setSmallIcon(R.drawable.ol_icon);
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ol_icon));

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(body);
        notificationBuilder.setStyle(bigTextStyle);
        notificationBuilder.setContentIntent(pendingIntent);
        // Tapping the notification also dismisses it.
        notificationBuilder.setAutoCancel(true);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification = notificationBuilder.build();

        notificationManager.notify(notificationId, notification);
    }

    @Override
    public void onNewToken(String token) {
        // commit writes synchronously, so the token is stored before this callback returns.
        SharedPreferences sp = getSharedPreferences("fcm", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("token", token);
        editor.commit();
    }

    /**
     * getMyMemoryState fills in this process's importance. When it is foreground, the url goes to
     * MainActivity, otherwise to IntroActivity, and either way it travels as the url extra.
     */
    public final Intent buildIntent(String url) {
        ActivityManager.RunningAppProcessInfo myProcess = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(myProcess);
        Intent intent;
        boolean isBackground = myProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        if (isBackground)
        {
            intent = new Intent(InGangFirebaseMessagingService.this, MainActivity.class);
        }
        else
        {
            intent = new Intent(InGangFirebaseMessagingService.this, IntroActivity.class);
        }

        intent.putExtra("url", url);
        return intent;
    }
}
