package com.landaRen.sdk.platform.common.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landaRen.sdk.platform.constants.Icon;
import com.landaRen.support.bg.RoundCorner;
import com.landaRen.support.utils.DrawableUtils;
import com.landaRen.support.utils.ScreenUtils;
import com.landaren.combo.interf.INormalCallback;
import com.landaren.combo.plugin.ui.ComboElement;
import com.landaren.combo.plugin.ui.IElementsManager;

import org.json.JSONObject;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * The frame of a platform screen: a card in the middle of the screen with a title bar (back arrow,
 * title, and a close or help icon on the right, view id 10) over the screen's own content. The
 * content comes from getContentView, which the constructor calls once the frame is built, with the
 * extras the subclass passed; sizes are in design units (getPx). A screen that shows a registered
 * user interface gives its elements through getElementsManager, and reads them by element id.
 */
public abstract class SimpleLayout extends RelativeLayout {
    public static final int ID_BACK = 9;
    public static final int ID_CLOSE = 10;
    private static final int WIDTH = 620;
    private static final int TITLE_HEIGHT = 89;

    public interface InputListener {
        void onTextChanged(String text);
    }

    /** The card; subclasses may give it their own background. */
    public LinearLayout parent;
    protected ImageView mIvBack;
    protected ImageView mIvClose;
    protected TextView mTvTitle;

    public SimpleLayout(Context context, boolean showBack, int height) {
        this(context, false, showBack, height, ScreenUtils.getDesignPx(context, TITLE_HEIGHT), new Object[0]);
    }

    /**
     * A card without a title, height px high (or WRAP_CONTENT); fullScreen fills the screen instead.
     */
    public SimpleLayout(Context context, boolean fullScreen, boolean showBack, int height, Object... exts) {
        this(context, fullScreen, showBack, height, ScreenUtils.getDesignPx(context, TITLE_HEIGHT), exts);
    }

    public SimpleLayout(Context context, boolean fullScreen, boolean showBack, int height, int titleHeight,
                        Object... exts) {
        super(context);
        build(fullScreen, height, titleHeight, showBack, null, 0, 0,
                Icon.getIconPath(Icon.CLOSE), 48, 48, true, exts);
    }

    /**
     * A card with a title (titleSize in design units, 0 for the usual size) and the icon at iconPath
     * on the right, iconWidth by iconHeight design units.
     */
    public SimpleLayout(Context context, String title, int titleSize, boolean showBack, int titleColor,
                        String iconPath, int iconWidth, int iconHeight, Object... exts) {
        this(context, title, titleSize, showBack, titleColor, iconPath, iconWidth, iconHeight, true, exts);
    }

    public SimpleLayout(Context context, String title, int titleSize, boolean showBack, int titleColor,
                        String iconPath, int iconWidth, int iconHeight, boolean showIcon) {
        this(context, title, titleSize, showBack, titleColor, iconPath, iconWidth, iconHeight, showIcon, new Object[0]);
    }

    public SimpleLayout(Context context, String title, int titleSize, boolean showBack, int titleColor,
                        String iconPath, int iconWidth, int iconHeight, boolean showIcon, Object... exts) {
        super(context);
        build(false, ViewGroup.LayoutParams.WRAP_CONTENT, ScreenUtils.getDesignPx(context, TITLE_HEIGHT), showBack,
                title, titleSize, titleColor, iconPath, iconWidth, iconHeight, showIcon, exts);
    }

    private void build(boolean fullScreen, int height, int titleHeight, boolean showBack, String title,
                       int titleSize, int titleColor, String iconPath, int iconWidth, int iconHeight,
                       boolean showIcon, Object[] exts) {
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        parent = new LinearLayout(getContext());
        parent.setOrientation(LinearLayout.VERTICAL);
        LayoutParams params = fullScreen
                ? new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                : new LayoutParams(getPx(WIDTH), height);
        params.addRule(CENTER_IN_PARENT);
        parent.setLayoutParams(params);
        Drawable background = DrawableUtils.getNineDrawable(getContext(), Icon.getIconPath(Icon.BG));
        parent.setBackground(background != null ? background : new RoundCorner(Color.WHITE, getPx(8)));
        addView(parent);

        RelativeLayout titleBar = new RelativeLayout(getContext());
        titleBar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, titleHeight));

        mIvBack = new ImageView(getContext());
        mIvBack.setId(ID_BACK);
        mIvBack.setImageDrawable(DrawableUtils.getDrawable(getContext(),
                Icon.getIconPath(Icon.BACK), getPx(48), getPx(48)));
        LayoutParams backParams = new LayoutParams(getPx(48), getPx(48));
        backParams.addRule(CENTER_VERTICAL);
        backParams.addRule(ALIGN_PARENT_LEFT);
        backParams.leftMargin = getPx(24);
        mIvBack.setLayoutParams(backParams);
        mIvBack.setVisibility(showBack ? VISIBLE : GONE);
        titleBar.addView(mIvBack);

        mTvTitle = new TextView(getContext());
        mTvTitle.setText(title == null ? "" : title);
        mTvTitle.setTextColor(titleColor == 0 ? 0xff333333 : titleColor);
        mTvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(titleSize == 0 ? 32 : titleSize));
        mTvTitle.setGravity(Gravity.CENTER);
        LayoutParams titleParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(CENTER_IN_PARENT);
        mTvTitle.setLayoutParams(titleParams);
        titleBar.addView(mTvTitle);

        mIvClose = new ImageView(getContext());
        mIvClose.setId(ID_CLOSE);
        if (!TextUtils.isEmpty(iconPath)) {
            mIvClose.setImageDrawable(DrawableUtils.getDrawable(getContext(), iconPath, getPx(iconWidth),
                    getPx(iconHeight)));
        }
        LayoutParams closeParams = new LayoutParams(getPx(iconWidth), getPx(iconHeight));
        closeParams.addRule(CENTER_VERTICAL);
        closeParams.addRule(ALIGN_PARENT_RIGHT);
        closeParams.rightMargin = getPx(24);
        mIvClose.setLayoutParams(closeParams);
        mIvClose.setVisibility(showIcon ? VISIBLE : GONE);
        titleBar.addView(mIvClose);
        parent.addView(titleBar);

        View content = getContentView(exts);
        if (content != null) {
            parent.addView(content);
        }
    }

    /**
     * The screen's content, made while the frame is built (before the subclass's own fields are
     * set): the extras are those the subclass passed to the constructor.
     */
    public View getContentView(Object... exts) {
        return getContentView();
    }

    public View getContentView() {
        return null;
    }

    public void setBackOnClickListener(View.OnClickListener listener) {
        mIvBack.setOnClickListener(listener);
    }

    public void setCloseOnClickListener(View.OnClickListener listener) {
        mIvClose.setOnClickListener(listener);
    }

    /**
     * The text typed into the input row, as it changes.
     */
    public void setInputFilter(InputLayout input, final InputListener listener) {
        input.setInputListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                listener.onTextChanged(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * The elements of the user interface this screen shows; none by default.
     */
    public IElementsManager getElementsManager() {
        return null;
    }

    public String getText(String elementId) {
        ComboElement element = getElementsManager().getElement(elementId);
        return element == null || element.getText() == null ? "" : element.getText();
    }

    public String getHintText(String elementId) {
        ComboElement element = getElementsManager().getElement(elementId);
        return element == null || element.getHint() == null ? "" : element.getHint();
    }

    public boolean getVisible(String elementId) {
        ComboElement element = getElementsManager().getElement(elementId);
        return element != null && element.getVisible();
    }

    /**
     * What pressing the element does; invoke it with the input's parameters and a callback that
     * may be null.
     */
    public Function2<JSONObject, INormalCallback, Unit> getInvocation(String elementId) {
        return getElementsManager().getElement(elementId).getInvocation();
    }

    public int getPx(int designPx) {
        return ScreenUtils.getDesignPx(getContext(), designPx);
    }
}
