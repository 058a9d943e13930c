package b.h.d;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

/**
 * Stand-in for NotificationCompat.Builder: builds an android.app.Notification on a channel. O holds
 * the icon and defaults that the caller sets, d the title and f the content intent.
 */
public class i {
    public final Notification O = new Notification();
    public CharSequence d;
    public PendingIntent f;
    public final Notification.Builder builder;

    public i(Context context, String channelId) {
        builder = new Notification.Builder(context, channelId);
    }

    public static CharSequence a(CharSequence text) {
        return text;
    }

    public i a(Bitmap largeIcon) {
        builder.setLargeIcon(largeIcon);
        return this;
    }

    public i a(h style) {
        builder.setStyle(new Notification.BigTextStyle().bigText(style.c));
        return this;
    }

    public i a(boolean autoCancel) {
        builder.setAutoCancel(autoCancel);
        return this;
    }

    public Notification a() {
        return builder.setSmallIcon(O.icon)
                .setDefaults(O.defaults)
                .setContentTitle(d)
                .setContentIntent(f)
                .build();
    }
}
