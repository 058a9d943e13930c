/*
 * A translate animation that also widens the logo while moving it. On each frame the logo's layout
 * width is set to the share of logoWidth reached so far.
 */
package app;

import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.milenix.app.onlinelecture.IntroActivity;

/**
 * 로고를 이동시키면서 너비를 0 에서 logoWidth 까지 넓힘
 */
public class LogoSlideAnimation extends TranslateAnimation {
    public final IntroActivity activity;
    public final int logoWidth;
    public final ImageView logo;

    public LogoSlideAnimation(IntroActivity activity, float fromX, float toX, float fromY, float toY, int logoWidth, ImageView logo) {
        super(fromX, toX, fromY, toY);
        this.activity = activity;
        this.logoWidth = logoWidth;
        this.logo = logo;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        // The cast requires the logo's parent to be a RelativeLayout; other params throw
        // ClassCastException.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) logo.getLayoutParams();
        // interpolatedTime runs from 0 to 1, so with logoWidth 300 a time of 0.5 gives 150, and
        // the int cast truncates 0.333 to 99.
        params.width = (int) (logoWidth * interpolatedTime);
        logo.setLayoutParams(params);
    }
}
