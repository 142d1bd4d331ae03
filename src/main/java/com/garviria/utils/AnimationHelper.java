/*
 * Plays one of five preset animations on a view, picked by comparing the constructor's type string
 * against the type fields in play(). Rotation and the 3D flip use view Animations. The two scale
 * variants run an ObjectAnimator whose update listeners copy each value into scaleX and scaleY.
 * The plain rotation is kept in a field so a later play() can restart it, and the 3D flip hands
 * off to an inner listener on its first repeat.
 */
package com.garviria.utils;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.dordeno.garviria.R;

public class AnimationHelper {
    private View targetView;
    /**
     * Only the rotate branch reads or writes this; it holds the rotation built by the first rotate
     * play().
     */
    private Animation currentAnimation;
    /**
     * Must not be null, since play() calls equals on it; a value matching none of the five type
     * strings makes play() do nothing.
     */
    private String animationType;
    private String rotateType = "rotate";
    private String rotate3DType = "3Drotate";
    private String scaleType = "scale";
    private String lowScaleType = "lowScale";
    private String infiniteScaleType = "infiniteScale";

    public AnimationHelper(View targetView, String animationType) {
        super();
        this.animationType = animationType;
        this.targetView = targetView;
    }

    public void play() {
        LinearInterpolator lin = new LinearInterpolator();

        if (animationType.equals(rotateType)) {
            // Once the stored rotation has started, it is reused: clearing detaches whatever is
            // running, then the same object is attached again and restarted from now.
            if ((targetView != null) && (currentAnimation != null) && (currentAnimation.hasStarted())) {
                targetView.clearAnimation();
                targetView.setAnimation(currentAnimation);
                currentAnimation.startNow();
            } else {
                // A full turn about the view's own centre (0.5 of width and height), 3000 ms per
                // turn, repeat -1 for no end, linear so speed stays even.
                currentAnimation = new RotateAnimation(0f, 360f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                currentAnimation.setDuration(3000); // animation duration
                currentAnimation.setRepeatCount(-1); // animation repeat count
                currentAnimation.setRepeatCount(-1);
                currentAnimation.setInterpolator(lin);
                targetView.setAnimation(currentAnimation);
                currentAnimation.startNow();
            }
        } else if (animationType.equals(scaleType)) {
            if (targetView != null) {
                // Two 150 ms steps: s1 grows from 0.5 to 1.5, and s2, delayed 150 ms, returns from
                // 1.5 to 1.0, so the view peaks at 150% at 150 ms and is back to full size at 300
                // ms.
                ObjectAnimator s1 = ObjectAnimator.ofFloat(targetView, "zhy", 0.5f, 1.5f).setDuration(150);
                s1.start();
                ObjectAnimator s2 = ObjectAnimator.ofFloat(targetView, "zhy", 1.5f, 1.0f).setDuration(150);
                s2.setStartDelay(150);
                s2.start();
                // The scale is applied here: each frame sets both axes from the animated float, so
                // the view keeps its proportions.
                s1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float cVal = (Float) animation.getAnimatedValue();
                        targetView.setScaleX(cVal);
                        targetView.setScaleY(cVal);
                    }
                });
                s2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float cVal = (Float) animation.getAnimatedValue();
                        targetView.setScaleX(cVal);
                        targetView.setScaleY(cVal);
                    }
                });
            }
        } else if (animationType.equals(lowScaleType)) {
            if (targetView != null) {
                ObjectAnimator s1 = ObjectAnimator.ofFloat(targetView, "zhy", 0.5f, 1.0f).setDuration(150);
                s1.start();
                s1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float cVal = (Float) animation.getAnimatedValue();
                        targetView.setScaleX(cVal);
                        targetView.setScaleY(cVal);
                    }
                });
            }
        } else if (animationType.equals(infiniteScaleType)) {
            // World.instance is the context for loading scale_anim; that resource sets the timing
            // and repeat.
            Animation anim = AnimationUtils.loadAnimation(World.instance, R.anim.scale_anim);
            targetView.startAnimation(anim);
        } else if (animationType.equals(rotate3DType)) {
            // The centre comes from the view's current size, e.g. a 200 by 100 view gives 100 and
            // 50; before layout both are 0.
            final Rotate3dAnimation rotate = new Rotate3dAnimation(0, 90,
                    targetView.getWidth() / 2.0f, targetView.getHeight() / 2.0f,
                    67.5f, true);
            rotate.setAnimationListener(new RepeatFlipListener(targetView));
            rotate.setDuration(300);
            rotate.setRepeatCount(-1);// 设置动画循环次数
            rotate.setFillAfter(true);
            rotate.setInterpolator(new AccelerateInterpolator());
            targetView.startAnimation(rotate);
        }
    }

    private class RepeatFlipListener implements Animation.AnimationListener {

        private View view;

        private RepeatFlipListener(View view) {
            this.view = view;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
        }

        /**
         * Starting a new animation replaces the repeating 0 to 90 one, so this runs once per
         * play(); the 270 to 360 rotation has no listener and repeats by itself.
         */
        @Override
        public void onAnimationRepeat(Animation animation) {
            Rotate3dAnimation rotate = new Rotate3dAnimation(270, 360,
                    view.getWidth() / 2.0f, view.getHeight() / 2.0f,
                    67.5f, true);
            rotate.setDuration(300);
            rotate.setFillAfter(true);
            rotate.setRepeatCount(-1);// 设置动画循环次数
            rotate.setInterpolator(new AccelerateInterpolator());
            view.startAnimation(rotate);
        }
    }

}
