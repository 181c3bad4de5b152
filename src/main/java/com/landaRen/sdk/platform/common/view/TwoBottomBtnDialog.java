/*
 * Builds the whole view tree in the constructor: a vertical card holding the message and, below
 * it, a row of two equal-width buttons. Each button's listener goes through press(), which closes
 * the dialog before reporting the button to the callback. onCreate then makes the window
 * transparent and gives it a fixed scaled width. Every size is a design size passed through getPx.
 * The public view fields let a caller restyle the message or buttons after construction.
 */
package com.landaRen.sdk.platform.common.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvinor.support.base.Text;
import com.torvinor.support.base.utils.WindowUtils;
import com.landaRen.sdk.platform.constants.Icon;
import com.landaRen.support.bg.RoundCorner;
import com.landaRen.support.utils.DrawableUtils;
import com.landaRen.support.utils.ScreenUtils;

/**
 * A question with two buttons under it. Pressing one closes the dialog and tells OnClick which:
 * LEFT (2) or RIGHT (1).
 */
public class TwoBottomBtnDialog extends Dialog {
    public static final int RIGHT = 1;
    public static final int LEFT = 2;

    public interface OnClick {
        void onClick(int index);
    }

    /**
     * May be null, in which case pressing a button only closes the dialog.
     */
    protected OnClick mOnClick;
    public TextView mContent;
    public Button mLeft;
    public MainStyleButton mRight;

    public TwoBottomBtnDialog(Context context, OnClick onClick, String content, String leftText, String rightText) {
        super(context);
        mOnClick = onClick;
        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setPadding(getPx(40), getPx(50), getPx(40), getPx(40));
        Drawable background = DrawableUtils.getNineDrawable(context, Icon.getIconPath(Icon.BG_TWO));
        // Falls back to a white rounded card (corner radius 8 design px) when the background asset
        // does not load.
        card.setBackground(background != null ? background : new RoundCorner(Color.WHITE, getPx(8)));

        mContent = new TextView(context);
        mContent.setText(content);
        mContent.setTextColor(0xff333333);
        // The unit is COMPLEX_UNIT_PX because getPx already returns screen pixels, so the size is
        // not scaled a second time.
        mContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.INSTANCE.getSIZE_26()));
        mContent.setGravity(Gravity.CENTER);
        card.addView(mContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams buttonsParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonsParams.topMargin = getPx(50);
        card.addView(buttons, buttonsParams);

        mLeft = new Button(context);
        mLeft.setText(leftText);
        mLeft.setTextColor(0xff666666);
        mLeft.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.INSTANCE.getSIZE_26()));
        // A selector over the normal and pressed frame assets, so the left button shows its
        // pressed frame while held.
        mLeft.setBackground(DrawableUtils.newSelector(
                DrawableUtils.getNineDrawable(context, Icon.getIconPath(Icon.BTN_FRAME)),
                DrawableUtils.getNineDrawable(context, Icon.getIconPath(Icon.BTN_FRAME_PRESSED))));
        // Width 0 with weight 1 on both buttons splits the row equally, and the two 10 px margins
        // leave a 20 design px gap between them.
        LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(0, getPx(78), 1);
        leftParams.rightMargin = getPx(10);
        mLeft.setLayoutParams(leftParams);
        mLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                press(LEFT);
            }
        });
        buttons.addView(mLeft);

        // Only the text is set here; the right button takes its look from MainStyleButton.
        mRight = new MainStyleButton(context);
        mRight.setText(rightText);
        LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(0, getPx(78), 1);
        rightParams.leftMargin = getPx(10);
        mRight.setLayoutParams(rightParams);
        mRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                press(RIGHT);
            }
        });
        buttons.addView(mRight);
        setContentView(card);
    }

    private void press(int index) {
        // Dismissing first means the dialog is already closing when the callback runs.
        dismiss();
        if (mOnClick != null) {
            mOnClick.onClick(index);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A transparent window background lets only the card's own background, with its rounded
        // corners, show.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowUtils.INSTANCE.onWindowCreate(getWindow());
        // Set after the other window calls, so this width of 560 design px and a height that wraps
        // the card win over any layout set earlier.
        getWindow().setLayout(getPx(560), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private int getPx(int designPx) {
        // Uses the dialog's context, which is available from super(context) onward, so the
        // constructor can call it.
        return ScreenUtils.getDesignPx(getContext(), designPx);
    }
}
