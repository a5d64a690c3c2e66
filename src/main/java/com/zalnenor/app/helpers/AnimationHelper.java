package com.zalnenor.app.helpers;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.nineoldandroids.view.ViewHelper;

/**
 * Animations shared by the screens: the spinning reload icon and the toolbar that slides away
 * while a list or article is scrolled.
 */
public class AnimationHelper {

    /**
     * Duration of the toolbar slide, the same as RssListFragment.moveViewWithAnimations.
     */
    private static final int TOOLBAR_ANIMATION_DURATION = 200;

    /**
     * One full turn, 0 to 360 degrees around the view's centre, at constant speed. Callers clear
     * it after the same duration.
     */
    public static Animation getRotateAnimation(int duration) {
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(duration);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        return rotateAnimation;
    }

    /**
     * Slides the toolbar, and the content below it, up by the toolbar height when a gesture ends
     * with the content scrolled up (ScrollState.UP, further into the list), and back to 0 when it
     * ends scrolled down. Nothing moves once the activity is gone or finishing.
     */
    public static ObservableScrollViewCallbacks createScrollViewCallbacks(final View toolbar, final View contentLayout, final Activity activity) {
        return new ObservableScrollViewCallbacks() {
            @Override
            public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
            }

            @Override
            public void onDownMotionEvent() {
            }

            @Override
            public void onUpOrCancelMotionEvent(ScrollState scrollState) {
                if (activity == null || activity.isFinishing() || toolbar == null || contentLayout == null) {
                    return;
                }

                if (scrollState == ScrollState.UP) {
                    moveViewWithAnimations(toolbar, contentLayout, -toolbar.getHeight());
                } else if (scrollState == ScrollState.DOWN) {
                    moveViewWithAnimations(toolbar, contentLayout, 0);
                }
            }
        };
    }

    /**
     * Moves both views to toTranslationY. The content keeps the parent's full height while the
     * toolbar is away, and gives the toolbar height back once it is shown again.
     */
    private static void moveViewWithAnimations(final View view, final View contentLayout, final float toTranslationY) {

        if (ViewHelper.getTranslationY(view) != toTranslationY) {
            final ValueAnimator animator = ValueAnimator.ofFloat(ViewHelper.getTranslationY(view), toTranslationY).setDuration(TOOLBAR_ANIMATION_DURATION);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {

                    float translationY = (float) animation.getAnimatedValue();
                    ViewHelper.setTranslationY(view, translationY);
                    ViewHelper.setTranslationY(contentLayout, translationY);
                    ViewGroup.LayoutParams lp = contentLayout.getLayoutParams();
                    lp.height = (((View) contentLayout.getParent()).getHeight());

                    if (translationY == 0) lp.height = lp.height - view.getHeight();
                    contentLayout.requestLayout();
                }
            });
            animator.start();
        }
    }
}
