package com.gun0912.tedpermission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Stand-in for TedPermission's activity: asks Android for the permissions in its "permissions"
 * extra, then pops the waiting listener from permissionListenerStack and tells it the answer.
 */
public class TedPermissionActivity extends Activity {

    public static Deque<PermissionListener> permissionListenerStack;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asks straight away, unlike TedPermission, which may first show its rationale dialog, and
        // no denied dialog follows either.
        requestPermissions(getIntent().getStringArrayExtra("permissions"), 10);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) denied.add(permissions[i]);
        }
        PermissionListener listener = permissionListenerStack.pop();
        if (denied.isEmpty()) listener.onPermissionGranted();
        else listener.onPermissionDenied(denied);
        finish();
    }
}
