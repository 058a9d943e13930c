package androidx.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;

/**
 * Stand-in for AppCompat's AlertController: b_2 holds what the dialog builder is given.
 */
public class AlertController {
    public static class b_2 {
        public final Context a;
        public CharSequence h;
        public CharSequence i;
        public DialogInterface.OnClickListener j;
        public boolean m = true;

        public b_2(Context context) {
            a = context;
        }
    }
}
