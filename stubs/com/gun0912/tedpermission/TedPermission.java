package com.gun0912.tedpermission;

import android.content.Context;

/**
 * Stand-in for TedPermission's entry point: with(context) makes a request, a Builder that holds the
 * listener, the permissions, the dialog options that the permission activity receives as extras and
 * the asking context.
 */
public class TedPermission {
    public static Builder with(Context context) {
        Builder request = new Builder();
        request.context = context;
        return request;
    }

    /**
     * Only holds fields, unlike TedPermission's builder, whose check() starts the request.
     */
    public static class Builder {
        public PermissionListener listener;
        public String[] permissions;
        public boolean hasSettingBtn;
        public String deniedCloseButtonText;
        public String rationaleConfirmText;
        public int requestedOrientation;
        public Context context;
    }
}
