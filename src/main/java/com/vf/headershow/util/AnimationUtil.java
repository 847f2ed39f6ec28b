/*
 * Static helpers that drive property animations on views. Some are one-shot fades, scales and
 * slides whose distances are converted from dp to pixels by DensityUtils. Others are looping or
 * cancellable animations held in static fields. Those fields are read and replaced inside a lock
 * on the class, so a later call with the stop flag can cancel what an earlier start left running.
 * upOrBottomAnimtion instead keeps a static up/down flag, so repeated requests in the same
 * direction do not replay the slide. ObjectAnimator.start needs a thread with a Looper, normally
 * the UI thread.
 */
package com.vf.headershow.util;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.support.v4.view.animation.FastOutLinearInInterpolator;
import android.view.View;
import android.widget.TextView;

public class AnimationUtil {

    /**
     * Duration in milliseconds shared by the rotation and scale animations; 2000 means one full
     * turn, or one full shrink, every two seconds.
     */
    public static final long TIME = 2000;

    /*
   头表星星+1可点击动画
    */
    public static void showAnimation(View v, View clickView, View scover) {
        v.setVisibility(View.VISIBLE);
        // Keyframes are spread evenly over the 1000 ms. Alpha goes 0, then 1 at 500 ms, then 0
        // again. Scale goes 0, 2 at 250 ms, 0 at 500 ms, 1 at 750 ms and 0 at the end. So v pops
        // up twice and finishes at scale 0 and alpha 0, even though its visibility stays VISIBLE.
        PropertyValuesHolder propertyValuesHolder1 = PropertyValuesHolder.ofFloat("alpha", 0, 1f, 0);
        PropertyValuesHolder propertyValuesHolder2 = PropertyValuesHolder.ofFloat("scaleX", 0, 2f, 0, 1f, 0);
        PropertyValuesHolder propertyValuesHolder3 = PropertyValuesHolder.ofFloat("scaleY", 0, 2f, 0, 1f, 0);
        ObjectAnimator.ofPropertyValuesHolder(v, propertyValuesHolder1, propertyValuesHolder2, propertyValuesHolder3).setDuration(1000).start();
        TextView view1 = (TextView) clickView;
        // The "+1" is added after the view's existing text. The view then slides up from 50 dp
        // below its place back to translation 0 in 500 ms.
        view1.append("+1");
        if (view1 != null) {
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view1, "translationY", DensityUtils.dp2px(view1.getContext(), 50), 0).setDuration(500);
            objectAnimator.start();
        }
        // With four evenly spaced keyframes over 1000 ms, scover reaches 2x at about 333 ms, 0 at
        // about 667 ms and 1x at the end, so it is left fully visible at normal size.
        PropertyValuesHolder propertyValuesHolder5 = PropertyValuesHolder.ofFloat("alpha", 0, 1f);
        PropertyValuesHolder propertyValuesHolder6 = PropertyValuesHolder.ofFloat("scaleX", 0, 2f, 0, 1f);
        PropertyValuesHolder propertyValuesHolder7 = PropertyValuesHolder.ofFloat("scaleY", 0, 2f, 0, 1f);
        if (scover != null) {
            ObjectAnimator.ofPropertyValuesHolder(scover, propertyValuesHolder5, propertyValuesHolder6, propertyValuesHolder7).setDuration(1000).start();
        }
    }

   /*
      头表+1成功后更新可点击textView数据
       */
    public static void showAnimation2(String socer, TextView scoverView) {
        // The text is replaced here, not appended as in showAnimation, and the view slides up 50
        // dp into place.
        scoverView.setText(socer);
        if (scoverView != null) {
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(scoverView, "translationY", DensityUtils.dp2px(scoverView.getContext(), 50), 0).setDuration(500);
            objectAnimator.start();
        }
    }

    /*
    完成列表展开或隐藏动画，传入移动高度
    distance:移动高度
    view:执行动画对象
    isVisiable:动画方向
     */
    public static void showAnimationY(int distance, View view, boolean isVisiable) {

        // Positive translationY moves downward. So true shifts the view down by distance dp from
        // its place, and false brings it back from that offset to 0. A null view skips both.
        if (isVisiable) {
            if (view != null) {
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "translationY", 0, DensityUtils.dp2px(view.getContext(), distance)).setDuration(500);
                objectAnimator.start();
            }
        } else {
            if (view != null) {
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "translationY", DensityUtils.dp2px(view.getContext(), distance), 0).setDuration(500);
                objectAnimator.start();
            }
        }
    }

    /*
     完成页面加载成功后表头动画显示和关闭
      */
    public static void showOrCloseAnimation(View view, boolean isShow) {
        if (isShow) {
            // Show moves the view 50 dp down and hide moves it back to 0, each in 200 ms. The view
            // must not be null, because its context is read first.
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "translationY", 0, DensityUtils.dp2px(view.getContext(), 50)).setDuration(200);
            objectAnimator.start();
        } else {
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "translationY", DensityUtils.dp2px(view.getContext(), 50), 0).setDuration(200);
            objectAnimator.start();
        }
    }


    /**
     * 控件动画打开或关闭
     *
     * @param view
     * @param isShow
     */
    public static void showOpenOrCloseAnimation(View view, boolean isShow) {
        if (isShow) {
            PropertyValuesHolder propertyValuesHolder1 = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);

            PropertyValuesHolder propertyValuesHolder2 = PropertyValuesHolder.ofFloat("scaleX", 0, 1f);
            PropertyValuesHolder propertyValuesHolder3 = PropertyValuesHolder.ofFloat("scaleY", 0, 1f);
            // Opening fades and grows the view from nothing while shifting it 90 dp to the left.
            // Closing plays the reverse from that offset back to 0. Each call therefore assumes
            // the view starts where the other left it.
            PropertyValuesHolder propertyValuesHolder4 = PropertyValuesHolder.ofFloat("translationX", 0, DensityUtils.dp2px(view.getContext(), -90));

            ObjectAnimator.ofPropertyValuesHolder(view, propertyValuesHolder1, propertyValuesHolder2, propertyValuesHolder3, propertyValuesHolder4).setDuration(500).start();
        } else {
            PropertyValuesHolder propertyValuesHolder1 = PropertyValuesHolder.ofFloat("alpha", 1f, 0f);

            PropertyValuesHolder propertyValuesHolder2 = PropertyValuesHolder.ofFloat("scaleX", 1f, 0);
            PropertyValuesHolder propertyValuesHolder3 = PropertyValuesHolder.ofFloat("scaleY", 1f, 0);
            PropertyValuesHolder propertyValuesHolder4 = PropertyValuesHolder.ofFloat("translationX", DensityUtils.dp2px(view.getContext(), -90), 0);

            ObjectAnimator.ofPropertyValuesHolder(view, propertyValuesHolder1, propertyValuesHolder2, propertyValuesHolder3, propertyValuesHolder4).setDuration(500).start();
        }
    }

    /**
     * 控件旋转动画
     *
     * @param view
     * @param isStartAnim
     */
    private static ObjectAnimator anim;

    /**
     * The rotation animator is built once on the first call; each start turns the given view.
     */
    public static void startRoanim(View view, boolean isStartAnim) {
        synchronized (AnimationUtil.class) {
            if (anim == null) {
                anim = ObjectAnimator.ofFloat(view, "rotation", 0f, 360f);
                anim.setDuration(TIME);
                anim.setInterpolator(new FastOutLinearInInterpolator());
                // The animation repeats without end, restarting from 0° each turn, until a call
                // with isStartAnim false cancels the shared animator. Cancel leaves the view at
                // whatever angle it had reached.
                anim.setRepeatCount(ValueAnimator.INFINITE);
                anim.setRepeatMode(ValueAnimator.RESTART);
            }
            if (isStartAnim) {
                // One animator serves every caller, so retargeting it to a new view moves the spin
                // there; only one view at a time is driven by it.
                anim.setTarget(view);
                anim.start();
            } else {
                anim.cancel();
            }
        }
    }

    /**
     * 透明动画
     *
     * @param view
     * @param isStartAnim
     */
    private static ObjectAnimator objectAnimator;

    /**
     * A new animator replaces the field on every call; the one started earlier is cancelled
     * first, so a stop ends the running fade.
     */
    public static void showAlphaAnimation(View view, boolean isStartAnim) {
        synchronized (AnimationUtil.class) {
            if (objectAnimator != null) {
                objectAnimator.cancel();
            }
            //透明度
            objectAnimator = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
            objectAnimator.setDuration(1000);
            objectAnimator.setInterpolator(new FastOutLinearInInterpolator());
            // Each cycle fades from transparent to opaque over 1000 ms, then jumps back to 0 and
            // repeats, giving a blink until it is stopped.
            objectAnimator.setRepeatCount(ValueAnimator.INFINITE);
            objectAnimator.setRepeatMode(ValueAnimator.RESTART);
            if (isStartAnim) {
                objectAnimator.start();
            } else {
                objectAnimator.cancel();
                // Clearing the field on stop means the next call finds nothing to cancel and
                // builds its animator from scratch.
                objectAnimator=null;
            }
        }
    }

    /**
     * 缩放动画
     *
     * @param view
     * @param isStartAnim
     */
    private static ObjectAnimator objectScaleAnimator;

    /**
     * As above, the field is rebuilt each call after the earlier scale is cancelled, so the null
     * checks below are always true.
     */
    public static void showScaleAnimation(View view, boolean isStartAnim) {
        synchronized (AnimationUtil.class) {
            if (objectScaleAnimator != null) {
                objectScaleAnimator.cancel();
            }
            // The scale shrinks once from 1.5x to 1x over TIME (2000 ms), with no repeat, so the
            // view rests at normal size afterwards.
            PropertyValuesHolder propertyValuesHolder5 = PropertyValuesHolder.ofFloat("scaleX", 1.5f, 1f);
            PropertyValuesHolder propertyValuesHolder6 = PropertyValuesHolder.ofFloat("scaleY", 1.5f, 1f);
            objectScaleAnimator = ObjectAnimator.ofPropertyValuesHolder(view, propertyValuesHolder5, propertyValuesHolder6);
            objectScaleAnimator.setDuration(TIME);
            objectScaleAnimator.setInterpolator(new FastOutLinearInInterpolator());
            if (isStartAnim) {
                if (objectScaleAnimator != null) {
                    objectScaleAnimator.start();
                }
            } else {
                if (objectScaleAnimator != null) {
                    objectScaleAnimator.cancel();
                    objectScaleAnimator=null;
                }
            }
        }
    }

    /**
     * 两个控件相向移动动画
     *
     * @param viewTop
     * @param viewBottom
     * @param isStartAnim
     */
    private static ObjectAnimator objectCameraAnimator1, objectCameraAnimator2;


    public static void showCameraAnimation(View viewTop, View viewBottom, boolean isStartAnim) {
        synchronized (AnimationUtil.class) {
            // viewTop moves down by half of ScreenUtils.getScreenHeight and back, while viewBottom
            // moves up by the same amount and back, both over 500 ms. If the height is 1920, each
            // view peaks 960 pixels from its place at 250 ms.
            PropertyValuesHolder propertyValuesHolder5 = PropertyValuesHolder.ofFloat("translationY", 0f, ScreenUtils.getScreenHeight
                    (viewTop.getContext()) / 2, 0);
            PropertyValuesHolder propertyValuesHolder6 = PropertyValuesHolder.ofFloat("translationY", 0f, -ScreenUtils.getScreenHeight
                    (viewBottom.getContext()) / 2, 0);

            objectCameraAnimator1 = ObjectAnimator.ofPropertyValuesHolder(viewTop, propertyValuesHolder5);
            objectCameraAnimator2 = ObjectAnimator.ofPropertyValuesHolder(viewBottom, propertyValuesHolder6);
            objectCameraAnimator1.setDuration(500);
            objectCameraAnimator2.setDuration(500);
            if (isStartAnim) {
                objectCameraAnimator1.start();
                objectCameraAnimator2.start();
            } else {
                objectCameraAnimator1.cancel();
                objectCameraAnimator2.cancel();
                objectCameraAnimator1=null;
                objectCameraAnimator2=null;
            }
        }
    }

    /**
     * Remembers whether the view was last sent up. It starts true, so a first request to go up
     * plays nothing. For example, calls with false, false, true slide the view 100 dp down once,
     * then do nothing, then bring it back up.
     */
    private static boolean isUp=true;
    public static void upOrBottomAnimtion(View tgrgetView, boolean isUpAnim) {
        // Both animators are built on every call, but at most one is started. objectAnimator1
        // returns the view from 100 dp below to 0, and objectAnimator2 moves it 100 dp down.
        ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(tgrgetView, "translationY", DensityUtils.dp2px(tgrgetView.getContext(), 100), 0)
                .setDuration(500);
        ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(tgrgetView, "translationY", 0, DensityUtils.dp2px(tgrgetView.getContext(), 100))
                .setDuration(500);
        if (isUpAnim) {
             if(!isUp){
                objectAnimator1.start();
             }
            isUp=true;
        } else {
            if (isUp){
                objectAnimator2.start();
            }
            isUp=false;
        }
    }
}
