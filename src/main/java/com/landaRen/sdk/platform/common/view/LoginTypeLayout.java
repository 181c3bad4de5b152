/*
 * Builds a horizontal row of login-method entries and forwards taps on them to a
 * TypeClickListener. The constructor turns a hex color string into a normal text color and a
 * translucent pressed color. init then counts the entries that will appear, gives each an equal
 * share of the width, and drops the labels when all four fit in the row. createLoginView builds
 * each entry as a padded LinearLayout holding a pressed-state icon and an optional label. Each
 * entry carries a fixed view id, which onClick maps to one listener method. Taps are ignored with
 * a warning until setTypeClickListener has been called.
 */
package com.landaRen.sdk.platform.common.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvinor.support.base.Text;
import com.landaRen.sdk.platform.common.utils.MDKTools;
import com.landaRen.sdk.platform.config.MDKConfig;
import com.landaRen.sdk.platform.constants.Icon;
import com.landaRen.sdk.platform.module.login.auth.AuthLoginManager;
import com.landaRen.support.utils.DrawableUtils;
import com.landaRen.support.utils.LogUtils;
import com.landaRen.support.utils.ScreenUtils;
import com.landaRen.support.utils.StringUtils;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;

/**
 * 展示登录框的简要类型信息
 */

public class LoginTypeLayout extends LinearLayout implements View.OnClickListener {
    /**
     * These constants are set as view ids on the entries with setId and are the keys of the switch
     * in onClick, so each value must stay distinct.
     */
    public static final int ID_GUEST = 0;
    public static final int ID_ACCOUNT = 1;
    public static final int ID_TAPTAP = 2;
    public static final int ID_MYS = 3;
    /**
     * Vertical padding, in design units, added above and below every entry to enlarge its touch
     * area.
     */
    public static final int EXT_AREA = 15;
    public static RuntimeDirector m__m;
    public TypeClickListener mListener;

    /**
     * A null or empty color leaves both colors at 0, which makes createLoginView use a fixed gray.
     * Any other color becomes the normal color. For a 10-character value such as "0xff112233",
     * substring(4) drops the prefix and the alpha digits, giving "0x4d112233" as the pressed
     * color. Other lengths leave the pressed color at 0. A type of 1 turns the account entry into
     * a phone entry.
     */
    public LoginTypeLayout(Context context, boolean showGuest, String color, int type) {
        super(context);
        int enableColor = 0;
        int disableColor = 0;
        if (!TextUtils.isEmpty(color)) {
            enableColor = (int) StringUtils.str2Hex(color);
            if (color.length() == 10) {
                disableColor = (int) StringUtils.str2Hex("0x4d" + color.substring(4));
            }
        }
        init(showGuest, enableColor, disableColor, type);
    }

    public void setTypeClickListener(TypeClickListener listener) {
        RuntimeDirector m__m = LoginTypeLayout.m__m;
        if (m__m != null && m__m.isRedirect(0)) {
            m__m.invocationDispatch(0, this, listener);
            return;
        }
        mListener = listener;
    }

    private void init(boolean showGuest, int enableColor, int disableColor, int type) {
        RuntimeDirector m__m = LoginTypeLayout.m__m;
        if (m__m != null && m__m.isRedirect(1)) {
            m__m.invocationDispatch(1, this, showGuest, enableColor, disableColor, type);
            return;
        }
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);
        boolean taptap = MDKConfig.getInstance().getInitConfig().hasTapTap();
        boolean authLogin = AuthLoginManager.INSTANCE.hasAuthLoginEntry();
        // The account entry always shows, so limit ranges from 1 to 4. For example, guest plus one
        // optional entry gives limit 3 and a weight of about 0.333 per entry.
        int limit = showGuest ? 2 : 1;
        if (taptap) {
            limit++;
        }
        if (authLogin) {
            limit++;
        }
        float weight = 1f / limit;
        // Labels are hidden only when all four entries share the row.
        Boolean showText = limit != 4;
        LayoutParams params;

        if (showGuest) {
            LinearLayout guest = createLoginView(
                    Icon.getIconPath(Icon.GUEST),
                    Icon.getIconPath(Icon.GUEST_PRESSED),
                    MDKTools.getString("fast_game"),
                    enableColor,
                    disableColor,
                    showText,
                    Gravity.START);
            params = new LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            params.weight = weight;
            if (!showText) {
                // Without labels the icons stretch across their slots, so the first and last
                // entries get a 48-unit outer margin; the taptap branch mirrors this margin on the
                // right.
                params.leftMargin = getPx(48);
            }
            guest.setLayoutParams(params);
            guest.setId(ID_GUEST);
            guest.setOnClickListener(this);
            addView(guest);
        }

        String accountText = MDKTools.getString("account_login");
        String accountIconName = Icon.getIconPath(Icon.ACCOUNT);
        String accountIconNamePressed = Icon.getIconPath(Icon.ACCOUNT_PRESSED);
        if (type == 1) {
            accountText = MDKTools.getString("phone_login");
            accountIconName = Icon.getIconPath(Icon.SELECT_PHONE);
            accountIconNamePressed = Icon.getIconPath(Icon.SELECT_PHONE_PRESSED);
        }
        // Alignment depends on where the account entry falls in the row. Without guest and with
        // others after it, it is leftmost (START). With exactly guest and account, it is rightmost
        // (END). Otherwise it is CENTER: alone, or between guest and a later entry.
        LinearLayout accountLogin = createLoginView(
                accountIconName,
                accountIconNamePressed,
                accountText,
                enableColor,
                disableColor,
                showText,
                !showGuest && limit > 1 ? Gravity.START : showGuest && limit == 2 ? Gravity.END : Gravity.CENTER);
        // A fresh LayoutParams is made before each entry so no two views share one instance; the
        // later two are created even when their entry is skipped.
        params = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params.weight = weight;
        accountLogin.setLayoutParams(params);
        accountLogin.setId(ID_ACCOUNT);
        accountLogin.setOnClickListener(this);
        addView(accountLogin);
        // 米游社
        params = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        if (authLogin) {
            // This entry is placed before the taptap entry, so it centers when that entry follows
            // and aligns right when it is last.
            int mysGravity = taptap ? Gravity.CENTER : Gravity.END;
            LinearLayout mys = createLoginView(
                    Icon.getIconPath(Icon.MYS),
                    Icon.getIconPath(Icon.MYS_PRESSED),
                    MDKTools.getString("login_mys"),
                    enableColor,
                    disableColor,
                    showText,
                    mysGravity);
            params.weight = weight;
            mys.setLayoutParams(params);
            mys.setId(ID_MYS);
            mys.setOnClickListener(this);
            addView(mys);
        }
        // taptap登录
        params = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        if (taptap) {
            LinearLayout taptapView = createLoginView(
                    Icon.getIconPath(Icon.TAP_TAP),
                    Icon.getIconPath(Icon.TAP_TAP_PRESSED),
                    MDKTools.getString("tap_tap"),
                    enableColor,
                    disableColor,
                    showText,
                    Gravity.END);
            params.weight = weight;
            if (!showText) {
                params.rightMargin = getPx(48);
            }
            taptapView.setLayoutParams(params);
            taptapView.setId(ID_TAPTAP);
            taptapView.setOnClickListener(this);
            addView(taptapView);
        }


    }

    /**
     * Returns a transparent, vertically padded container holding a 48x48 design-unit icon whose
     * drawable switches to pressedIcon while pressed. A text label is appended only when showText
     * is true. The gravity argument places the icon and label inside the weighted slot.
     */
    private LinearLayout createLoginView(
            String icon, String pressedIcon,
            String text, int normalColor, int disableColor,
            Boolean showText,
            int gravity) {
        RuntimeDirector m__m = LoginTypeLayout.m__m;
        if (m__m != null && m__m.isRedirect(2)) {
            return (LinearLayout) m__m.invocationDispatch(2, this, icon, pressedIcon, text, normalColor, disableColor, showText, gravity);
        }
        LinearLayout view = new LinearLayout(getContext());
        view.setBackgroundColor(0x00ffffff);
        view.setPadding(0, getPx(EXT_AREA), 0, getPx(EXT_AREA));
        view.setGravity(gravity);
        ImageView image = new ImageView(getContext());

        image.setImageDrawable(DrawableUtils.newSelector(
                DrawableUtils.getDrawable(getContext(), icon, ScreenUtils.getDesignPx(getContext(),48.0F),ScreenUtils.getDesignPx(getContext(),48.0F)),
                DrawableUtils.getDrawable(getContext(), pressedIcon, ScreenUtils.getDesignPx(getContext(),48.0F),ScreenUtils.getDesignPx(getContext(),48.0F))
        ));
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        LinearLayout.LayoutParams params;
        if(showText) {
            params = new LinearLayout.LayoutParams(
                    ScreenUtils.getDesignPx(getContext(), 48.0F), ScreenUtils.getDesignPx(getContext(), 48.0F));
            params.gravity = Gravity.CENTER_VERTICAL;
        }else{
            // With no label, the icon spans the full slot width and FIT_CENTER keeps it centered
            // at 48 units high.
            params = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, ScreenUtils.getDesignPx(getContext(), 48.0F));
            params.gravity = Gravity.CENTER;
        }
        image.setLayoutParams(params);
        view.addView(image);
        if(showText) {
            TextView textView = new TextView(getContext());
            // A normalColor of 0 means no color string was given, so the label falls back to a
            // fixed dark gray.
            if (normalColor == 0) {
                textView.setTextColor(0xff333333);
            } else {
                int[][] state = new int[2][];
                state[0] = new int[]{android.R.attr.state_pressed};
                state[1] = new int[]{};
                // State lists use the first match, so the pressed entry must come first; the empty
                // state set matches every state and therefore catches all remaining cases.
                int[] colors = new int[]{disableColor, normalColor};
                ColorStateList colorStateList = new ColorStateList(state, colors);
                textView.setTextColor(colorStateList);
            }
            textView.setText(text);
            // The size is already converted to pixels, so the PX unit stops a second scaling.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.getDesignPx(getContext(), Text.INSTANCE.getSIZE_22()));
            LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            textParams.gravity = Gravity.CENTER_VERTICAL;
            textParams.leftMargin = ScreenUtils.getDesignPx(getContext(), 12.0F);
            textView.setLayoutParams(textParams);
            view.addView(textView);
        }
        return view;
    }

    @Override
    public void onClick(View view) {
        RuntimeDirector m__m = LoginTypeLayout.m__m;
        if (m__m != null && m__m.isRedirect(3)) {
            m__m.invocationDispatch(3, this, view);
            return;
        }
        int id = view.getId();

        // Clicks before a listener is set are only logged, so the row does nothing until
        // setTypeClickListener is called.
        if (mListener == null) {
            LogUtils.w("Listener is null when click the type of other phoneLogin,and the id is " + id);
            return;
        }
        switch (id) {
            // The account entry uses this id whether it shows as account login or, for type 1, as
            // phone login.
            case ID_ACCOUNT:
                mListener.mihoyo();
                break;
            case ID_GUEST:
                mListener.guest();
                break;
            case ID_TAPTAP:
                mListener.taptap();
                break;
            case ID_MYS:
                mListener.authLogin();
            default:
                break;
        }
    }

    /**
     * Converts design units to pixels for this view's context.
     */
    private int getPx(int dp) {
        RuntimeDirector m__m = LoginTypeLayout.m__m;
        if (m__m != null && m__m.isRedirect(4)) {
            return (Integer) m__m.invocationDispatch(4, this, dp);
        }
        return ScreenUtils.getDesignPx(getContext(), dp);
    }

    /**
     * Implemented by the caller. Each method matches one entry id handled in onClick: ID_ACCOUNT,
     * ID_GUEST, ID_TAPTAP and ID_MYS, in declaration order.
     */
    public interface TypeClickListener {
        void mihoyo();

        void guest();

        void taptap();

        void authLogin();
    }

}
