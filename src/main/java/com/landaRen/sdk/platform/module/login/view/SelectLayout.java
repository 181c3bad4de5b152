/*
 * Builds the select screen's content for SimpleLayout as a centred vertical column: the SelectView
 * account row, the login button, then the other-login text. The constructor hands showName,
 * loginNotice and iconPath over as an Object array, which getContentView reads back as exts[0] to
 * exts[2]. The setters only attach listeners to these views, so getContentView must have built
 * them first. getSelectWidth and getSelectView let the caller place the account list under the
 * row.
 */
package com.landaRen.sdk.platform.module.login.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landaRen.sdk.platform.common.utils.MDKTools;
import com.landaRen.sdk.platform.common.view.MainStyleButton;
import com.landaRen.sdk.platform.common.view.SelectView;
import com.landaRen.sdk.platform.common.view.SimpleLayout;
import com.landaRen.sdk.platform.constants.Icon;
import com.landaRen.sdk.platform.entity.Account;
import com.torvinor.support.base.Text;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * The select screen: the chosen saved account as a SelectView row (tapping it opens the list of
 * saved accounts), the login button, and the way to the other login screens.
 */
public class SelectLayout extends SimpleLayout {
    /**
     * This is the width of the account row and of the login button, in design pixels;
     * getSelectWidth falls back to it.
     */
    private static final int ROW_WIDTH = 540;

    private SelectView selectView;
    private MainStyleButton loginButton;
    private TextView otherLogin;

    public SelectLayout(Context context, String showName, String loginNotice, String iconPath) {
        // Every other SimpleLayout argument is empty, zero, false or null. Only the extras array
        // carries data, in the order getContentView casts it back.
        super(context, "", 0, false, 0, null, 0, 0, false, new Object[]{showName, loginNotice, iconPath});
    }

    @Override
    public View getContentView(Object... exts) {
        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        content.setPadding(0, 0, 0, getPx(40));

        // The row starts with the constructor's name, notice and icon, cast back to String from
        // the extras, and shows the down-arrow icon on its right.
        selectView = new SelectView(getContext(), (String) exts[0], (String) exts[1], (String) exts[2],
                Icon.getIconPath("sdk/image/mdk/normal/select_down.png"), true);
        selectView.setLayoutParams(new LinearLayout.LayoutParams(getPx(ROW_WIDTH),
                ViewGroup.LayoutParams.WRAP_CONTENT));
        content.addView(selectView);

        loginButton = new MainStyleButton(getContext());
        loginButton.setText(MDKTools.getString("login"));
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(getPx(ROW_WIDTH), getPx(80));
        buttonParams.topMargin = getPx(40);
        loginButton.setLayoutParams(buttonParams);
        content.addView(loginButton);

        otherLogin = new TextView(getContext());
        otherLogin.setText(MDKTools.getString("login_other"));
        otherLogin.setTextColor(0xff00c3ff);
        otherLogin.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.INSTANCE.getSIZE_24()));
        LinearLayout.LayoutParams otherParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        otherParams.topMargin = getPx(30);
        otherLogin.setLayoutParams(otherParams);
        content.addView(otherLogin);
        return content;
    }

    /** A tap on the account row (it opens the list of saved accounts). */
    public void setRightClickListener(Function0<Unit> listener) {
        // Each setter wraps a Kotlin Function0 in a click listener, replacing any earlier listener
        // on the same view.
        selectView.setOnClickListener(v -> listener.invoke());
    }

    public void changeRightIcon(String iconPath) {
        selectView.changeRightIcon(iconPath);
    }

    public void setOtherLoginListener(Function0<Unit> listener) {
        otherLogin.setOnClickListener(v -> listener.invoke());
    }

    public void setLoginListener(Function0<Unit> listener) {
        loginButton.setOnClickListener(v -> listener.invoke());
    }

    /** Shows this account in the row. */
    public void update(Account account) {
        // Later account changes rewrite this same row in place rather than building a new one.
        selectView.setContent(account.getShowName(), account.getLoginNotice(), account.getIcon());
    }

    /** The width of the account row, which the list below it takes too. */
    public int getSelectWidth() {
        // Before layout the row's width is 0, so the converted design width is returned instead.
        // For example, a call made right after construction gives getPx(540).
        return selectView.getWidth() > 0 ? selectView.getWidth() : getPx(ROW_WIDTH);
    }

    public View getSelectView() {
        return selectView;
    }
}
