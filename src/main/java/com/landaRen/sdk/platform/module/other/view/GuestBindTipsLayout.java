/*
 * Builds a centered card with a close-button row at the top, a centered message, and a full-width
 * action button, all created in code by init from the constructor. The setters change the button
 * and close-area click handlers and the texts after construction, working on the fields enterGame,
 * delete and mTipsText that init assigns. By default, tapping close finishes the host only when
 * the context is an SdkActivity. Sizes pass through getPx, which scales design pixels for the
 * context, and each method defers to m__m.invocationDispatch when its index is redirected.
 */
package com.landaRen.sdk.platform.module.other.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvinor.support.base.Text;
import com.landaRen.sdk.platform.SdkActivity;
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
import com.landaren.hotfix.runtime.helper.ArrayHelper;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;

import java.util.Map;

@Deprecated
public class GuestBindTipsLayout extends RelativeLayout {

    public static RuntimeDirector m__m;
    public TextView mTipsText;
    public MainStyleButton enterGame;
    public RelativeLayout delete;


    /**
     * init runs here, so the whole view tree exists once the constructor returns.
     */
    public GuestBindTipsLayout(Context context) {
        super(context);
        init();
    }


    public void setClickListener(OnClickListener clickListener) {
        if (m__m != null && m__m.isRedirect(0)) {
            m__m.invocationDispatch(0, this, new Object[]{clickListener});
        } else {
            enterGame.setOnClickListener(clickListener);
        }
    }

    /**
     * Replaces the default listener from createDeleteView, which finishes an SdkActivity host.
     */
    public void setCloseListener(OnClickListener clickListener) {
        if (m__m != null && m__m.isRedirect(1)) {
            m__m.invocationDispatch(1, this, new Object[]{clickListener});
        } else {
            if (delete != null) {
                delete.setOnClickListener(clickListener);
            }
        }
    }


    /**
     * Null or empty text is ignored and the current text is kept.
     */
    public void setTipsText(String tips) {
        if (m__m != null && m__m.isRedirect(2)) {
            m__m.invocationDispatch(2, this, new Object[]{tips});
        } else {
            if (!TextUtils.isEmpty(tips) && mTipsText != null) {
                mTipsText.setText(tips);
            }
        }
    }

    /**
     * Null or empty text is ignored, so the button keeps its current label.
     */
    public void setButtonText(String buttonText) {
        if (m__m != null && m__m.isRedirect(3)) {
            m__m.invocationDispatch(3, this, new Object[]{buttonText});
        } else {
            if (!TextUtils.isEmpty(buttonText) && enterGame != null) {
                enterGame.setText(buttonText);
            }
        }
    }


    private void init() {
        if (m__m != null && m__m.isRedirect(4)) {
            m__m.invocationDispatch(4, this, ArrayHelper.EMPTY);
        } else {
            LinearLayout container = new LinearLayout(getContext());
            container.setOrientation(LinearLayout.VERTICAL);
            // The card is 560 design pixels wide. Its padding is uneven (30 left, 10 right, 40
            // bottom); the children's own margins balance this.
            container.setPadding(getPx(30), 0, getPx(10), getPx(40));
            LayoutParams params = new LayoutParams(getPx(560), LayoutParams.WRAP_CONTENT);
            params.addRule(CENTER_IN_PARENT);
            // If the nine-patch background fails to load, a white card with 4-design-pixel rounded
            // corners is used instead.
            Drawable background = DrawableUtils.getNineDrawable(getContext(), Icon.getIconPath("sdk/image/mdk/normal/bg_two.9.png"));
            if (background == null) {
                container.setBackgroundDrawable(new RoundCorner(Color.WHITE, ScreenUtils.getDesignPx(getContext(), 4.0F)));
            } else {
                container.setBackgroundDrawable(background);
            }
            container.setLayoutParams(params);
            // Children are added in vertical order: close row, message, then button.
            container.addView(createDeleteView());
            container.addView(createTextView());


            enterGame = new MainStyleButton(getContext());
            // The button is 78 design pixels tall. Its right margin of 20 plus the container's
            // right padding of 10 equals the left padding of 30, so the button sits symmetrically
            // in the card.
            LinearLayout.LayoutParams enterGameParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.getDesignPx(getContext(), 78.0F));
            enterGameParams.topMargin = ScreenUtils.getDesignPx(getContext(), 40.0F);
            enterGameParams.rightMargin = getPx(20);
            enterGame.setLayoutParams(enterGameParams);
            container.addView(enterGame);

            // isBh3 configurations get normal and pressed nine-patch backgrounds. Other
            // configurations keep MainStyleButton's own background.
            if (MDKConfig.getInstance().getGameConfig().isBh3()) {
                StateListDrawable bgDrawable = DrawableUtils.newSelector(DrawableUtils.getNineDrawable(getContext(), Icon.getIconPath("sdk/image/mdk/normal/btn_two.9.png")), DrawableUtils.getNineDrawable(getContext(), Icon.getIconPath("sdk/image/mdk/normal/btn_two_pressed.9.png")));
                enterGame.setBackgroundDrawable(bgDrawable);
            }
            addView(container);
            // The font is applied after all children are added so the whole tree receives it. A
            // failure is only logged, and the card still shows in the default font.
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
     * Builds a full-width row holding a 64-design-pixel tap area aligned to the right with a
     * 24-pixel icon centered in it, so the target is larger than the icon.
     */
    private RelativeLayout createDeleteView() {
        if (m__m != null && m__m.isRedirect(5)) {
            return (RelativeLayout) m__m.invocationDispatch(5, this, ArrayHelper.EMPTY);
        } else {
            RelativeLayout layout = new RelativeLayout(getContext());
            layout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            delete = new RelativeLayout(getContext());
            delete.setBackgroundColor(0xffffff);
            RelativeLayout.LayoutParams deleteParams = new RelativeLayout.LayoutParams(getPx(64), getPx(64));
            deleteParams.addRule(ALIGN_PARENT_RIGHT);
            delete.setOnClickListener(new OnClickListener() {
                public static RuntimeDirector m__m;

                @Override
                public void onClick(View view) {
                    if (m__m != null && m__m.isRedirect(0)) {
                        m__m.invocationDispatch(0, this, view);
                        return;
                    }
                    // In hosts that are not an SdkActivity, the default close tap does nothing.
                    if (getContext() instanceof SdkActivity) {
                        ((SdkActivity) getContext()).finish();
                    }
                }
            });

            delete.setLayoutParams(deleteParams);
            ImageView deleteImageView = new ImageView(getContext());
            // isBh3 configurations use the gray close icon; others use the standard one.
            if (MDKConfig.getInstance().getGameConfig().isBh3()) {
                deleteImageView.setImageDrawable(DrawableUtils.getDrawable(getContext(), Icon.getIconPath("sdk/image/mdk/normal/close_gray.png"), getPx(24), getPx(24)));
            } else {
                deleteImageView.setImageDrawable(DrawableUtils.getDrawable(getContext(), Icon.getIconPath("sdk/image/mdk/normal/close.png"), getPx(24), getPx(24)));
            }
            RelativeLayout.LayoutParams ivParams = new RelativeLayout.LayoutParams(getPx(24), getPx(24));
            ivParams.addRule(CENTER_IN_PARENT);
            deleteImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            deleteImageView.setLayoutParams(ivParams);
            delete.addView(deleteImageView);

            layout.addView(delete);
            return layout;
        }
    }


    public static final int EXT_AREA = 10;


    /**
     * Margins of 45 left and 65 right, added to the container padding of 30 and 10, leave 75 on
     * each side, so the centered text is symmetric in the card.
     */
    private TextView createTextView() {
        if (m__m != null && m__m.isRedirect(6)) {
            return (TextView) m__m.invocationDispatch(6, this, ArrayHelper.EMPTY);
        } else {
            mTipsText = new TextView(getContext());
            LinearLayout.LayoutParams tipsParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            tipsParams.leftMargin = getPx(45);
            tipsParams.rightMargin = getPx(65);

            mTipsText.setGravity(Gravity.CENTER);
            mTipsText.setLayoutParams(tipsParams);
            // The text size is given in pixels, taken from the design size scaled through getPx.
            mTipsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.INSTANCE.getSIZE_26()));
            mTipsText.setTextColor(0xff333333);
            // The dark gray default is replaced when the "all" resource map has a noticeColor
            // entry, which StringUtils.str2Hex converts to a color.
            Map<String, String> gameResource = MDKConfig.getInstance().getCurrentGameResource("all");
            if (gameResource.containsKey("noticeColor")) {
                mTipsText.setTextColor((int) StringUtils.str2Hex(gameResource.get("noticeColor")));
            }
            return mTipsText;
        }
    }


    private int getPx(int px) {
        if (m__m != null && m__m.isRedirect(7)) {
            return (int) m__m.invocationDispatch(7, this, new Object[]{px});
        } else {
            return ScreenUtils.getDesignPx(getContext(), px);
        }
    }
}
