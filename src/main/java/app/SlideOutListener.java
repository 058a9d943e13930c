/*
 * Finishes one circle's slide by hiding the circle when its animation ends. Only the listener
 * built with finishOnComplete set then starts the logo animation through
 * IntroActivity.animateLogo, so the logo follows the last circle.
 */
package app;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.milenix.app.onlinelecture.IntroActivity;

/**
 * 원이 가운데로 이동한 뒤 숨기고, 마지막 원이면 로고 애니메이션을 시작
 */
public class SlideOutListener implements Animation.AnimationListener {
    public final IntroActivity activity;
    public final ImageView target;
    public final boolean finishOnComplete;

    public SlideOutListener(IntroActivity activity, ImageView target, boolean finishOnComplete) {
        this.activity = activity;
        this.target = target;
        this.finishOnComplete = finishOnComplete;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // INVISIBLE keeps the circle's layout space, so neighbouring views don't shift when it
        // disappears.
        target.setVisibility(View.INVISIBLE);
        if (finishOnComplete) IntroActivity.animateLogo(activity);
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
