/*
 * Builds a centered confirmation panel with a notice line above a row of two buttons, left and
 * right. The no-arg constructor takes its texts from the "Common.Confirm" elements, and the other
 * constructors take them from the caller. A null or empty text falls back to string resources, and
 * a non-empty method switches the fallback notice wording. Clicks on the buttons go to the Action
 * set with setAction and are ignored while none is set. Colors come from game resources, and a
 * configured font is applied to the whole tree at the end of init.
 */
package com.landaRen.sdk.platform.module.realname.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvinor.support.base.Text;
import com.landaRen.sdk.platform.common.utils.MDKTools;
import com.landaRen.sdk.platform.common.view.MainStyleButton;
import com.landaRen.sdk.platform.config.MDKConfig;
import com.landaRen.sdk.platform.constants.Icon;
import com.landaRen.support.bg.RoundCorner;
import com.landaRen.support.utils.DrawableUtils;
import com.landaRen.support.utils.LogUtils;
import com.landaRen.support.utils.ScreenUtils;
import com.landaRen.support.utils.StringUtils;
import com.landaRen.support.utils.Tools;
import com.landaren.combo.font.ComboFontManager;
import com.landaren.combo.interf.INormalCallback;
import com.landaren.combo.plugin.ui.IElementsManager;
import com.landaren.combo.plugin.ui.ReplaceableUIManager;

import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import org.json.JSONObject;

public class RealNameTipsLayout extends RelativeLayout {

    public interface Action {
        void onLeftClick();
        void onRightClick();
    }

    public Action mAction;

    public RealNameTipsLayout(Context context) {
        super(context);

        String tips = getText("Common.Confirm.Notice");
        String leftText = getText("Common.Confirm.LeftButton");
        String rightText = getText("Common.Confirm.RightButton");
        init(null, null, tips, leftText, rightText);
    }

    /**
     * Passes no method, so an empty notice falls back to the "login" wording.
     */
    public RealNameTipsLayout(Context context, String notice, String leftText, String rightText)  {
        super(context);
        init(null, null, notice, leftText, rightText);
    }


    /**
     * A non-empty method makes an empty notice use the "bind" wording, and the right button always
     * gets the "realname_continue" resource text.
     */
    public RealNameTipsLayout(Context context,
                              String notice, String leftText,
                              String method, Intent intent) {
        super(context);
        init(method, intent, notice, leftText, null);
    }

    public void setAction(Action action) {
        this.mAction = action;
    }

    private void init(String method, Intent intent,
                      String notice, String ensureBackTxt,
                      String continueTxt) {
        LinearLayout vContainer = new LinearLayout(getContext());
        vContainer.setOrientation(LinearLayout.VERTICAL);
        // The padding is 30 design units at the sides, 50 at the top and 40 at the bottom.
        vContainer.setPadding(getPx(30), getPx(50), getPx(30), getPx(40));

        // The panel is a fixed 560 design units wide, as tall as its content, and centered in this
        // RelativeLayout.
        RelativeLayout.LayoutParams lpReal = new RelativeLayout.LayoutParams(
                getPx(560),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lpReal.addRule(CENTER_IN_PARENT);
        vContainer.setLayoutParams(lpReal);

        Drawable bodyFrame = DrawableUtils.getNineDrawable(getContext(),
                    Icon.getIconPath(Icon.BG_TWO));
        // Without the BG_TWO nine-patch, the panel falls back to a white rounded rectangle with a
        // 4-unit radius.
        if (bodyFrame == null) {
            RoundCorner bg = new RoundCorner(0xffffffff,
                    ScreenUtils.getDesignPx(getContext(), 4.0F));
            vContainer.setBackgroundDrawable(bg);
        } else {
            vContainer.setBackgroundDrawable(bodyFrame);
        }

        TextView tvTips = new TextView(getContext());
        tvTips.setGravity(Gravity.CENTER);
        // An empty notice becomes "realname_close_notice" formatted with the "login" word, or with
        // "bind" when method is non-empty.
        if (!TextUtils.isEmpty(notice)) {
            tvTips.setText(notice);
        } else {
            String action = MDKTools.getString("login");
            if (!TextUtils.isEmpty(method)) {
                action = MDKTools.getString("bind");
            }
            tvTips.setText(String.format(MDKTools.getString("realname_close_notice"), action));
        }
        Map<String, String> allResource = MDKConfig.getInstance().getCurrentGameResource("all");
        // This color must be set before the resource check so that a "noticeColor" entry can
        // override it.
        tvTips.setTextColor(0xff333333);
        if (allResource.containsKey("noticeColor")) {
            tvTips.setTextColor((int) StringUtils.str2Hex(allResource.get("noticeColor")));
        }
        tvTips.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.INSTANCE.getSIZE_26()));

        vContainer.addView(tvTips);
        vContainer.addView(createBottomView(method, intent, ensureBackTxt, continueTxt));
        addView(vContainer);

        // The font is applied from this view down so that both buttons are covered; if it fails,
        // the message is logged at debug level and the default font stays.
        if (!TextUtils.isEmpty(MDKConfig.getInstance().getFontsPath())) {
            try {
                Tools.applyFont(this,
                        MDKConfig.getInstance().getFontsPath(),
                        ComboFontManager.createTypeface(getContext()));
            } catch (Exception e) {
                LogUtils.d(e.getMessage());
            }
        }
    }

    /**
     * Both buttons are 230 by 70 design units, the left one at the row's default start and the
     * right one aligned to the right. Inside the 560-unit panel minus 2 × 30 padding, that leaves
     * 500 − 230 − 230 = 40 units between them.
     */
    private RelativeLayout createBottomView(final String method, final Intent intent,
                                            String ensureBackTxt, String continueTxt) {
        RelativeLayout vBottom = new RelativeLayout(getContext());
        LinearLayout.LayoutParams lpB = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lpB.topMargin = getPx(40);
        vBottom.setLayoutParams(lpB);

        Button btnEnsureBack = new Button(getContext());
        RelativeLayout.LayoutParams lpEnsureBack = new RelativeLayout.LayoutParams(
                getPx(230),
                getPx(70));
        btnEnsureBack.setPadding(0,0,0,0);
        btnEnsureBack.setLayoutParams(lpEnsureBack);
        btnEnsureBack.setTextColor(0xff00c3ff);
        btnEnsureBack.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                ScreenUtils.getDesignPx(getContext(), Text.INSTANCE.getSIZE_26()));
        btnEnsureBack.setGravity(Gravity.CENTER);
        if (!TextUtils.isEmpty(ensureBackTxt)) {
            btnEnsureBack.setText(ensureBackTxt);
        } else {
            btnEnsureBack.setText(MDKTools.getString("ensure_back"));
        }


        // When the pressed frame is missing, only the plain frame is used; otherwise a selector of
        // the plain and pressed frames is built.
        if (DrawableUtils.getNineDrawable(getContext(),
                Icon.getIconPath(Icon.BTN_FRAME_PRESSED)) == null) {
            btnEnsureBack.setBackgroundDrawable(
                    DrawableUtils.getNineDrawable(getContext(),
                            Icon.getIconPath(Icon.BTN_FRAME)));
        } else {
            btnEnsureBack.setBackgroundDrawable(
                    DrawableUtils.newSelector(
                            DrawableUtils.getNineDrawable(getContext(),
                                    Icon.getIconPath(Icon.BTN_FRAME)),
                            DrawableUtils.getNineDrawable(getContext(),
                                    Icon.getIconPath(Icon.BTN_FRAME_PRESSED))
                    )
            );
        }

        // Clears the default press elevation animation of Lollipop buttons; the call only exists
        // from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            btnEnsureBack.setStateListAnimator(null);
        }

        vBottom.addView(btnEnsureBack);
        btnEnsureBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks before setAction, or after it is set to null, do nothing.
                if (mAction != null) {
                    mAction.onLeftClick();
                }
            }
        });

        MainStyleButton btnContinue = new MainStyleButton(getContext());
        RelativeLayout.LayoutParams lpContinue = new RelativeLayout.LayoutParams(
                getPx(230),
                getPx(70));

        btnContinue.setPadding(0,0,0,0);
        lpContinue.addRule(ALIGN_PARENT_RIGHT);

        // Only when the game config's isBh3() is true does the right button get the BTN_TWO
        // selector; otherwise MainStyleButton keeps its own background.
        if (MDKConfig.getInstance().getGameConfig().isBh3()) {
            btnContinue.setBackgroundDrawable(
                    DrawableUtils.newSelector(
                            DrawableUtils.getNineDrawable(getContext(),
                                    Icon.getIconPath(Icon.BTN_TWO)),
                            DrawableUtils.getNineDrawable(getContext(),
                                    Icon.getIconPath(Icon.BTN_TWO_PRESSED))
                    ));
        }

        btnContinue.setLayoutParams(lpContinue);
        if (!TextUtils.isEmpty(continueTxt)) {
            btnContinue.setText(continueTxt);
        } else {
            btnContinue.setText(MDKTools.getString("realname_continue"));
        }
        vBottom.addView(btnContinue);
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mAction != null) {
                    mAction.onRightClick();
                }
            }
        });

        // Keyed by the runtime class name, these colors are applied last, so "cancelColor"
        // overrides the left button's default blue and "ensureColor" sets the right button's
        // color.
        Map<String, String> buttonRes = MDKConfig
                                .getInstance()
                                .getCurrentGameResource(getClass().getName());

        if (!TextUtils.isEmpty(buttonRes.get("cancelColor"))) {
            btnEnsureBack.setTextColor((int) StringUtils.str2Hex(buttonRes.get("cancelColor")));
        }

        if (!TextUtils.isEmpty(buttonRes.get("ensureColor"))) {
            btnContinue.setTextColor((int) StringUtils.str2Hex(buttonRes.get("ensureColor")));
        }


        return vBottom;
    }

    /**
     * Converts design units to pixels through ScreenUtils for the current context.
     */
    private int getPx(int size) {
        return ScreenUtils.getDesignPx(getContext(), size);
    }

    /**
     * Every text and invocation lookup in this class goes through the "Common.Confirm" element
     * set.
     */
    public IElementsManager getElementsManager() {
        return ReplaceableUIManager.INSTANCE.getInterfaceEvent("Common.Confirm").elementsManager();
    }

    /**
     * Resolves the named element and returns its text; the no-arg constructor uses this for the
     * notice and both button labels.
     */
    public String getText(String name) {
        return getElementsManager().getElement(name).getText();
    }

    /**
     * Returns the element's handler, which takes a JSON parameter object and a callback.
     */
    public Function2<JSONObject, INormalCallback, Unit> getInvocation(String name) {
        return getElementsManager().getElement(name).getInvocation();
    }

}
