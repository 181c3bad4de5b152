/*
 * A Button drawn with shared nine-patch icons whose look follows its height and clickable state.
 * init sets centered white text at a design size and removes the default press animation on API 21
 * and above. It then overrides the text color with the "mainStyleBtnColor" value from the "all"
 * game resources when that value is present. setLayoutParams records the height and picks the
 * background. The setClickable overloads switch between the normal/pressed selector and the
 * unclickable image using the same height rule. Until layout params are set the height is 0, so
 * any earlier background choice uses the default nine-patches.
 */
package com.landaRen.sdk.platform.common.view;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;

import com.torvinor.framework.utils.ComboLog;
import com.torvinor.support.base.Text;
import com.landaRen.sdk.platform.config.MDKConfig;
import com.landaRen.sdk.platform.constants.Icon;
import com.landaRen.support.utils.DrawableUtils;
import com.landaRen.support.utils.ScreenUtils;
import com.landaRen.support.utils.StringUtils;
import com.landaren.hotfix.runtime.helper.ArrayHelper;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;

import java.util.Map;

public class MainStyleButton extends Button {
    public static RuntimeDirector m__m;
    /**
     * Holds the last layout params height. It is 0 before setLayoutParams runs; MATCH_PARENT (-1)
     * and WRAP_CONTENT (-2) are also non-positive, so they all select the default nine-patches.
     */
    public int buttonHeight = 0;

    public MainStyleButton(Context context) {
        super(context);
        init();
    }

    private void init() {
        RuntimeDirector m__m = MainStyleButton.m__m;
        if (m__m != null && m__m.isRedirect(0)) {
            m__m.invocationDispatch(0, this, ArrayHelper.EMPTY);
            return;
        }
        setTextColor(0xffffffff);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.getDesignPx(getContext(), Text.INSTANCE.getSIZE_26()));
        setGravity(Gravity.CENTER);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 5.0以上去掉默认的按压动画
            setStateListAnimator(null);
        }
        // The resource map is dereferenced directly, so it must be non-null; only a missing or
        // empty color value falls back to the white set above.
        Map<String, String> gameResource = MDKConfig.getInstance().getCurrentGameResource("all");
        if (!TextUtils.isEmpty(gameResource.get("mainStyleBtnColor"))) {
            setTextColor((int) StringUtils.str2Hex(gameResource.get("mainStyleBtnColor")));
        }

    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        RuntimeDirector m__m = MainStyleButton.m__m;
        if (m__m != null && m__m.isRedirect(1)) {
            m__m.invocationDispatch(1, this, params);
            return;
        }
        super.setLayoutParams(params);
        buttonHeight = params.height;
        // A positive height, for example 88 pixels, selects nine-patches built for that exact
        // height; other values use the unscaled defaults.
        if (buttonHeight > 0) {
            ComboLog.d("main style button height:" + buttonHeight);
            setBackgroundDrawable(DrawableUtils.newSelector(
                    DrawableUtils.getNineDrawableForMainStyleButton(getContext(), Icon.getIconPath(Icon.BTN), buttonHeight),
                    DrawableUtils.getNineDrawableForMainStyleButton(getContext(), Icon.getIconPath(Icon.BTN_PRESSED), buttonHeight)
            ));
        } else {
            setBackgroundDrawable(DrawableUtils.newSelector(
                    DrawableUtils.getNineDrawable(getContext(), Icon.getIconPath(Icon.BTN)),
                    DrawableUtils.getNineDrawable(getContext(), Icon.getIconPath(Icon.BTN_PRESSED))
            ));
        }
        // An unclickable button keeps its unclickable look.
        if (!isClickable()) {
            // The code above has just installed the clickable selector, so calling
            // setClickable(false) again replaces it with the unclickable image and keeps the look
            // in line with the state.
            setClickable(false);
        }
    }

    /**
     * The single-argument form always updates the background to match the new state.
     */
    @Override
    public void setClickable(boolean clickable) {
        RuntimeDirector m__m = MainStyleButton.m__m;
        if (m__m != null && m__m.isRedirect(2)) {
            m__m.invocationDispatch(2, this, clickable);
            return;
        }
        setClickable(clickable, true);
    }

    /**
     * When useBackground is false, only the clickable flag changes and the current drawable stays,
     * so a background set by the caller survives.
     */
    public void setClickable(boolean clickable, boolean useBackground) {
        RuntimeDirector m__m = MainStyleButton.m__m;
        if (m__m != null && m__m.isRedirect(3)) {
            m__m.invocationDispatch(3, this, clickable, useBackground);
            return;
        }
        if (useBackground) {
            if (clickable) {
                if (buttonHeight > 0) {
                    setBackgroundDrawable(DrawableUtils.newSelector(
                            DrawableUtils.getNineDrawableForMainStyleButton(getContext(), Icon.getIconPath(Icon.BTN), buttonHeight),
                            DrawableUtils.getNineDrawableForMainStyleButton(getContext(), Icon.getIconPath(Icon.BTN_PRESSED), buttonHeight)
                    ));
                } else {
                    setBackgroundDrawable(DrawableUtils.newSelector(
                            DrawableUtils.getNineDrawable(getContext(), Icon.getIconPath(Icon.BTN)),
                            DrawableUtils.getNineDrawable(getContext(), Icon.getIconPath(Icon.BTN_PRESSED))
                    ));
                }
            } else {
                if (buttonHeight > 0) {
                    setBackgroundDrawable(DrawableUtils.getNineDrawableForMainStyleButton(getContext(), Icon.getIconPath(Icon.BTN_UNCLICK), buttonHeight));
                } else {
                    setBackgroundDrawable(DrawableUtils.getNineDrawable(getContext(), Icon.getIconPath(Icon.BTN_UNCLICK)));
                }
            }
        }
        super.setClickable(clickable);
    }

    @Override
    public void setTextSize(float size) {
        RuntimeDirector m__m = MainStyleButton.m__m;
        if (m__m != null && m__m.isRedirect(4)) {
            m__m.invocationDispatch(4, this, size);
            return;
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    /**
     * style is a Typeface style constant such as Typeface.BOLD, applied to the default font
     * family.
     */
    public void setTextStyle(int style) {
        RuntimeDirector m__m = MainStyleButton.m__m;
        if (m__m != null && m__m.isRedirect(5)) {
            m__m.invocationDispatch(5, this, style);
            return;
        }
        setTypeface(Typeface.defaultFromStyle(style));
    }
}
