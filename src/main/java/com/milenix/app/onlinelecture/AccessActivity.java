/*
 * Gates entry to the intro screen on the app's required permissions. If hasPermissions() already
 * holds, onCreate forwards straight to IntroActivity and never shows its own layout. Otherwise a
 * tap on the access text builds a TedPermission request by hand, starts TedPermissionActivity, and
 * gets the outcome through permissionListener. A denial that still leaves permissions missing
 * sends the user to the system app-details screen with request code 0. onActivityResult then
 * checks once more and either continues or finishes. Every path that continues goes through
 * startIntro, which also closes this activity.
 */
package com.milenix.app.onlinelecture;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.ContextThemeWrapper;

import app.BaseActivity;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.gun0912.tedpermission.TedPermissionActivity;
import com.gun0912.tedpermission.util.ObjectUtils;

import java.util.ArrayDeque;
import java.util.List;

public class AccessActivity extends BaseActivity {

    /**
     * Called back by TedPermissionActivity after the request started in onCreate; it reaches this
     * instance through the static listener stack, not through an activity result.
     */
    public PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onPermissionGranted() {
            proceedToIntro(AccessActivity.this);
        }

        @Override
        public void onPermissionDenied(List<String> deniedPermissions) {
            // Checks again before prompting, because the deny callback may report permissions even
            // though hasPermissions() is already satisfied; in that case the flow continues as if
            // they were granted.
            if (hasPermissions()) {
                proceedToIntro(AccessActivity.this);
            }
            else {
                // 접근 권한 설정 유도
                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(AccessActivity.this, android.R.style.Theme_Holo_Light_Dialog));
                // Dialog with two outcomes: the positive button opens the system settings page for
                // this package, the negative button closes the dialog and ends this activity.
                builder.setMessage("이 앱의 권한을 거부시 서비스를 사용할 수 없습니다.\n[설정] > [어플리케이션] 권한 설정을 부탁드립니다.");
                builder.setPositiveButton("설정", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                        // Request code 0 is the one onActivityResult looks for, so returning from
                        // settings re-runs the permission check.
                        startActivityForResult(intent, 0);
                    }
                });
                builder.setNegativeButton("닫기", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // Finishing here ends the flow with no intro screen, since nothing else in
                        // this activity was started.
                        finish();
                    }
                });
                builder.show();
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On return from the settings page, permissions granted there lead on to the intro and
        // anything still missing closes this screen.
        if (requestCode == 0) {
            if (hasPermissions()) {
                startIntro();
            } else {
                finish();
            }
        }
    }

    public static void proceedToIntro(AccessActivity activity) {
        activity.startIntro();
    }

    /**
     * Hands the launching intent's extras and data on to IntroActivity, so a deep-link URL or
     * notification payload survives the detour through this screen, and then finishes this
     * activity.
     */
    public final void startIntro() {
        Intent intent = new Intent(this, IntroActivity.class);
        // With FLAG_ACTIVITY_NO_HISTORY the intro is not kept on the back stack once the user
        // leaves it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        // Extras are copied only when present; the data URI is copied as is, null included.
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        intent.setData(getIntent().getData());
        startActivity(intent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Already-granted permissions skip the layout entirely, and the return stops onCreate from
        // going on to set the content view.
        if (hasPermissions()) {
            startIntro();
            return;
        }
        setContentView(R.layout.activity_access);

        findViewById(R.id.txtAccessAuthority).setOnClickListener(v -> {
            // request the permissions through TedPermissionActivity
            TedPermission.Builder request = TedPermission.with(AccessActivity.this);
            // Each chained assignment stores the value on the builder and keeps a local copy that
            // the checks below use.
            PermissionListener listener = request.listener = permissionListener;
            String[] permissions = request.permissions = requiredPermissions;
            if (listener == null) {
                throw new IllegalArgumentException("You must setPermissionListener() on TedPermission");
            }
            if (ObjectUtils.isEmpty(permissions)) {
                throw new IllegalArgumentException("You must setPermissions() on TedPermission");
            }
            // Builds the same launch intent TedPermission would, with the rationale, deny and
            // setting-button texts left null and the rest taken from the builder's defaults.
            Intent intent = new Intent(request.context, TedPermissionActivity.class);
            intent.putExtra("permissions", request.permissions);
            intent.putExtra("rationale_title", (CharSequence) null);
            intent.putExtra("rationale_message", (CharSequence) null);
            intent.putExtra("deny_title", (CharSequence) null);
            intent.putExtra("deny_message", (CharSequence) null);
            intent.putExtra("package_name", request.context.getPackageName());
            intent.putExtra("setting_button", request.hasSettingBtn);
            intent.putExtra("denied_dialog_close_text", request.deniedCloseButtonText);
            intent.putExtra("rationale_confirm_text", request.rationaleConfirmText);
            intent.putExtra("setting_button_text", (CharSequence) null);
            intent.putExtra("screen_orientation", request.requestedOrientation);
            // NEW_TASK is needed because the launch goes through request.context instead of
            // startActivityForResult; NO_USER_ACTION keeps this launch from counting as a
            // user-initiated leave.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            // The listener stack is static and shared, so it is created lazily on first use and
            // then reused; TedPermissionActivity picks up the listener pushed here.
            if (TedPermissionActivity.permissionListenerStack == null) {
                TedPermissionActivity.permissionListenerStack = new ArrayDeque<>();
            }
            TedPermissionActivity.permissionListenerStack.push(request.listener);
            request.context.startActivity(intent);
            // Marks each requested permission as already asked in the library's preference file,
            // keyed as IS_FIRST_REQUEST_ plus the permission name.
            for (String permission : request.permissions) {
                request.context.getSharedPreferences("PREFS_NAME_PERMISSION", MODE_PRIVATE).edit()
                        .putBoolean("IS_FIRST_REQUEST_" + permission, false).apply();
            }
        });
    }

}
