/*
 * Builds, in code, a full-screen RelativeLayout whose only child is a centred horizontal card. The
 * card holds a spinning loading icon and the login_request text. Every size goes through getPx, so
 * design pixels scale with the screen. The spin starts in the constructor and repeats without end.
 */
package com.landaRen.sdk.platform.module.login.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landaRen.sdk.platform.common.utils.MDKTools;
import com.landaRen.sdk.platform.constants.Icon;
import com.landaRen.support.bg.RoundCorner;
import com.landaRen.support.utils.DrawableUtils;
import com.landaRen.support.utils.ScreenUtils;
import com.torvinor.support.base.Text;

/**
 * The auto-login card: a turning loading mark and the logging-in text, in the middle of the screen
 * while a saved account is checked.
 */
public class AutoLoginNoticeNewLayout extends RelativeLayout {
    public AutoLoginNoticeNewLayout(Context context) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.HORIZONTAL);
        card.setGravity(Gravity.CENTER_VERTICAL);
        card.setPadding(getPx(40), getPx(28), getPx(40), getPx(28));
        // The background is a rounded rectangle in 0xcc000000, which is black at alpha 0xcc (204
        // of 255, about 80% opaque), with a corner radius of 12 design pixels.
        card.setBackground(new RoundCorner(0xcc000000, getPx(12)));
        LayoutParams cardParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        cardParams.addRule(CENTER_IN_PARENT);
        card.setLayoutParams(cardParams);
        addView(card);

        ImageView loading = new ImageView(context);
        loading.setImageDrawable(DrawableUtils.getDrawable(context,
                Icon.getIconPath(Icon.AUTO_LOGIN_LOADING), getPx(40), getPx(40)));
        loading.setLayoutParams(new LinearLayout.LayoutParams(getPx(40), getPx(40)));
        // The pivot sits at 0.5 of the icon's own width and height, so it turns about its centre.
        // It makes one full 0 to 360 degree turn every 1000 ms, repeated forever. The linear
        // interpolator keeps the speed even, so the loop shows no pause at the seam.
        RotateAnimation turn = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        turn.setDuration(1000);
        turn.setRepeatCount(Animation.INFINITE);
        turn.setInterpolator(new LinearInterpolator());
        loading.startAnimation(turn);
        card.addView(loading);

        TextView notice = new TextView(context);
        notice.setText(MDKTools.getString("login_request"));
        notice.setTextColor(0xffffffff);
        // COMPLEX_UNIT_PX takes the value as final pixels, so the design size from Text is
        // converted by getPx first.
        notice.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.INSTANCE.getSIZE_26()));
        LinearLayout.LayoutParams noticeParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        noticeParams.leftMargin = getPx(20);
        notice.setLayoutParams(noticeParams);
        card.addView(notice);
    }

    /**
     * Converts a design-pixel value to screen pixels for this view's context, through
     * ScreenUtils.getDesignPx.
     */
    private int getPx(int designPx) {
        return ScreenUtils.getDesignPx(getContext(), designPx);
    }
}
