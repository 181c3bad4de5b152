/*
 * Builds the banner that LoginSuccessTipsManager slides in: a bar 90 design pixels tall, centered,
 * holding the current account's avatar and one line of tip text. init runs from the constructor.
 * It reads the game resource map stored under this class's name and gets the tip text from the
 * replaceable UI element Login.SuccessTip.Tip. getDistance2Top uses the same resource map to give
 * the manager the banner's resting offset, falling back to a default the caller supplies.
 */
package com.landaRen.sdk.platform.module.other.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvinor.support.base.Text;
import com.landaRen.sdk.platform.config.MDKConfig;
import com.landaRen.sdk.platform.constants.Icon;
import com.landaRen.support.bg.RoundCorner;
import com.landaRen.support.utils.DrawableUtils;
import com.landaRen.support.utils.LogUtils;
import com.landaRen.support.utils.ScreenUtils;
import com.landaRen.support.utils.StringUtils;
import com.landaRen.support.utils.Tools;
import com.landaren.combo.font.ComboFontManager;
import com.landaren.combo.plugin.ui.IElementsManager;
import com.landaren.combo.plugin.ui.ReplaceableUIManager;
import com.landaren.hotfix.runtime.helper.ArrayHelper;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;

import java.util.Map;

public class LoginSuccessTipsLayout extends RelativeLayout {

    public static RuntimeDirector m__m;
    public Map<String, String> gameResource;


    public LoginSuccessTipsLayout(Context context) {
        super(context);
        init();
    }


    /**
     * Example: with distance2top "40", statusHeight 80 and getPx(40) returning 40, the result is
     * 120. Without the map or the key, def is returned. A value that is not numeric makes parseInt
     * throw to the caller.
     */
    public int getDistance2Top(int statusHeight, int def) {
        if (m__m != null && m__m.isRedirect(0)) {
            return (int) m__m.invocationDispatch(0, this, new Object[]{statusHeight, def});
        } else {
            if (gameResource != null && gameResource.get("distance2top") != null) {
                return statusHeight
                        + getPx(Integer.parseInt(gameResource.get("distance2top")));
            } else {
                return def;
            }
        }
    }

    private void init() {


        if (m__m != null && m__m.isRedirect(1)) {
            m__m.invocationDispatch(1, this, ArrayHelper.EMPTY);
        } else {
            // The elements manager is fetched first and used at the end to supply the tip text.
            IElementsManager elementsManager = ReplaceableUIManager.INSTANCE.getInterfaceEvent("Login.SuccessTip").elementsManager();
            // The map may be null, so each later lookup checks it first.
            gameResource = MDKConfig.getInstance().getGameResource().get(getClass().getName());
            // LoginSuccessTipsManager.show casts these RelativeLayout.LayoutParams and adds
            // CENTER_HORIZONTAL to them.
            setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

            RelativeLayout container = new RelativeLayout(getContext());
            container.setPadding(getPx(40), 0, getPx(40), 0);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, getPx(90));
            // The minimum width of 548 keeps the bar from shrinking around short text. The
            // 40-pixel side padding keeps the content off the edges.
            container.setMinimumWidth(getPx(548));
            params.addRule(CENTER_IN_PARENT);
            container.setLayoutParams(params);
            Drawable background = null;
            if (MDKConfig.getInstance().getGameConfig().isBh3()) {
                background = DrawableUtils.getNineDrawable(getContext(), Icon.getIconPath("sdk/image/mdk/normal/bg_two.9.png"));
            } else {
                background = DrawableUtils.getDrawable(getContext(), Icon.getIconPath("tips_bg.png"), ScreenUtils.getLayoutWidth(getContext()), getPx(90));
            }
            // The rounded background is set first and replaced only when an image loaded, so a
            // failed load still leaves a visible bar.
            container.setBackgroundDrawable(new RoundCorner(0xe5ffffff, ScreenUtils.getDesignPx(getContext(), 4.0F)));
            if (background != null) {
                container.setBackgroundDrawable(background);
            }
            addView(container);

            LinearLayout content = new LinearLayout(getContext());
            RelativeLayout.LayoutParams contentParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            contentParams.addRule(CENTER_IN_PARENT);
            content.setLayoutParams(contentParams);
            container.addView(content);

            ImageView avatar = new ImageView(getContext());
            LinearLayout.LayoutParams ivParams = new LinearLayout.LayoutParams(getPx(50), getPx(50));
            ivParams.gravity = Gravity.CENTER_VERTICAL;
            String defaultAvatar = Icon.getIconPath("sdk/image/mdk/normal/select_account.png");
            String icon = defaultAvatar;
            // With no current account, the default select_account image is the avatar. Otherwise
            // the account's getIcon value is used as the path.
            if (null != MDKConfig.getInstance().getCurrentAccount()) {
                icon = MDKConfig.getInstance().getCurrentAccount().getIcon();
            }
            avatar.setImageDrawable(DrawableUtils.getDrawable(getContext(), icon, getPx(50), getPx(50)));
            avatar.setLayoutParams(ivParams);

            content.addView(avatar);

            TextView tips = new TextView(getContext());
            // MATCH_PARENT height together with center gravity keeps the single line vertically
            // centered next to the avatar.
            LinearLayout.LayoutParams tipsParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);

            tips.setGravity(Gravity.CENTER);
            tipsParams.leftMargin = getPx(15);
            tips.setLayoutParams(tipsParams);

            tips.setSingleLine();
            // A non-empty textColor resource overrides the dark gray default.
            if (gameResource != null && !TextUtils.isEmpty(gameResource.get("textColor"))) {
                tips.setTextColor((int) StringUtils.str2Hex(gameResource.get("textColor")));
            } else {
                tips.setTextColor(0xFF333333);
            }
            tips.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.INSTANCE.getSIZE_26()));
            tips.setText(elementsManager.getElement("Login.SuccessTip.Tip").getText());
            content.addView(tips);

            // A font failure is only logged, and the banner still shows.
            if (!TextUtils.isEmpty(MDKConfig.getInstance().getFontsPath())) {
                try {
                    Tools.applyFont(this, MDKConfig.getInstance().getFontsPath(), ComboFontManager.createTypeface(getContext()));
                } catch (Exception e) {
                    LogUtils.d(e.getMessage());
                }
            }
        }
    }


    /**
     * Scales design pixels to screen pixels for this view's context.
     */
    private int getPx(int px) {
        if (m__m != null && m__m.isRedirect(2)) {
            return (int) m__m.invocationDispatch(2, this, new Object[]{px});
        } else {
            return ScreenUtils.getDesignPx(getContext(), px);
        }
    }
}
