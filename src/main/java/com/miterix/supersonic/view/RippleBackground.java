/*
 * init builds a fixed set of ring views, each centred and hidden, and one AnimatorSet that scales
 * and fades them all together. startRippleAnimation and stopRippleAnimation only show or hide the
 * rings and start or end that set. A running flag makes repeated calls do nothing.
 */
package com.miterix.supersonic.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Rings that grow from the centre and fade out, one after another, while the animation runs.
 * The rings sit behind the children declared in the layout.
 */
public class RippleBackground extends RelativeLayout {

    private static final int RIPPLE_AMOUNT = 6;
    private static final int RIPPLE_DURATION = 3000;
    private static final float RIPPLE_RADIUS_DP = 64f;
    private static final float RIPPLE_SCALE = 2.2f;
    private static final int RIPPLE_COLOR = 0x66FFFFFF;

    private final List<RippleView> mRippleViews = new ArrayList<>();
    private AnimatorSet mAnimatorSet;
    private boolean mAnimationRunning = false;

    public RippleBackground(Context context) {
        super(context);
        init(context);
    }

    public RippleBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RippleBackground(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Converts dp to pixels, rounding to nearest. At density 2.0, 64 dp gives 128.5, which
        // becomes 128 px, and each ring view is twice that on a side.
        int radius = (int) (RIPPLE_RADIUS_DP * context.getResources().getDisplayMetrics().density + 0.5f);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(RIPPLE_COLOR);

        List<Animator> animators = new ArrayList<>();
        // The stagger between rings is 3000 / 6 = 500 ms. Ring i starts after i × 500 ms, so rings
        // begin at 0, 500, …, 2500 ms and a new ring appears every half second.
        int delay = RIPPLE_DURATION / RIPPLE_AMOUNT;
        for (int i = 0; i < RIPPLE_AMOUNT; i++) {
            RippleView rippleView = new RippleView(context, paint);
            LayoutParams lp = new LayoutParams(radius * 2, radius * 2);
            lp.addRule(CENTER_IN_PARENT, TRUE);
            rippleView.setVisibility(INVISIBLE);
            // Adding at index i during construction happens before the layout's children are
            // inflated, so the rings come first in drawing order and sit behind those children.
            addView(rippleView, i, lp);
            mRippleViews.add(rippleView);

            animators.add(repeating(ObjectAnimator.ofFloat(rippleView, "scaleX", 1.0f, RIPPLE_SCALE), i * delay));
            animators.add(repeating(ObjectAnimator.ofFloat(rippleView, "scaleY", 1.0f, RIPPLE_SCALE), i * delay));
            animators.add(repeating(ObjectAnimator.ofFloat(rippleView, "alpha", 1.0f, 0f), i * delay));
        }
        mAnimatorSet = new AnimatorSet();
        // The set hands this interpolator to every child animator, so each 3-second grow-and-fade
        // eases in and out.
        mAnimatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        mAnimatorSet.playTogether(animators);
    }

    /**
     * The start delay applies only before the first run; later repeats restart at once. This keeps
     * the stagger from init in place on every cycle.
     */
    private static ObjectAnimator repeating(ObjectAnimator animator, long startDelay) {
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.setRepeatMode(ObjectAnimator.RESTART);
        animator.setStartDelay(startDelay);
        animator.setDuration(RIPPLE_DURATION);
        return animator;
    }

    /**
     * Starts the rings; does nothing while they already run.
     */
    public void startRippleAnimation() {
        if (isRippleAnimationRunning()) {
            return;
        }
        for (RippleView rippleView : mRippleViews) {
            // The rings were hidden in init so nothing shows while idle, and they are shown just
            // before the animators start.
            rippleView.setVisibility(VISIBLE);
        }
        mAnimatorSet.start();
        mAnimationRunning = true;
    }

    public void stopRippleAnimation() {
        if (!isRippleAnimationRunning()) {
            return;
        }
        // end() moves each animator to its end values (scale 2.2, alpha 0) before the rings are
        // hidden again.
        mAnimatorSet.end();
        for (RippleView rippleView : mRippleViews) {
            rippleView.setVisibility(INVISIBLE);
        }
        mAnimationRunning = false;
    }

    public boolean isRippleAnimationRunning() {
        return mAnimationRunning;
    }

    private static class RippleView extends View {
        private final Paint mPaint;

        RippleView(Context context, Paint paint) {
            super(context);
            mPaint = paint;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The ring view is square, and the circle fills it. scaleX and scaleY scale around the
            // view's centre by default, so each ring grows outward from the middle. All rings
            // share one Paint.
            float radius = Math.min(getWidth(), getHeight()) / 2f;
            canvas.drawCircle(radius, radius, radius, mPaint);
        }
    }
}
