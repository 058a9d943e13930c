package c.c.a;

import android.content.Context;

import com.gun0912.tedpermission.PermissionListener;

/**
 * Stand-in for TedPermission's request: the listener (a), the permissions (b), the dialog options
 * that the permission activity receives as extras (c_4, d, e, f) and the asking context (g).
 */
public class a_2 {
    public PermissionListener a;
    public String[] b;
    public boolean c_4;
    public String d;
    public String e;
    public int f;
    public Context g;
}
