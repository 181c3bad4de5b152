/*
 * Shows a short-lived login-success banner over the current activity. show() wraps a
 * LoginSuccessTipsLayout in a RelativeLayout, adds the wrapper to the activity's WindowManager as
 * an attached dialog window, and slides the banner down from above. setAniListener chains the
 * exit: when the entry animation ends, a runnable posted two seconds later on the main handler
 * slides the banner back up, and when that animation ends the wrapper is removed from the window
 * manager. show() writes liuHaiStatusHeight, height and tipsHeight, and the exit animation reads
 * them later, so they hold the values from the latest show() call. Each method first checks the
 * static m__m; when it is set and isRedirect returns true for that method's index,
 * invocationDispatch runs instead of the method's own body.
 */
package com.landaRen.sdk.platform.module.other;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.landaRen.sdk.platform.config.MDKConfig;
import com.landaRen.sdk.platform.module.other.view.LoginSuccessTipsLayout;
import com.landaRen.support.utils.LiuHaiScreenUtils;
import com.landaRen.support.utils.ScreenUtils;
import com.landaren.hotfix.runtime.helper.ArrayHelper;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;

public class LoginSuccessTipsManager {

    /**
     * Static hook consulted at the top of every method. While it is null, each method runs its own
     * body.
     */
    public static RuntimeDirector m__m;
    /**
     * Assigned in show() from the activity's window service. The exit listener uses it to remove
     * the wrapper and skips removal while it is null.
     */
    public WindowManager mWm;

    public Handler mMainHandler;

    /**
     * Notch offset, in pixels. It is set only in portrait when LiuHaiScreenUtils.deal returns true
     * and the status bar height is positive. Otherwise it keeps its earlier value, which starts at
     * 0, and because the instance is a singleton that value carries over between show() calls.
     */
    public int liuHaiStatusHeight;
    /**
     * Resting offset of the banner as computed by getDistance2Top. The entry animation ends at
     * this offset and the exit animation starts from it.
     */
    public int height;
    /**
     * Banner height of 90 design pixels. The entry animation starts at minus this value so that
     * the banner begins fully above its resting place.
     */
    public int tipsHeight;

    private LoginSuccessTipsManager() {
        // The delayed hide in setAniListener runs on the main thread.
        mMainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Returns the lazily created holder instance unless index 0 is redirected.
     */
    public static LoginSuccessTipsManager getInstance() {
        if (m__m != null && m__m.isRedirect(0)) {
            return (LoginSuccessTipsManager)  m__m.invocationDispatch(0,null,ArrayHelper.EMPTY);
        } else {
            return Inner.INSTANCE;
        }
    }

    /**
     * The JVM initializes this holder class only on first access, which makes creating the
     * singleton lazy and thread-safe without locking.
     */
    private static class Inner {
        public static final LoginSuccessTipsManager INSTANCE = new LoginSuccessTipsManager();
    }

    public void show() {
        if (m__m != null && m__m.isRedirect(2)) {
            m__m.invocationDispatch(2,this,ArrayHelper.EMPTY);
        } else {
            // Every later step dereferences the activity, so returning here is the only guard
            // against a missing activity.
            if (MDKConfig.getInstance().getActivity() == null) {
                return;
            }
            // Only portrait screens that LiuHaiScreenUtils reports as needing the notch handling
            // take the status bar height as the extra top offset.
            if (MDKConfig.getInstance().getActivity().getRequestedOrientation() == Configuration.ORIENTATION_PORTRAIT && LiuHaiScreenUtils.deal(MDKConfig.getInstance().getActivity(), false)) {
                int statusHeight = ScreenUtils.getStatusBarHeight(MDKConfig.getInstance().getActivity());
                if (statusHeight > 0) {
                    liuHaiStatusHeight = statusHeight;
                }
            }
            mWm = (WindowManager) MDKConfig.getInstance().getActivity().getSystemService(Context.WINDOW_SERVICE);
            LoginSuccessTipsLayout tipsView = new LoginSuccessTipsLayout(MDKConfig.getInstance().getActivity());
            RelativeLayout containerLayout = new RelativeLayout(MDKConfig.getInstance().getActivity());
            // The cast holds because LoginSuccessTipsLayout.init sets RelativeLayout.LayoutParams
            // on itself. CENTER_HORIZONTAL then centers the banner within the wrapper.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tipsView.getLayoutParams();
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            containerLayout.addView(tipsView);
            // Example: with no distance2top resource, the default getMarginTop() is used. In
            // portrait with liuHaiStatusHeight 80 and getPx(50) returning 50, height becomes 130.
            height = tipsView.getDistance2Top(liuHaiStatusHeight, getMarginTop());
            tipsHeight = getPx(90);
            // The Y deltas are relative to the banner's laid-out position. With tipsHeight 90 and
            // height 130, the banner moves from 90 px above its spot to 130 px below it over 500
            // ms.
            Animation tipsAni = new TranslateAnimation(0, 0, -tipsHeight, height);
            tipsAni.setDuration(500);
            // fillAfter keeps the banner at its end offset. Without it, the banner would snap back
            // to the top of the window when the animation finishes.
            tipsAni.setFillAfter(true);
            setAniListener(tipsAni, tipsView);
            WindowManager.LayoutParams layoutParams = getLayoutParams(tipsView);
            // The wrapper is added before the animation starts so that the banner is attached and
            // drawn when it begins to move.
            mWm.addView(containerLayout, layoutParams);
            tipsView.startAnimation(tipsAni);
            tipsAni.startNow();
        }
    }

    /**
     * Builds the window for the banner: 700 design pixels wide, centered at the top. Its height is
     * the banner height plus the same distance used for the slide, for example 90 + 130 = 220, so
     * the banner stays inside the window at its lowest point.
     */
    private WindowManager.LayoutParams getLayoutParams(LoginSuccessTipsLayout tipsView) {
        if (m__m != null && m__m.isRedirect(3)) {
            return (WindowManager.LayoutParams) m__m.invocationDispatch(3,this,new Object[]{tipsView});
        } else {
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
            params.width = getPx(700);
            params.height = getPx(90) + tipsView.getDistance2Top(liuHaiStatusHeight, getMarginTop());
            params.format = PixelFormat.RGBA_8888;
            // NOT_FOCUSABLE and NOT_TOUCH_MODAL let keys and touches outside the window reach the
            // activity beneath. NO_LIMITS lets the window extend past the screen decorations.
            params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                    | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            params.gravity = Gravity.TOP | Gravity.CENTER;
            // The display cutout mode exists only from API 28. Setting it lets the window lay out
            // into the short-edge notch area that liuHaiStatusHeight accounts for.
            if (Build.VERSION.SDK_INT >= 28) {
                params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
            return params;
        }
    }

    private void setAniListener(Animation tipsAni,final LoginSuccessTipsLayout tipsView) {
        if (m__m!=null&&m__m.isRedirect(4)){
             m__m.invocationDispatch(4,this,new Object[]{tipsAni,tipsView});
        } else {
            tipsAni.setAnimationListener(new Animation.AnimationListener() {
                // Each anonymous class has its own static m__m, indexed per callback: 0 for start,
                // 1 for end and 2 for repeat.
                public static RuntimeDirector m__m;

                @Override
                public void onAnimationStart(Animation animation) {
                    if (m__m != null && m__m.isRedirect(0)) {
                        m__m.invocationDispatch(0, this, animation);
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (m__m != null && m__m.isRedirect(1)) {
                        m__m.invocationDispatch(1, this, animation);
                        return;
                    }
                    // hide the tips again after a short delay
                    mMainHandler.postDelayed(new Runnable() {
                        public static RuntimeDirector m__m;

                        @Override
                        public void run() {
                            if (m__m != null && m__m.isRedirect(0)) {
                                m__m.invocationDispatch(0, this, ArrayHelper.EMPTY);
                                return;
                            }
                            // The exit reverses the entry path. It reads height and tipsHeight
                            // when it runs, so a show() call made during the two-second wait
                            // changes the path.
                            Animation tipsAni = new TranslateAnimation(0, 0, height, -tipsHeight);
                            tipsAni.setDuration(500);
                            tipsAni.setFillAfter(true);
                            tipsAni.setAnimationListener(new Animation.AnimationListener() {
                                public static RuntimeDirector m__m;

                                @Override
                                public void onAnimationStart(Animation animation) {
                                    if (m__m != null && m__m.isRedirect(0)) {
                                        m__m.invocationDispatch(0, this, animation);
                                    }
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    if (m__m != null && m__m.isRedirect(1)) {
                                        m__m.invocationDispatch(1, this, animation);
                                        return;
                                    }
                                    // tipsView's parent is the containerLayout wrapper that show()
                                    // added. removeViewImmediate detaches it synchronously, and
                                    // any exception, such as the wrapper already being gone, is
                                    // printed instead of being thrown.
                                    if (mWm != null) {
                                        if (tipsView != null && tipsView.getParent() != null) {
                                            try {
                                                mWm.removeViewImmediate((View) tipsView.getParent());
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                    if (m__m != null && m__m.isRedirect(2)) {
                                        m__m.invocationDispatch(2, this, animation);
                                    }
                                }
                            });
                            if (tipsView != null) {
                                tipsView.startAnimation(tipsAni);
                            }
                        }
                    }, 2000);

                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    if (m__m != null && m__m.isRedirect(2)) {
                        m__m.invocationDispatch(2, this, animation);
                    }
                }
            });
        }
    }

    /**
     * Portrait gives the notch height plus 50 design pixels, for example 80 + 50 = 130; any other
     * requested orientation gives 30. The activity is dereferenced without a check, which relies
     * on show() having already rejected a null activity.
     */
    private int getMarginTop() {
        if (m__m!=null&&m__m.isRedirect(5)){
            return (int) m__m.invocationDispatch(5,this,ArrayHelper.EMPTY);
        } else {
            int defaultMarginTop = getPx(30);
            if (MDKConfig.getInstance().getActivity().getRequestedOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                defaultMarginTop = liuHaiStatusHeight + getPx(50);
            }
            return defaultMarginTop;
        }
    }


    /**
     * Converts design pixels to screen pixels for the current activity through
     * ScreenUtils.getDesignPx.
     */
    private int getPx(int px) {
        if (m__m!=null&&m__m.isRedirect(6)){
            return  (int) m__m.invocationDispatch(6,this,px);
        } else {
            return ScreenUtils.getDesignPx(MDKConfig.getInstance().getActivity(), px);
        }
    }

    /**
     * Has no body of its own: it acts only when index 1 is redirected.
     */
    public void showOld() {
        if (m__m!=null&&m__m.isRedirect(1)){
             m__m.invocationDispatch(1,this,ArrayHelper.EMPTY);
        }
    }
}
