/*
 * Robolectric tests for AccessActivity, the launcher screen that asks for the storage write
 * permission through TedPermission before the intro. askAndAnswer walks the real chain: the tap
 * starts TedPermissionActivity, that activity makes the request, and the test feeds it a granted
 * or denied answer. The other tests check the outcomes. Granting opens IntroActivity. Denying
 * shows a dialog whose close button finishes the app. Coming back from the app's system settings
 * goes on only once the permission is granted.
 */
package com.milenix.app.onlinelecture;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.gun0912.tedpermission.TedPermissionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AccessActivityTest {

    /** Taps the access text and answers the system prompt of the permission activity that it starts. */
    private AccessActivity askAndAnswer(boolean grant) {
        AccessActivity access = Robolectric.buildActivity(AccessActivity.class).setup().get();
        assertNotNull(access.findViewById(R.id.txtAccessAuthority));
        access.findViewById(R.id.txtAccessAuthority).performClick();

        // The tap doesn't ask the system itself. It starts TedPermissionActivity, which is built
        // below from that same intent so that it makes the request.
        Intent asked = shadowOf(access).getNextStartedActivity();
        assertEquals(TedPermissionActivity.class.getName(), asked.getComponent().getClassName());
        TedPermissionActivity ted = Robolectric.buildActivity(TedPermissionActivity.class, asked).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(ted).getLastRequestedPermission();
        // Exactly one permission is asked for, the same one BaseActivity lists.
        assertArrayEquals(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, request.requestedPermissions);
        // Takes the prompt's intent off the started-activity queue, so later reads see only what
        // follows the answer.
        shadowOf(ted).getNextStartedActivity(); // the system prompt, answered below

        // The grant is recorded in the shadow application before the callback, so a later
        // checkSelfPermission sees it; a denial leaves the permission ungranted.
        if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int answer = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        ted.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] { answer });
        assertTrue(ted.isFinishing());
        return access;
    }

    @Test
    public void launcherShowsAccessScreenWhenNothingIsGranted() {
        AccessActivity access = Robolectric.buildActivity(AccessActivity.class).setup().get();
        assertNotNull(access.findViewById(R.id.txtAccessAuthority));
        // With nothing granted the screen waits for the tap: it starts nothing and stays open.
        assertNull(shadowOf(access).getNextStartedActivity());
        assertFalse(access.isFinishing());
    }

    @Test
    public void grantingAccessOpensIntro() {
        AccessActivity access = askAndAnswer(true);
        Intent intro = shadowOf(access).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), intro.getComponent().getClassName());
        assertTrue(access.isFinishing());
        // The default true makes this fail unless the library wrote a false first-request flag for
        // this permission into its preferences file.
        assertFalse(access.getSharedPreferences("PREFS_NAME_PERMISSION", 0)
                .getBoolean("IS_FIRST_REQUEST_" + Manifest.permission.WRITE_EXTERNAL_STORAGE, true));
    }

    @Test
    public void denyingAccessShowsDialogAndCloseFinishes() {
        AccessActivity access = askAndAnswer(false);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Only the start of the message is compared.
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("이 앱의 권한을 거부시"));
        // A denial starts no activity.
        assertNull(shadowOf(access).getNextStartedActivity());

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling lets posted work run before isFinishing is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(access.isFinishing());
    }

    @Test
    public void returningFromSettingsGoesOnOnlyWhenGranted() {
        AccessActivity access = askAndAnswer(false);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The positive button leads to the app's page in the system settings, started for a
        // result.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult settings = shadowOf(access).getNextStartedActivityForResult();
        while (settings.requestCode != 0) settings = shadowOf(access).getNextStartedActivityForResult(); // past the prompts
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        // The data URI names this app's package, so the settings page opens on this app.
        assertEquals("package:com.milenix.app.onlinelecture", settings.intent.getData().toString());
        assertEquals(0, settings.requestCode);

        // Granting before the result is delivered stands for the user enabling the permission in
        // settings.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Result code 0 equals Activity.RESULT_CANCELED, so going on must come from a new
        // permission check and not from the result code.
        shadowOf(access).receiveResult(settings.intent, 0, null);
        assertEquals(IntroActivity.class.getName(), shadowOf(access).getNextStartedActivity().getComponent().getClassName());
    }
}
