/*
 * Walks through the whole app start as a scripted run rather than an assertion test. It serves a
 * version document, opens the launcher activity and taps the access text. Then it loops over each
 * started intent: permission requests are granted, activities of this package are built and become
 * current, and anything else is only printed. Each round pumps the main looper for up to 10 s,
 * waiting for an intent or a newly shown dialog or page. The run stops at the first round in which
 * nothing new appears.
 */
package com.milenix.app.onlinelecture;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.WebView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.SiteServer;

/**
 * The app's start under Robolectric, its host here: launches the launcher activity as Android
 * would, starts each activity that a screen starts, answers the permission prompt with yes, and
 * prints what each screen shows. The version server's document comes from -Dappver and -Dnotice.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    Application app = RuntimeEnvironment.getApplication();
    Activity current;
    AlertDialog shownDialog;
    String shownUrl;

    @Test
    public void start() throws Exception {
        // An empty notice property gives a document with no notice; otherwise the notice id is
        // paired with a message built from it.
        String notice = System.getProperty("notice", "");
        SiteServer.start().setVersion("0092", System.getProperty("appver", "1.0.6"), "21",
                notice.isEmpty() ? new String[0] : new String[] { notice, "공지 " + notice });

        // Uses the launcher intent from the package manager, so the first screen is whatever the
        // manifest declares.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = open(launch);
        System.out.println("  tap: txtAccessAuthority");
        screen.findViewById(R.id.txtAccessAuthority).performClick();

        while (Drive.until(() -> shadowOf(app).peekNextStartedActivity() != null || showsSomethingNew(), 10)) {
            Intent next = shadowOf(app).getNextStartedActivity();
            // The wait may have ended on a dialog or page rather than an intent; a null intent
            // just starts the next round.
            if (next == null) continue;
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
                // The pending request is read from current, so it must come from the activity
                // opened most recently.
                ShadowActivity.PermissionsRequest request = shadowOf(current).getLastRequestedPermission();
                System.out.println("  system prompt: " + Arrays.toString(request.requestedPermissions) + " -> yes");
                shadowOf(app).grantPermissions(request.requestedPermissions);
                // A new int array is all zeros and PERMISSION_GRANTED is 0, so every requested
                // permission is answered as granted.
                int[] granted = new int[request.requestedPermissions.length];
                current.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
            } else if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                open(next);
            } else {
                System.out.println("outside the app: " + next);
            }
        }
        System.out.println("(nothing new for 10 s: end)");
    }

    private Activity open(Intent intent) throws Exception {
        // The class is resolved by name from the intent's component, so the intent must be
        // explicit.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start and resume. An activity that finishes during those steps is
        // reported, but it still becomes current.
        Activity activity = current = Robolectric.buildActivity(type, intent).setup().get();
        System.out.println("screen: " + type.getSimpleName() + (activity.isFinishing() ? " (finished at once)" : ""));
        return activity;
    }

    /** Prints a dialog or a page that appeared since the last look. */
    private boolean showsSomethingNew() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Each dialog counts once and only while showing, so an old or dismissed dialog doesn't
        // keep the loop alive.
        if (dialog != null && dialog != shownDialog && dialog.isShowing()) {
            shownDialog = dialog;
            System.out.println("  dialog: " + shadowOf(dialog).getMessage() + " " + Arrays.toString(new CharSequence[] {
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText(), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText() }));
            return true;
        }
        // Pages are watched only on MainActivity's main webView.
        WebView web = current instanceof MainActivity ? ((MainActivity) current).webView : null;
        String url = web == null ? null : shadowOf(web).getLastLoadedUrl();
        // Comparing with the last printed URL keeps the same page from counting again each round.
        if (url != null && !url.equals(shownUrl)) {
            shownUrl = url;
            System.out.println("  web page: " + url);
            return true;
        }
        return false;
    }
}
