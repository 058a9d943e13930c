package c.c.a;

import android.content.Context;

/**
 * Stand-in for TedPermission's entry point: makes a request for the given context.
 */
public class e_2 {
    public static a_2 a(Context context) {
        a_2 request = new a_2();
        request.g = context;
        return request;
    }
}
