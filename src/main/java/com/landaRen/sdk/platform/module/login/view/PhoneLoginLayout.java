/*
 * Builds a phone-number login screen with a phone input, a captcha input with a countdown, an
 * agreement checkbox with tappable terms, an enter-game button and other login options, all styled
 * from a per-class game resource map. getContentView builds the views and must run before
 * startTiming, setPhone or any input listener, because it fills gameResource and the InputLayout
 * fields they use. User actions are not handled here; each becomes a JSON payload sent through
 * getInvocation under a Login.PhoneLogin key. A successful captcha request starts the countdown,
 * and while it runs, typing in the phone field no longer changes the captcha button.
 */
package com.landaRen.sdk.platform.module.login.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torvinor.support.base.Text;
import com.landaRen.sdk.platform.common.utils.MDKTools;
import com.landaRen.sdk.platform.common.view.InputLayout;
import com.landaRen.sdk.platform.common.view.LoginTypeLayout;
import com.landaRen.sdk.platform.common.view.MainStyleButton;
import com.landaRen.sdk.platform.common.view.SimpleLayout;
import com.landaRen.sdk.platform.common.view.UserAgreementView;
import com.landaRen.sdk.platform.config.MDKConfig;
import com.landaRen.sdk.platform.constants.Icon;
import com.landaRen.support.utils.DrawableUtils;
import com.landaRen.support.utils.ScreenUtils;
import com.landaRen.support.utils.StringUtils;
import com.landaRen.support.utils.Tools;
import com.landaRen.support.view.TimeClickListener;
import com.landaRen.support.view.TimeEditorActionListener;
import com.landaren.combo.interf.INormalCallback;
import com.landaren.combo.plugin.ui.IElementsManager;
import com.landaren.combo.plugin.ui.ReplaceableUIManager;
import com.taptap.sdk.LoginResponse;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneLoginLayout extends SimpleLayout {

    /**
     * View id given to the enter-game button in getContentView, so other code can find that button
     * by id.
     */
    public static final int ID_ENTER_GAME = 2;
    /**
     * Agreement checkbox image, created in initUserAgreementLayout; it stays null until
     * getContentView runs, so setAgreementCheck checks for null and isUserAgreementChecked needs
     * it set.
     */
    public ImageView mUserAgreementCheck;

    /**
     * Callbacks for each login action; a host stores one through setListener.
     */
    public interface ActionListener{
        void onCaptcha(String phone);
        void onEnterGame(String phone, String captcha);
        void onGuest();
        void onEmail();
        void onUserAgreementClick();
        void onUserPrivacyClick();
        void onTapTap(LoginResponse token);
    }

    public ActionListener mListener;

    public PhoneLoginLayout(Context context, boolean showBack) {
        // The height comes from the static getPx because an instance method cannot be called
        // inside the super() argument.
        super(context, showBack, getPx(context,596));
        // Back and close taps send an empty JSON payload with no callback, so no result of the
        // invoked action comes back here.
        setBackOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getInvocation("Login.PhoneLogin.BackButton").invoke(new JSONObject(),null);
            }
        });
        setCloseOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getInvocation("Login.PhoneLogin.CloseButton").invoke(new JSONObject(),null);
            }
        });
    }

    public void setListener(ActionListener listener) {
        mListener = listener;
    }

    /**
     * Style values for this class from MDKConfig, keyed by names such as codeShowColor; loaded in
     * getContentView and read by the styling steps and listeners.
     */
    public Map<String,String> gameResource;
    public InputLayout mLlphone,mLlCode;

    /**
     * Starts the captcha countdown on the code input and is called after a captcha request
     * succeeds. A color missing from gameResource stays 0 and is passed on as 0. The context must
     * be an Activity, or the cast for hiding the keyboard fails.
     */
    public void startTiming(){
        mLlCode.requestFocus();
        int normalTextColor = 0;
        int inactivatedTextColor = 0;
        if (gameResource.containsKey("codeShowColor")){
            normalTextColor = (int)StringUtils.str2Hex(gameResource.get("codeShowColor"));
        }
        if (gameResource.containsKey("codeTimeColor")){
            inactivatedTextColor = (int)StringUtils.str2Hex(gameResource.get("codeTimeColor"));
        }
        mLlCode.startTiming(inactivatedTextColor,normalTextColor);
        Tools.hideKeyboard((Activity) getContext());
    }

    public void setPhone(String phone){
        mLlphone.setText(phone);
    }

    /**
     * Sets the checkbox's selected state directly; isUserAgreementChecked reports the inverse, so
     * passing true makes it return false. Does nothing before getContentView creates the checkbox.
     */
    public void setAgreementCheck(Boolean isCheck) {
        if (mUserAgreementCheck!=null)
            mUserAgreementCheck.setSelected(isCheck);
    }

    @Override
    public View getContentView() {
        // Loaded first because the listeners and styling steps below read this map.
        gameResource = MDKConfig.getInstance().getCurrentGameResource(getClass().getName());
        LinearLayout.LayoutParams params;

        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        params.topMargin= ScreenUtils.getDesignPx(getContext(),30);
        params.rightMargin= ScreenUtils.getDesignPx(getContext(),40);
        params.leftMargin= ScreenUtils.getDesignPx(getContext(),40);
        content.setLayoutParams(params);

        String phoneNumberHint = getHintText("Login.PhoneLogin.PhoneNumberInput");
        String phoneText = getText("Login.PhoneLogin.PhoneNumberInput");
        mLlphone = new InputLayout(getContext(), InputLayout.TYPE_PHONE, phoneNumberHint, EditorInfo.IME_ACTION_DONE);
        mLlphone.setText(phoneText);
        // Pressing Done with exactly 11 characters requests a captcha unless a countdown is
        // already running; returning false keeps the default editor handling.
        mLlphone.setFinishInputListener(new TimeEditorActionListener() {
            @Override
            public boolean onSingleEditorAction(TextView v, int actionId, KeyEvent event) {
                if (v.getText().length()!=11) return false;
                if (!mLlCode.isOnTime() ){
                    getCaptcha();
                }
                return false;
            }
        });
        // Enables the captcha button only while the phone text is exactly 11 characters; for
        // example, 10 characters colors it with inputHintColor or the grey fallback and makes it
        // unclickable. It reads mLlCode, which is assigned below, so it must not fire before then.
        // It returns early during a countdown so typing cannot re-enable the button before the
        // countdown ends.
        setInputFilter(mLlphone,new SimpleLayout.InputListener() {
            @Override
            public void onTextChanged(String text) {
                if (mLlCode.isOnTime())return;
                if (!TextUtils.isEmpty(text) && text.length() == 11) {
                    int normalTextColor = !TextUtils.isEmpty(gameResource.get("codeShowColor")) ? (int) StringUtils.str2Hex(gameResource.get("codeShowColor")) : 0xFF00C3FF;
                    mLlCode.getTvCode().setTextColor(normalTextColor);
                    mLlCode.getTvCode().setClickable(true);
                } else {

                    int hintColor = gameResource.get("inputHintColor") != null ? (int) StringUtils.str2Hex(gameResource.get("inputHintColor")) : 0xff999999;
                    mLlCode.getTvCode().setTextColor(hintColor);
                    mLlCode.getTvCode().setClickable(false);
                }
            }
        });
        content.addView(mLlphone);

        String captchaHint = getHintText("Login.PhoneLogin.CaptchaInput");
        mLlCode = new InputLayout(getContext(), InputLayout.TYPE_CODE, captchaHint);
        content.addView(mLlCode);
        // Reads the params that addView attached, so this must come after addView; it then adds
        // the top gap.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mLlCode.getLayoutParams();
        layoutParams.topMargin = ScreenUtils.getDesignPx(getContext(),20);
        mLlCode.requestLayout();

        // Tapping the code button requests a captcha without the length or countdown checks of the
        // Done path, relying on the button being unclickable when those fail.
        mLlCode.setCodeClickListener(new TimeClickListener() {
            @Override
            public void onSingleClick(View v) {
                getCaptcha();
            }
        });
        // Done on the code input submits only when the code is exactly 6 characters; the
        // enter-game button below submits without this check.
        mLlCode.setFinishInputListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (mLlCode.getText().length()!=6) {
                    return false;
                }
                enterGame();
                return false;
            }

        });
        // When the countdown ends, the button becomes clickable again only if the phone text is
        // still 11 characters; otherwise it keeps its current state.
        mLlCode.setTimeFinishListener(new InputLayout.OnTimeFinishListener() {
            @Override
            public void onFinish() {
                if (!TextUtils.isEmpty(mLlphone.getText())&&mLlphone.getText().length()==11){
                    int normalTextColor = gameResource.get("codeShowColor")!=null?(int)StringUtils.str2Hex(gameResource.get("codeShowColor")):0xFF00C3FF;
                    mLlCode.getTvCode().setTextColor(normalTextColor);
                    mLlCode.getTvCode().setClickable(true);
                }
            }
        });
        // Starts disabled because the phone field has not yet passed the 11-character check.
        mLlCode.getTvCode().setClickable(false);

        ViewGroup agreementLayout = initUserAgreementLayout(getContext());
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = getPx(8);
        agreementLayout.setLayoutParams(params);
        content.addView(agreementLayout);

        MainStyleButton btnNext = new MainStyleButton(getContext());
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getPx(78));
        params.topMargin= ScreenUtils.getDesignPx(getContext(),25);
        btnNext.setLayoutParams(params);
        btnNext.setId(ID_ENTER_GAME);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterGame();
            }
        });
        btnNext.setPadding(0,0,0,0);
        btnNext.setText(getText("Login.PhoneLogin.EnterGameButton"));
        content.addView(btnNext);

        boolean guestOpen = getVisible("Login.PhoneLogin.GuestLoginButton");
        // Guest button visibility comes from the element configuration, and the bottom button
        // color comes from gameResource.
        LoginTypeLayout loginTypeLayout = new LoginTypeLayout(getContext(), guestOpen ,gameResource.get("bottomBtnColor"), 2);
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin= ScreenUtils.getDesignPx(getContext(),25);
        loginTypeLayout.setLayoutParams(params);
        content.addView(loginTypeLayout);
        // Each alternative login type only sends its own invocation key with an empty payload.
        loginTypeLayout.setTypeClickListener(new LoginTypeLayout.TypeClickListener() {
            @Override
            public void guest() {
                getInvocation("Login.PhoneLogin.GuestLoginButton").invoke(new JSONObject(), null);
            }

            @Override
            public void mihoyo() {
                getInvocation("Login.PhoneLogin.AccountLoginButton").invoke(new JSONObject(), null);

            }

            @Override
            public void taptap() {
                getInvocation("Login.PhoneLogin.TapTapLoginButton").invoke(new JSONObject(), null);
            }

            @Override
            public void authLogin() {
                getInvocation("Login.PhoneLogin.AuthLoginButton").invoke(new JSONObject(), null);
            }
        });
        // Background sized to the layout width and height; if the image cannot be loaded, the
        // current background is kept.
        Drawable drawable = DrawableUtils.getDrawable(getContext(),Icon.getIconPath("bg.png"), ScreenUtils.getLayoutWidth(getContext()),ScreenUtils.getLayoutHeight(getContext()));
        if (drawable!=null){
            parent.setBackground(drawable);
        }

        // Shared input styling is applied after both inputs exist, since it styles each one in
        // turn.
        setInputGameRes(mLlphone);
        setInputGameRes(mLlCode);

        Drawable bg = DrawableUtils.getDrawable(getContext(),Icon.getIconPath("input_bg.png"));//加载
        if (bg!=null){
            mLlphone.setBackground(bg);
            mLlCode.setBackground(bg);
        }

        Drawable iconBg = DrawableUtils.getDrawable(getContext(),Icon.getIconPath("btn.png"));//加载
        if (iconBg!=null){
            btnNext.setBackgroundDrawable(iconBg);
        }


        // Each optional color below is applied only when its key is present and non-empty.
        String enterGameColor = gameResource.get("enterGameColor");
        if (!TextUtils.isEmpty(enterGameColor)){
            int color = (int) StringUtils.str2Hex(enterGameColor);
            btnNext.setTextColor(color);
        }

        String cursorColor = gameResource.get("cursorColor");
        if (!TextUtils.isEmpty(cursorColor)){
            mLlphone.setCursorColor((int) StringUtils.str2Hex(cursorColor));
            mLlCode.setCursorColor((int) StringUtils.str2Hex(cursorColor));
        }

        String lineColor = gameResource.get("lineColor");
        if (!TextUtils.isEmpty(lineColor)){
            mLlphone.setIntervalViewColor((int) StringUtils.str2Hex(lineColor));
            mLlCode.setIntervalViewColor((int) StringUtils.str2Hex(lineColor));
        }
        return content;
    }

    /**
     * Builds a row with the agreement checkbox and a tip text whose agreement and privacy parts
     * can be tapped.
     */
    private ViewGroup initUserAgreementLayout(Context context) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        mUserAgreementCheck = new ImageView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getPx(40),getPx(50));
        // The negative left padding moves the image left within its 40-pixel-wide slot.
        mUserAgreementCheck.setPadding(-getPx(6),getPx(13),getPx(6),getPx(13));
        mUserAgreementCheck.setLayoutParams(params);
        // Set after setLayoutParams, but on the same params object, so the vertical centering
        // still applies.
        params.gravity= Gravity.CENTER_VERTICAL;
        mUserAgreementCheck.setImageDrawable(DrawableUtils.newSelectedDrawable(
                DrawableUtils.getDrawable(context, Icon.getIconPath("sdk/image/mdk/normal/selected.png"), getPx(24), getPx(24)),
                DrawableUtils.getDrawable(context, Icon.getIconPath("sdk/image/mdk/normal/unselected.png"), getPx(24), getPx(24))
        ));
        mUserAgreementCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mUserAgreementCheck.setSelected(!mUserAgreementCheck.isSelected());
                try {
                    JSONObject jsonObject = new JSONObject();
                    // The checked flag is the inverse of the new selected state, matching
                    // isUserAgreementChecked, so a tap that deselects the view sends checked true.
                    jsonObject.put("checked",!mUserAgreementCheck.isSelected());
                    getInvocation("Login.PhoneLogin.UserAgreementCheckBox").invoke(jsonObject, null);
                } catch (JSONException e) {
                }
            }
        });
        linearLayout.addView(mUserAgreementCheck);
        // Starts selected, which isUserAgreementChecked reports as not checked.
        mUserAgreementCheck.setSelected(true);

        String agreementText = getText("Login.PhoneLogin.UserAgreement");
        String privacyText = getText("Login.PhoneLogin.UserPrivacy");

        // The tip template takes the agreement and privacy strings as its two arguments. The spans
        // below find them with indexOf, so both must appear; otherwise setSpan gets -1 as a start
        // and throws.
        String tipText = String.format(getText("Login.PhoneLogin.UserAgreementTip"), agreementText, privacyText);
        SpannableString spanText = new SpannableString(tipText);
        spanText.setSpan(new UserAgreementView.TextClick() {
            @Override
            public void onClick(View widget) {
                getInvocation("Login.PhoneLogin.UserAgreement").invoke(new JSONObject(), null);
            }
        }, tipText.indexOf(agreementText), tipText.indexOf(agreementText) + agreementText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanText.setSpan(new UserAgreementView.TextClick() {
            @Override
            public void onClick(View widget) {
               getInvocation("Login.PhoneLogin.UserPrivacy").invoke(new JSONObject(), null);
            }
        }, tipText.indexOf(privacyText), tipText.indexOf(privacyText) + MDKTools.getString(privacyText).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView tv = new TextView(context);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        textParams.gravity= Gravity.CENTER_VERTICAL;
        tv.setPadding(0,getPx(8),0,getPx(8));
        Map<String, String> levelRes = MDKConfig.getInstance().getCurrentGameResource(getClass().getName());
        // Uses a fixed light color when uaTextColor is absent.
        int color = levelRes.containsKey("uaTextColor")?(int)StringUtils.str2Hex(levelRes.get("uaTextColor")):0xFFCCCCCC;
        tv.setTextColor(color);
        // Default size, replaced by a textSize resource when present; string2IntSafely is given
        // the default as its fallback value.
        int size = Text.INSTANCE.getSIZE_22();
        if (levelRes.containsKey("textSize")){
            size = MDKTools.string2IntSafely(levelRes.get("textSize"),size);
        }
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,getPx(size));
        tv.setLayoutParams(textParams);
        tv.setText(spanText);
        // A transparent highlight stops the tapped span from being painted with the default
        // highlight color.
        tv.setHighlightColor(ContextCompat.getColor(context, android.R.color.transparent));
        // LinkMovementMethod passes touches on the text to its clickable spans; without it, the
        // spans ignore taps.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        linearLayout.addView(tv);
        return linearLayout;
    }

    /**
     * Returns the inverse of the selected state and needs getContentView to have run, because the
     * checkbox is created there.
     */
    public boolean isUserAgreementChecked() {
        return !mUserAgreementCheck.isSelected();
    }

    /**
     * Applies the shared input styling and does nothing when gameResource is null.
     */
    private void setInputGameRes(InputLayout base) {
        if (gameResource==null) return;

        Drawable bg = DrawableUtils.getDrawable(getContext(),Icon.getIconPath("input_bg.png"));//加载
        if (bg!=null){
            base.setBackground(bg);
        }

        String hintColor = gameResource.get("inputHintColor");
        if (!TextUtils.isEmpty(hintColor)){
            int color = (int) StringUtils.str2Hex(hintColor);
            base.setHintColor(color);
        }

        String inputTextColor = gameResource.get("inputTextColor");
        if (!TextUtils.isEmpty(inputTextColor)){
            int color = (int) StringUtils.str2Hex(inputTextColor);
            base.setTextColor(color);
        }

        String inputTextSize = gameResource.get("inputTextSize");
        if (!TextUtils.isEmpty(inputTextSize)){
            // Unlike textSize, this value is parsed with Integer.parseInt, so a non-numeric value
            // throws NumberFormatException.
            int textSize = Integer.parseInt(inputTextSize);
            base.setTextSize(getPx(textSize));
        }
        base.setClearImage(Icon.getIconPath("sdk/image/mdk/normal/clear.png"));
    }


    /**
     * Static so the constructor can call it inside its super() call.
     */
    public static int getPx(Context context,int dipValue){
        return ScreenUtils.getDesignPx(context,dipValue);
    }
    /**
     * Sends the current phone text. Only a success callback starts the countdown; a failure leaves
     * the inputs unchanged. If building the payload throws, no request is sent.
     */
    private void getCaptcha(){
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("phone",mLlphone.getText());
            getInvocation("Login.PhoneLogin.GetCaptchaButton").invoke(jsonObject,new INormalCallback() {
                    @Override
                    public void onSuccess(String result) {
                        startTiming();
                    }

                    @Override
                    public void onFailed(int code, Exception e) {

                    }
                });
        } catch (JSONException e) {
        }

    }

    /**
     * Sends the phone and captcha as entered; this method checks neither length, so callers decide
     * when to submit.
     */
    private void enterGame(){
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("phone",mLlphone.getText());
            jsonObject.put("captcha",mLlCode.getText());
            getInvocation("Login.PhoneLogin.EnterGameButton").invoke(jsonObject,null);
        } catch (JSONException e) {
        }
    }
    /**
     * Provides the element manager registered for the Login.PhoneLogin interface event.
     */
    @Override
    public IElementsManager getElementsManager()
    {
        return ReplaceableUIManager.INSTANCE.getInterfaceEvent("Login.PhoneLogin").elementsManager();
    }

}
