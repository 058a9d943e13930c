package androidx.constraintlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for ConstraintLayout: a container that lays its children over each other.
 */
public class ConstraintLayout extends FrameLayout {

    public ConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static class a_2 extends FrameLayout.LayoutParams {
        public a_2(int width, int height) {
            super(width, height);
        }
    }
}
