package b.h.d;

/**
 * Stand-in for NotificationCompat.BigTextStyle: c is its text.
 */
public class h {
    public CharSequence c;
}
