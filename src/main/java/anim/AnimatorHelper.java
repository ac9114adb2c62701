package anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.LinearInterpolator;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Starts simple view animations. Each hands its running Animator to onStart (so the caller can
 * cancel it) and reports onEnd(true) when it ran to its end, onEnd(false) when it was cancelled.
 */
public final class AnimatorHelper {

    private AnimatorHelper() {
    }

    /** Fades the view out over the duration. */
    public static void animateOut(View view, long duration, Function1<Animator, Unit> onStart, Function1<Boolean, Unit> onEnd) {
        start(ObjectAnimator.ofFloat(view, View.ALPHA, view.getAlpha(), 0f), duration, onStart, onEnd);
    }

    /** Turns the view once around its centre over the duration. */
    public static void animateRotate(View view, long duration, Function1<Animator, Unit> onStart, Function1<Boolean, Unit> onEnd) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.ROTATION, 0f, 360f);
        animator.setInterpolator(new LinearInterpolator());
        start(animator, duration, onStart, onEnd);
    }

    private static void start(Animator animator, long duration, Function1<Animator, Unit> onStart, Function1<Boolean, Unit> onEnd) {
        animator.setDuration(duration);
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                onEnd.invoke(!cancelled);
            }
        });
        onStart.invoke(animator);
        animator.start();
    }
}
