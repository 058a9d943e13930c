package b.b.k;

import android.app.AlertDialog;
import android.content.Context;

import androidx.appcompat.app.AlertController;

/**
 * Stand-in for AppCompat's AlertDialog: its builder shows an android.app.AlertDialog.
 */
public class d_2 {
    public static class a_2 {
        public final AlertController.b_2 a;

        public a_2(Context context) {
            a = new AlertController.b_2(context);
        }

        public AlertDialog b() {
            return new AlertDialog.Builder(a.a)
                    .setMessage(a.h)
                    .setPositiveButton(a.i, a.j)
                    .setCancelable(a.m)
                    .show();
        }
    }
}
