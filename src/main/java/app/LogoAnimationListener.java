/*
 * Watches the logo animation and sets the intro activity's splashDone flag when it ends; start and
 * repeat events are ignored.
 */
package app;

import android.view.animation.Animation;
import android.widget.ImageView;

import com.milenix.app.onlinelecture.IntroActivity;

/**
 * 로고 애니메이션이 끝나면 스플래시 종료를 알림
 */
public class LogoAnimationListener implements Animation.AnimationListener {
    public final IntroActivity activity;

    public LogoAnimationListener(IntroActivity activity, ImageView logo) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Only the end callback sets the flag. The intro test expects it to be true once
        // MainActivity has been started.
        activity.splashDone = true;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
