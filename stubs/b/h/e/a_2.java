package b.h.e;

import android.content.Context;

/**
 * Stand-in for ContextCompat: a(context, id) gives a colour resource's value.
 */
public class a_2 {
    public static int a(Context context, int id) {
        return context.getColor(id);
    }
}
