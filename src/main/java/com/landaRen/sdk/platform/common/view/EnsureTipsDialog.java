/*
 * Shows a tip message with one confirm button inside an AlertDialog, using a GuestBindTipsLayout
 * as its whole content. The constructors build the layout and wire its close control to dismiss
 * the dialog. Callers attach the confirm handler separately through setEnsureListener. onCreate
 * installs the layout and sizes the window, and each focus gain re-applies fullscreen,
 * hidden-navigation flags. Every method first checks the static m__m field; if that object reports
 * a redirect for the method's own index (0 to 4), the call and its arguments are handed to it and
 * the method's body is skipped.
 */
package com.landaRen.sdk.platform.common.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.torvinor.support.base.utils.WindowUtils;
import com.landaRen.sdk.platform.module.other.view.GuestBindTipsLayout;
import com.landaRen.support.utils.ScreenUtils;
import com.landaren.hotfix.runtime.helper.ArrayHelper;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;

/**
 * 带确认按钮的提示弹窗
 */

@Deprecated
public class EnsureTipsDialog extends AlertDialog {
    /**
     * Static hook checked at the top of every method; while it is null, or reports no redirect for
     * an index, each method runs its own body.
     */
    public static RuntimeDirector m__m;
    public GuestBindTipsLayout mLayout;

    /**
     * The tip and button text go straight into the layout, so they are in place before the dialog
     * is shown; closing always dismisses, independent of the confirm listener.
     */
    public EnsureTipsDialog(Context context, String tips, String buttonText) {
        super(context);
        mLayout = new GuestBindTipsLayout(context);
        mLayout.setTipsText(tips);
        mLayout.setButtonText(buttonText);
        mLayout.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }


    /**
     * Leaves the tip and button text unset; callers fill them in through getLayout() before
     * showing.
     */
    public EnsureTipsDialog(Context context) {
        super(context);
        mLayout = new GuestBindTipsLayout(context);
        mLayout.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Binds only the confirm button; the close control keeps its own dismiss listener set in the
     * constructor.
     */
    public void setEnsureListener(View.OnClickListener listener) {
        RuntimeDirector m__m = EnsureTipsDialog.m__m;
        if (m__m != null && m__m.isRedirect(0)) {
            m__m.invocationDispatch(0, this, listener);
            return;
        }
        mLayout.setClickListener(listener);
    }

    public GuestBindTipsLayout getLayout() {
        RuntimeDirector m__m = EnsureTipsDialog.m__m;
        if (m__m != null && m__m.isRedirect(1)) {
            return (GuestBindTipsLayout) m__m.invocationDispatch(1, this, ArrayHelper.EMPTY);
        }
        return mLayout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        RuntimeDirector m__m = EnsureTipsDialog.m__m;
        if (m__m != null && m__m.isRedirect(2)) {
            m__m.invocationDispatch(2, this, savedInstanceState);
            return;
        }
        super.onCreate(savedInstanceState);
        // The content view must be set before the window is sized, since setLayout acts on the
        // window that now hosts mLayout.
        setContentView(mLayout);
        Window dialogWindow = getWindow();
        WindowUtils.INSTANCE.onWindowCreate(dialogWindow);
        // Width is 560 design units converted to pixels for the current screen; height follows the
        // layout's content.
        dialogWindow.setLayout(getPx(560), ViewGroup.LayoutParams.WRAP_CONTENT);
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        RuntimeDirector m__m = EnsureTipsDialog.m__m;
        if (m__m != null && m__m.isRedirect(3)) {
            m__m.invocationDispatch(3, this, hasFocus);
            return;
        }
        super.onWindowFocusChanged(hasFocus);
        // Flags are set only when focus is gained, so the dialog returns to fullscreen with
        // navigation hidden each time it regains focus.
        if (hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }
    /**
     * Converts design units to pixels with the dialog's context via ScreenUtils.getDesignPx.
     */
    private int getPx(int dp) {
        RuntimeDirector m__m = EnsureTipsDialog.m__m;
        if (m__m != null && m__m.isRedirect(4)) {
            return (Integer) m__m.invocationDispatch(4, this, dp);
        }
        return ScreenUtils.getDesignPx(getContext(), dp);
    }
}
