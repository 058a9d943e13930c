/*
 * Runs the splash screen and decides when to move on to MainActivity. onCreate loads cipher keys,
 * sends the user back to AccessActivity if permissions are missing, starts a messaging-token
 * fetch, makes sure the notification channels exist, starts a NoticeChecker thread and starts
 * waitThread. Meanwhile the three circles pulse in turn, chained through pulseCircle's animation
 * callbacks, and then slide out. waitThread polls the shared flags splashDone and checkDone and
 * the noticeDialog field, and posts to nextHandler once the splash is done, the check is done and
 * no notice dialog is held. Notice-dialog buttons can also post to nextHandler directly, and
 * onActivityResult clears the dialog and settles checkDone or closeOnResult.
 */
package com.milenix.app.onlinelecture;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.BaseActivity;
import app.LogoAnimationListener;
import app.LogoSlideAnimation;
import app.SlideOutListener;
import app.TokenListener;

import app.notice.NoticeChecker;
import app.notice.StoreLauncher;
import app.settings.LoginCipher;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.internal.FirebaseInstanceIdInternal;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.TokenFetch;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.NodeList;

public class IntroActivity extends BaseActivity implements NoticeChecker.ResultListener {

    /**
     * Built in onCreate and used only by the notice dialog's "store" action.
     */
    public StoreLauncher storeLauncher;
    /**
     * While this is non-null, waitThread keeps waiting; after onNoticeDialog sets it, only
     * onActivityResult or a later notice replaces or clears it.
     */
    public AlertDialog.Builder noticeDialog;
    /**
     * Set when a notice has no negative button, so that request code 92 in onActivityResult
     * finishes this activity instead of marking the check done.
     */
    public boolean closeOnResult = false;

    /**
     * Index into circles of the circle whose first pulse runs now; it counts 0, 1, 2 and reaching
     * 3 starts the slide-out.
     */
    public int stepIndex = 0;
    public ImageView
            redCircle,
            blueCircle,
            whiteCircle;

    public ImageView circles[];

    /**
     * Scale keyframes used by pulse steps: the first pulse grows from 0 to scales[0] (1.1), step 1
     * goes 1.1 to 0.9, and step 2 goes 0.9 to 1.0, where the circle rests.
     */
    public float scales[] = { 1.1f, 0.9f, 1.0f };

    /**
     * Sets the red circle's left margin to half the width difference of the blue and red circles;
     * with blue 200px and red 120px wide the margin is 40px. Measured widths are 0 before layout,
     * which is why the pulse start callback calls this again.
     */
    public final void centerRedCircle() {
        RelativeLayout.LayoutParams redParams = (RelativeLayout.LayoutParams) redCircle.getLayoutParams();
        int blueMeasuredWidth = blueCircle.getMeasuredWidth();
        int redMeasuredWidth = redCircle.getMeasuredWidth();
        redParams.leftMargin = (blueMeasuredWidth - redMeasuredWidth) / 2;
        redCircle.setLayoutParams(redParams);
    }

    public static void slideOut(IntroActivity activity, ImageView target, boolean finishOnComplete) {
        // Offset that moves the target's horizontal center onto the background's pivot X; with
        // pivot 540, x 100 and width 200 it is 540 - (100 + 100) = 340. The width is halved in
        // integer arithmetic.
        float destPosX = activity.findViewById(R.id.intro_bg).getPivotX() - (target.getX() + target.getMeasuredWidth() / 2);
        TranslateAnimation transAnim = new TranslateAnimation(0, destPosX, 0, 0);
        transAnim.setDuration(250);
        transAnim.setFillAfter(true);
        transAnim.setAnimationListener(new SlideOutListener(activity, target, finishOnComplete));
        // setFillAfter keeps each circle at its end position, and SlideOutListener receives
        // finishOnComplete, which only the white circle's call sets.
        target.setAnimation(transAnim);
    }

    public static void animateLogo(IntroActivity activity) {
        ImageView logo = activity.findViewById(R.id.logo);
        // Taken before the width is zeroed below, so the target offset uses the logo's full
        // measured width.
        int logoWidth = logo.getMeasuredWidth();

        // set initial location
        int circlePosition[] = new int[2]; // x, y
        activity.whiteCircle.getLocationOnScreen(circlePosition);
        RelativeLayout.LayoutParams logoParams = (RelativeLayout.LayoutParams) logo.getLayoutParams();
        logoParams.width = 0;
        // The logo starts with zero width, just right of the white circle in screen coordinates; a
        // circle at x 300 and 100px wide gives margin 400.
        logoParams.leftMargin = circlePosition[0] + activity.whiteCircle.getMeasuredWidth();
        logo.setLayoutParams(logoParams);

        // Target offset centers the full-width logo on the background pivot: pivot 540 with width
        // 200 and margin 400 gives 540 - (100 + 400) = 40.
        float destPosX = activity.findViewById(R.id.intro_bg).getPivotX() - (logoWidth / 2 + logoParams.leftMargin);
        TranslateAnimation transAnim = new LogoSlideAnimation(activity, 0, destPosX, 0, 0, logoWidth, logo);
        transAnim.setDuration(250);
        transAnim.setFillAfter(true);
        transAnim.setAnimationListener(new LogoAnimationListener(activity, logo));
        logo.startAnimation(transAnim);
    }

    public boolean splashDone = false;
    public boolean checkDone = false;

    /**
     * Bound to the looper of the thread that creates the activity, so the move to MainActivity
     * runs there even when posted from waitThread; a paused or finishing activity drops the
     * message, so a late post cannot launch MainActivity.
     */
    public Handler nextHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!isPaused && !isFinishing()) {
                Intent next = new Intent(IntroActivity.this, MainActivity.class);
                // replaceExtras copies this intent's extras onto the MainActivity intent, so a
                // "url" extra forwarded from AccessActivity reaches loadIntentUrl.
                next.replaceExtras(getIntent());
                startActivity(next);
                finish();
            }
        }
    };


    public Thread waitThread = new Thread() {
        @Override
        public void run() {
            try {
                // Polls every 100 ms instead of waiting on a signal; all three conditions must
                // hold at once, so a notice dialog held in noticeDialog blocks the move even after
                // both flags are true.
                while (!splashDone || !checkDone || noticeDialog != null)
                    sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Also reached after an interrupt from onDestroy, because the catch falls through;
            // nextHandler's isFinishing check then drops the message.
            nextHandler.sendEmptyMessageDelayed(0, 500);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FirebaseAnalytics.getInstance(this);
        // Both key files are loaded before the permission check, so the cipher is ready even on
        // the early return to AccessActivity.
        LoginCipher.loadKey(this, "Key.dat");
        LoginCipher.loadKey(this, "IV.dat");

        if (hasPermissions()) {
            // continue
        } else {
            // Missing permissions restart the gate and end this activity before any layout, token
            // fetch or notice check begins.
            startActivity(new Intent(this, AccessActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_intro);


        // fetch the messaging token and hand it to TokenListener
        FirebaseMessaging firebaseMessaging = FirebaseMessaging.getInstance();
        // Uses the messaging instance's iid when it exists; otherwise a TokenFetch run on
        // fileIoExecutor completes a TaskCompletionSource, and both branches yield one
        // Task<String> to listen on.
        FirebaseInstanceIdInternal instanceId = firebaseMessaging.iid;
        Task<String> tokenTask;
        if (instanceId != null) {
            tokenTask = instanceId.getTokenTask();
        } else {
            TaskCompletionSource<String> taskSource = new TaskCompletionSource<>();
            firebaseMessaging.fileIoExecutor.execute(new TokenFetch(firebaseMessaging, taskSource));
            tokenTask = taskSource.getTask();
        }
        // The success listener runs on the main thread; a failed fetch reaches no listener here.
        tokenTask.addOnSuccessListener(TaskExecutors.MAIN_THREAD,
            new TokenListener(this));

        // channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager =
                    (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

            // Both channels are created again if either one is missing, so a device holding only
            // one of them still ends up with both ids.
            if (notificationManager.getNotificationChannel("online_lecture") == null ||
                notificationManager.getNotificationChannel("online_lecture_event") == null) {
                NotificationChannel notificationChannel =
                    new NotificationChannel("online_lecture", "컨텐츠 및 강의 알림", NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.setDescription("무료 컨텐츠, 강의 스케쥴 알림");
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.GREEN);
                notificationChannel.enableVibration(true);
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                notificationManager.createNotificationChannel(notificationChannel);

                notificationChannel =
                    new NotificationChannel("online_lecture_event", "광고 알림", NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.setDescription("광고 알림");
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.GREEN);
                notificationChannel.enableVibration(true);
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }

        // start loading the notice for this store and app code
        NoticeChecker noticeChecker = new NoticeChecker(this, this);
        // Store and app codes the checker sends with its request; results come back through this
        // activity's ResultListener methods.
        noticeChecker.store = "0000";
        noticeChecker.appId = "0092";
        // MessageHandler is built here, on the thread running onCreate, before the checker thread
        // starts, so results are handed back to this thread.
        noticeChecker.handler = noticeChecker.new MessageHandler();
        (noticeChecker.thread = new Thread(noticeChecker.checkTask)).start();

        storeLauncher = new StoreLauncher(this, "com.milenix.app.onlinelecture");
        // Started after NoticeChecker so both run in parallel with the animation; it is
        // interrupted in onDestroy.
        waitThread.start();

        redCircle = findViewById(R.id.image_circle_red);
        blueCircle = findViewById(R.id.image_circle_blue);
        whiteCircle = findViewById(R.id.image_circle_white);

        // Pulse order: white first, then blue, then red; stepIndex indexes this array.
        circles = new ImageView[] {
                whiteCircle,
                blueCircle,
                redCircle
        };

        centerRedCircle();
        // Starts the chain with the white circle growing from nothing over 250 ms at step 0; every
        // later pulse is started from onAnimationEnd.
        pulseCircle(circles[0], 250, 0.0f, scales[0], 0.0f, scales[0], 0);
    }

    public final void pulseCircle(ImageView target, int duration, float fromX, float toX, float fromY, float toY, int funcIndex) {
        // The step number rides in the view's tag so the shared end callback knows which keyframe
        // just finished.
        target.setTag(funcIndex);

        ScaleAnimation pulseAnim = new ScaleAnimation(fromX, toX, fromY, toY,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        pulseAnim.setDuration(duration);
        pulseAnim.setFillAfter(true);
        pulseAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Step 2 ends the chain for a circle. Steps 0 and 1 both start that circle's next
                // keyframe, which keeps scales[funcIndex + 1] within the three-entry array.
                int funcIndex = (int)target.getTag();
                if (funcIndex != 0) {
                    // only steps 0 and 1 continue the pulse
                    if (funcIndex != 1) {
                        return;
                    }
                } else {
                    // The end of a first pulse (step 0) also starts the next circle's first pulse,
                    // so the circles start one after another, each overlapping the previous one's
                    // shorter keyframes.
                    stepIndex += 1;
                    if (stepIndex < circles.length) {
                        pulseCircle(circles[stepIndex], 250, 0.0f, scales[0], 0.0f, scales[0], 0);
                    }
                }
                // Next keyframe for this circle, 100 ms long: 1.1 to 0.9 after step 0, then 0.9 to
                // 1.0 after step 1.
                pulseCircle(target, 100, scales[funcIndex], scales[funcIndex + 1], scales[funcIndex], scales[funcIndex + 1], funcIndex + 1);

                // After the red circle's first pulse stepIndex is 3, so all three circles slide
                // out and only the white one carries the finish-on-complete flag.
                if (stepIndex > 2) {
                    slideOut(IntroActivity.this, whiteCircle, true);
                    slideOut(IntroActivity.this, blueCircle, false);
                    slideOut(IntroActivity.this, redCircle, false);
                }
            }

            @Override
            public void onAnimationStart(Animation animation) {
                // Re-centers the red circle on the very first pulse, by which time views have been
                // measured.
                if (stepIndex == 0) centerRedCircle();
                target.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        target.setAnimation(pulseAnim);
    }

    @Override
    public void onNoticeList(ArrayList<String> messages) {
        // do nothing
    }

    @Override
    public void onNoticeDialog(final HashMap<String, String> notice) {
        // A notice counts as the check finishing, but waitThread is still held by noticeDialog
        // until it is cleared.
        checkDone = true;
        if (noticeDialog != null) noticeDialog = null;

        noticeDialog = new AlertDialog.Builder(this);

        // Expects the map to hold noticeMsg, posiBtn and negaBtn, plus posiAction or negaAction
        // for each button that is shown; an empty button label leaves that button out.
        noticeDialog.setCancelable(false);
        noticeDialog.setMessage(notice.get("noticeMsg"));
        if (!notice.get("posiBtn").equals("")) {
            noticeDialog.setPositiveButton(notice.get("posiBtn"), new DialogInterface.OnClickListener(){
                public void onClick(DialogInterface dlg, int which) {
                    if(notice.get("posiAction").equals("store")) {
                        try {
                            // The "store" action opens the store page via storeLauncher; any
                            // exception is shown as a long toast and logged instead of
                            // propagating.
                            storeLauncher.openStore();
                        } catch (Exception e) {
                            Toast.makeText(storeLauncher.context, "Manifest를 확인해보세요.", Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    } else if(notice.get("posiAction").equals("next")) {
                        // The "next" action moves on directly, without waiting for waitThread,
                        // since noticeDialog stays set after the dialog is dismissed.
                        nextHandler.sendEmptyMessageDelayed(0, 500);
                    }
                    dlg.dismiss();
                }
            });
        }
        if (!notice.get("negaBtn").equals("")) {
            noticeDialog.setNegativeButton(notice.get("negaBtn"), new DialogInterface.OnClickListener(){
                public void onClick(DialogInterface dlg, int which) {
                    if(notice.get("negaAction").equals("next")) {
                        nextHandler.sendEmptyMessageDelayed(0, 500);
                    } else if(notice.get("negaAction").equals("finish")) {
                        finish();
                    }
                    dlg.dismiss();
                }
            });
        } else {
            // A notice without a negative button marks this activity to close when request code 92
            // comes back.
            closeOnResult = true;
        }
        // The builder is kept in noticeDialog after show(), which is what keeps waitThread
        // waiting.
        noticeDialog.show();
    }

    @Override
    public void onBannerReady(NodeList nodes) {
        // do nothing
    }

    @Override
    public void onUpdateCheck(boolean needUpdate, String message) {
        // do nothing
    }

    @Override
    public void onFinished() {
        // Normal completion of the notice check, letting waitThread proceed once the splash is
        // also done.
        checkDone = true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Clearing the dialog here releases waitThread's third condition for any returning result.
        if (noticeDialog != null) noticeDialog = null;
        switch (requestCode) {
            case 92:
                // For request 92, a notice without a negative button ends the app's intro;
                // otherwise the check counts as done and waitThread can proceed.
                if (closeOnResult) finish();
                else checkDone = true;
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Interrupting ends the polling loop so the thread does not outlive the activity.
        waitThread.interrupt();
    }
}
