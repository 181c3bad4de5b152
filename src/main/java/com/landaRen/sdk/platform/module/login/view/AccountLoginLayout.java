/*
 * Builds an account-and-password login panel in code: two input fields, an agreement checkbox with
 * two tappable links, an enter button and, depending on the init config, a
 * forgot-password/register row and a row of other login types. getContentView creates every child
 * view and sets the fields mIlAccount, mIlPassword and mUserAgreementCheck. setUserInfo and
 * isUserAgreementChecked read those fields without a null check, so they need getContentView to
 * have run first. Most taps are sent as named invocations through getInvocation(...).invoke with a
 * JSON parameter. click(View) is a separate path that dispatches by view id to an OnClickListener.
 * Per-game colours and sizes come from a string map looked up by this class's name.
 */
package com.landaRen.sdk.platform.module.login.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torvinor.framework.utils.ComboLog;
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
import com.landaRen.support.utils.LogUtils;
import com.landaRen.support.utils.ScreenUtils;
import com.landaRen.support.utils.StringUtils;
import com.landaRen.support.view.TimeClickListener;
import com.landaren.combo.font.ComboFontManager;
import com.landaren.combo.plugin.ui.IElementsManager;
import com.landaren.combo.plugin.ui.ReplaceableUIManager;
import com.taptap.sdk.LoginResponse;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

/**
 * 账号登录页
 */
public class AccountLoginLayout extends SimpleLayout {

    /**
     * View ids given to the register link, forgot-password link and enter button through setId,
     * and matched again in the switch in click().
     */
    public static final int ID_REGISTER = 0;
    public static final int ID_FORGET_PWD = 1;
    public static final int ID_ENTER_GAME = 2;

    public InputLayout mIlAccount;
    public InputLayout mIlPassword;
    public OnClickListener mListener;
    /**
     * Per-game overrides loaded in getContentView and possibly null; every reader here checks for
     * null before calling get.
     */
    public Map<String, String> gameResource;
    /**
     * Its selected state is the inverse of acceptance: isUserAgreementChecked returns true only
     * while this view is not selected.
     */
    public ImageView mUserAgreementCheck;

    public AccountLoginLayout(Context context) {
        // This constructor passes true for showBack and registers no back or close
        // handlers.
        super(context, true,WRAP_CONTENT);
    }

    /**
     * Back and close taps each send an empty JSON object with a null second argument to their own
     * invocation name.
     */
    public AccountLoginLayout(Context context, boolean showBack) {
        super(context, showBack,WRAP_CONTENT);
        setBackOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getInvocation("Login.AccountLogin.BackButton").invoke(new JSONObject(), null);
            }
        });
        setCloseOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getInvocation("Login.AccountLogin.CloseButton").invoke(new JSONObject(), null);
            }
        });
    }



    /**
     * A null or empty value leaves that field's current text unchanged. Both fields must already
     * exist, so this needs getContentView to have run.
     */
    public void setUserInfo(String username, String password) {
        if (!TextUtils.isEmpty(username)) {
            mIlAccount.setText(username);
        }
        if (!TextUtils.isEmpty(password)) {
            mIlPassword.setText(password);
        }
    }

    /**
     * Selected means the agreement is not accepted. A null Boolean throws on unboxing, but only
     * once the checkbox exists, because a null view returns early.
     */
    public void setAgreementCheck(Boolean selected) {
        if (mUserAgreementCheck != null) {
            mUserAgreementCheck.setSelected(selected);
        }
    }

    /**
     * Stored listener read by click() and by the password field's editor-action handler, where
     * null stops the invocation from being sent.
     */
    public void setClickListener(OnClickListener listener) {
        mListener = listener;
    }

    /**
     * Loads the game resources, then adds children to content in this order: account, password,
     * agreement row, enter button. The optional bottom views are placed afterwards, relative to
     * that order.
     */
    @Override
    public View getContentView() {
        gameResource = MDKConfig.getInstance().getGameResource().get(getClass().getName());
        // The background is scaled to the layout width and height and is set only when it loads,
        // so otherwise the parent keeps its existing background.
        Drawable parentDrawable = DrawableUtils.getDrawable(getContext(), Icon.getIconPath("bg.png"), ScreenUtils.getLayoutWidth(getContext()), ScreenUtils.getLayoutHeight(getContext()));
        if(parentDrawable !=null) {
            parent.setBackground(parentDrawable);
        }
        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        // Margins are given in design units and converted with getPx, e.g. 40 on the left and
        // right sides.
        LinearLayout.LayoutParams contentLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentLp.topMargin = getPx(30);
        contentLp.rightMargin = getPx(40);
        contentLp.leftMargin = getPx(40);
        contentLp.bottomMargin = getPx(25);
        content.setLayoutParams(contentLp);
        //用户名
        mIlAccount = new InputLayout(getContext(), InputLayout.TYPE_NONE, getHintText("Login.AccountLogin.AccountInput"));
        mIlAccount.setMaxLength(50);
        // Both fields cap input at 50 characters.
        mIlAccount.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        content.addView(mIlAccount);
        setInputGameRes(mIlAccount);

        //密码
        mIlPassword = new InputLayout(getContext(), InputLayout.TYPE_NONE, getHintText("Login.AccountLogin.PasswordInput"));
        mIlPassword.setMaxLength(50);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
            // Pressing the keyboard action on the password field sends the same EnterGameButton
            // invocation as the button, but only when mListener is set. Returning false leaves the
            // action unconsumed.
            mIlPassword.setFinishInputListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (mListener != null) {
                        try {
                            JSONObject param = new JSONObject();
                            param.put("account", mIlAccount.getText());
                            param.put("password", mIlPassword.getText());
                            getInvocation("Login.AccountLogin.EnterGameButton").invoke(param, null);
                        } catch (Exception e) {
                            ComboLog.e("account login invoke error", e);
                        }
                    }
                    return false;
                }
            });
        }
        // The cast needs InputLayout to carry LinearLayout.LayoutParams already. requestLayout
        // makes the new 20-unit top margin take effect.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mIlPassword.getLayoutParams();
        lp.topMargin = ScreenUtils.getDesignPx(getContext(), 20.0F);
        mIlPassword.requestLayout();

        // A failure to create the typeface is only logged at debug level, and building the layout
        // continues.
        try {
            ComboFontManager.createTypeface(getContext());
        } catch (Exception e) {
            LogUtils.d(e.getMessage());
        }
        // A text class combined with the password variation makes the field mask what is typed.
        mIlPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        content.addView(mIlPassword);
        setInputGameRes(mIlPassword);

        // The agreement row goes after the password field and before the enter button.
        ViewGroup userAgreementLayout = initUserAgreementLayout(getContext());
        LinearLayout.LayoutParams userAgreementParam = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        userAgreementParam.topMargin = getPx(8);
        userAgreementLayout.setLayoutParams(userAgreementParam);
        content.addView(userAgreementLayout);

        //进入游戏 按钮
        MainStyleButton enterButton = new MainStyleButton(getContext());
        LinearLayout.LayoutParams lb = new LinearLayout.LayoutParams(MATCH_PARENT, getPx(78));
        // The margin is 8 units when the account layout is active, because the bottom row is then
        // placed above the agreement row, and 20 units otherwise.
        lb.topMargin = getPx(MDKConfig.getInstance().getInitConfig().isAccount() ? 8 : 20);
        enterButton.setLayoutParams(lb);
        enterButton.setText(getText("Login.AccountLogin.EnterGameButton"));
        content.addView(enterButton);
        enterButton.setId(ID_ENTER_GAME);
        // Sends the current account and password texts under the keys "account" and "password".
        // Any exception while building or invoking is logged. The listener is not checked here.
        enterButton.setOnClickListener(new TimeClickListener() {
            @Override
            public void onSingleClick(View view) {
                try {
                    JSONObject param = new JSONObject();
                    param.put("account", mIlAccount.getText());
                    param.put("password", mIlPassword.getText());
                    getInvocation("Login.AccountLogin.EnterGameButton").invoke(param, null);
                } catch (Exception e) {
                    ComboLog.e("account login invoke error", e);
                }
            }
        });
        Drawable drawable = DrawableUtils.getDrawable(getContext(), Icon.getIconPath("btn.png"));
        if(drawable !=null ) {
            enterButton.setBackgroundDrawable(drawable);
        }
        // Colour strings are converted with str2Hex and cast to int. Each one is applied only when
        // it is present and not empty.
        if ( gameResource!=null ) {
            String enterTextColor = gameResource.get("enterGameColor");
            if (!TextUtils.isEmpty(enterTextColor)) {
                enterButton.setTextColor((int)StringUtils.str2Hex(enterTextColor));
            }

            String cursorColor = gameResource.get("cursorColor");
            if (!TextUtils.isEmpty(cursorColor)) {
                mIlAccount.setCursorColor((int)StringUtils.str2Hex(cursorColor));
                mIlPassword.setCursorColor((int)StringUtils.str2Hex(cursorColor));
            }
        }
        enterButton.setPadding(0, 0, 0, 0);
        // 如果是模版参数 则不需要下面的下边
        if(!MDKConfig.getInstance().getInitConfig().isTemple()) {
            if (MDKConfig.getInstance().getInitConfig().isAccount()) {
                RelativeLayout bottomLayout = createBottomView(getPx(15));
                // When this runs, content holds account, password, agreement and button (4
                // children), so the index 4 - 2 = 2 puts the bottom row right after the password
                // field.
                content.addView(bottomLayout, content.getChildCount() - 2);    //在密码下面

                boolean visible = getVisible("Login.AccountLogin.GuestLoginButton");
                // An empty colour string is passed when there are no game resources. The
                // visibility flag comes from the element config for the guest button.
                LoginTypeLayout typeLayout = new LoginTypeLayout(getContext(), visible, gameResource==null?"":gameResource.get("bottomBtnColor"),1);
                LinearLayout.LayoutParams typeLayoutLp = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
                typeLayoutLp.topMargin = ScreenUtils.getDesignPx(getContext(), 25.0F);
                typeLayout.setLayoutParams(typeLayoutLp);
                content.addView(typeLayout);//登录布局中“快速登录”布局的添加
                // Each login-type callback sends an empty JSON object to its own invocation. The
                // second callback sends it to the PhoneLoginButton name.
                typeLayout.setTypeClickListener(new LoginTypeLayout.TypeClickListener() {
                    @Override
                    public void guest() {
                        getInvocation("Login.AccountLogin.GuestLoginButton").invoke(new JSONObject(), null);
                    }

                    @Override
                    public void mihoyo() {
                        getInvocation("Login.AccountLogin.PhoneLoginButton").invoke(new JSONObject(), null);
                    }

                    @Override
                    public void taptap() {
                        getInvocation("Login.AccountLogin.TapTapLoginButton").invoke(new JSONObject(), null);
                    }

                    @Override
                    public void authLogin() {
                        getInvocation("Login.AccountLogin.AuthLoginButton").invoke(new JSONObject(), null);
                    }
                });

            } else {
                // Without the account layout, the bottom row is added last, below the enter
                // button, with a larger 35-unit margin.
                RelativeLayout bottomLayout = createBottomView(getPx(35));
                content.addView(bottomLayout);   //整个“底部”布局
            }
        }
        return content;
    }

    /**
     * Forgot-password is vertically centred and right-aligned. The register block has no
     * horizontal rule, so it sits at the left, and it is added only when isUser() is false.
     */
    private RelativeLayout createBottomView(int topMargin){
        RelativeLayout bottomLayout = new RelativeLayout(getContext()); //整个“底部”布局
        LinearLayout.LayoutParams bottomParams = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        bottomParams.topMargin = topMargin;
        bottomLayout.setLayoutParams(bottomParams);
        TextView forgetPwd = createForgetPwd();
        RelativeLayout.LayoutParams pwdLp = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        pwdLp.addRule(RelativeLayout.CENTER_VERTICAL);
        pwdLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        forgetPwd.setLayoutParams(pwdLp);
        bottomLayout.addView(forgetPwd);    //“忘记密码”布局
        if (!MDKConfig.getInstance().getInitConfig().isUser()) {
            LinearLayout register = createRegister();
            RelativeLayout.LayoutParams regLp = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
            regLp.addRule(RelativeLayout.CENTER_VERTICAL);
            register.setLayoutParams(regLp);
            bottomLayout.addView(register);   //“注册”按钮
        }
        return bottomLayout;
    }

    /**
     * A horizontal pair made of a tip text and a register link. The default opaque colours
     * 0xff999999 and 0xff00b2ff are replaced when noAccountColor or registerColor is present.
     */
    private LinearLayout createRegister() {
        LinearLayout registerLayout = new LinearLayout(getContext());
        registerLayout.setBackgroundColor(0x00ffffff);
        TextView noAccountTip = new TextView(getContext());
        LinearLayout.LayoutParams tipParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tipParams.gravity = Gravity.CENTER_VERTICAL;
        noAccountTip.setGravity(Gravity.FILL_HORIZONTAL | Gravity.CLIP_HORIZONTAL);
        int tipTextColor = 0xff999999;
        if (gameResource != null && gameResource.get("noAccountColor") != null) {
            tipTextColor = (int)StringUtils.str2Hex(gameResource.get("noAccountColor"));
        }
        noAccountTip.setTextColor(tipTextColor);
        noAccountTip.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.INSTANCE.getSIZE_22()));
        noAccountTip.setText(getText("Login.AccountLogin.NoAccountTip"));
        noAccountTip.setLayoutParams(tipParams);
        registerLayout.addView(noAccountTip);
        TextView register = new TextView(getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        register.setText(getText("Login.AccountLogin.RegisterButton"));
        // The vertical padding of 15 units makes the link taller to tap without changing its text
        // size.
        register.setPadding(0, getPx(15), 0, getPx(15));
        register.setLayoutParams(lp);
        register.setId(ID_REGISTER);
        int registerTextColor = 0xff00b2ff;
        if (gameResource != null && gameResource.get("registerColor") != null) {
            registerTextColor = (int)StringUtils.str2Hex(gameResource.get("registerColor"));
        }
        register.setTextColor(registerTextColor);
        register.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.INSTANCE.getSIZE_22()));
        registerLayout.addView(register);
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getInvocation("Login.AccountLogin.RegisterButton").invoke(new JSONObject(), null);
            }
        });
        return registerLayout;
    }

    /**
     * The forgot-password link uses the registerColor override and default colour, so it always
     * matches the register link's colour.
     */
    private TextView createForgetPwd() {
        TextView forgetPwd = new TextView(getContext());
        forgetPwd.setBackgroundColor(0x00ffffff);
        forgetPwd.setText(getText("Login.AccountLogin.ForgetPasswordButton"));
        forgetPwd.setPadding(0, getPx(15), 0, getPx(15));
        forgetPwd.setId(ID_FORGET_PWD);
        // The text size is converted with ScreenUtils.getDesignPx here, whereas the register texts
        // use getPx.
        forgetPwd.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.getDesignPx(getContext(), Text.INSTANCE.getSIZE_22()));
        int registerTextColor = 0xff00b2ff;
        if (gameResource != null && gameResource.get("registerColor") != null) {
            registerTextColor = (int)StringUtils.str2Hex(gameResource.get("registerColor"));
        }
        forgetPwd.setTextColor(registerTextColor);
        forgetPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getInvocation("Login.AccountLogin.ForgetPasswordButton").invoke(new JSONObject(), null);
            }
        });
        return forgetPwd;
    }


    //条款协议
    private ViewGroup initUserAgreementLayout(Context context) {
        LinearLayout userAgreementLl = new LinearLayout(context);
        userAgreementLl.setOrientation(LinearLayout.HORIZONTAL);
        mUserAgreementCheck = new ImageView(context);
        LinearLayout.LayoutParams checkBoxParams = new LinearLayout.LayoutParams(getPx(40), getPx(50));
        mUserAgreementCheck.setPadding(-getPx(6), getPx(13), getPx(6), getPx(13));
        mUserAgreementCheck.setLayoutParams(checkBoxParams);
        checkBoxParams.gravity = Gravity.CENTER_VERTICAL;
        mUserAgreementCheck.setImageDrawable(
                DrawableUtils.newSelectedDrawable(
                        DrawableUtils.getDrawable(context, Icon.getIconPath("sdk/image/mdk/normal/selected.png"), getPx(24), getPx(24)),
                        DrawableUtils.getDrawable(context, Icon.getIconPath("sdk/image/mdk/normal/unselected.png"), getPx(24), getPx(24))
                )
        );
        // Toggles the selection, then reports "checked" as the opposite of the new state. Example:
        // a selected (not accepted) box becomes unselected after a tap and sends checked=true. A
        // JSONException is ignored.
        mUserAgreementCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mUserAgreementCheck.setSelected(!mUserAgreementCheck.isSelected());
                try {
                    JSONObject param = new JSONObject();
                    param.put("checked", !mUserAgreementCheck.isSelected());
                    getInvocation("Login.AccountLogin.UserAgreementCheckBox").invoke(param, null);
                } catch (JSONException ignored) {
                }
            }
        });
        userAgreementLl.addView(mUserAgreementCheck);
        // The initial state comes from the element config: a checked element leaves the box
        // unselected, which counts as accepted.
        boolean ignoreAgreement = getElementsManager().getElement("Login.AccountLogin.UserAgreementCheckBox").isChecked();
        mUserAgreementCheck.setSelected(!ignoreAgreement);

        final String agreementText = MDKTools.getString("user_agreement_notice_ua");
        final String privacyText = MDKTools.getString("user_agreement_notice_privacy");
        // Each span covers the first occurrence of its substring in the formatted text. Both
        // substrings must appear in it, because indexOf returns -1 otherwise and setSpan rejects a
        // negative start.
        final String text = String.format(MDKTools.getString("user_agreement_notice"), agreementText, privacyText);
        SpannableString spanText = new SpannableString(text);
        spanText.setSpan(new UserAgreementView.TextClick() {
            @Override
            public void onClick(View view) {
                getInvocation("Login.AccountLogin.UserAgreement").invoke(new JSONObject(), null);
            }
        }, text.indexOf(agreementText), text.indexOf(agreementText) + agreementText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spanText.setSpan(new UserAgreementView.TextClick() {
            @Override
            public void onClick(View view) {
                getInvocation("Login.AccountLogin.UserPrivacy").invoke(new JSONObject(), null);
            }
        }, text.indexOf(privacyText), text.indexOf(privacyText) + privacyText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView textView = new TextView(context);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        param.gravity = Gravity.CENTER_VERTICAL;
        textView.setPadding(0, getPx(8), 0, getPx(8));
        // This map is read without a null check, unlike gameResource, and comes from
        // getCurrentGameResource rather than the field.
        Map<String, String> gameRes = MDKConfig.getInstance().getCurrentGameResource(this.getClass().getName());
        int color = 0xffcccccc;
        if (gameRes.containsKey("uaTextColor")) {
            color = (int)StringUtils.str2Hex(gameRes.get("uaTextColor"));
        }
        textView.setTextColor(color);
        int textSize = Text.INSTANCE.getSIZE_22();
        if (gameRes.containsKey("textSize")) {
            // The default size is passed as the fallback, so the size stays 22-style text unless
            // the override parses.
            textSize = MDKTools.string2IntSafely(gameRes.get("textSize"), textSize);
        }
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(textSize));
        textView.setLayoutParams(param);
        textView.setText(spanText);
        // The transparent highlight hides the selection colour when a span is tapped.
        // LinkMovementMethod is what passes taps to the clickable spans.
        textView.setHighlightColor(ContextCompat.getColor(context, android.R.color.transparent));
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        userAgreementLl.addView(textView);
        return userAgreementLl;
    }

    /**
     * Returns true while the checkbox view is not selected. It needs getContentView to have
     * created the view.
     */
    public boolean isUserAgreementChecked() {
        return !mUserAgreementCheck.isSelected();
    }

    /**
     * Dispatches by view id. For example, the enter button's id 2 calls enterGame with the current
     * field texts. Any other id does nothing. Without a listener it logs a warning and returns
     * before the switch.
     */
    public void click(View v) {
        final int id = v.getId();
        if (mListener == null) {
            LogUtils.w("Listener is null when click startMMT or forget password,and the id is " + id);
            return;
        }
        switch (id) {
            case ID_REGISTER:
                mListener.register();
                break;
            case ID_FORGET_PWD:
                mListener.forgetPwd();
                break;
            case ID_ENTER_GAME:
                mListener.enterGame(mIlAccount.getText(), mIlPassword.getText());
                break;
            default:
                break;
        }
    }

    /**
     * click() calls only register, forgetPwd and enterGame on this interface.
     */
    public static interface OnClickListener {
        void onTapTap(LoginResponse tapTapUser);

        void register();

        void forgetPwd();

        void enterGame(String account, String password);

        void onPhone();

        void onUserPrivacyClick();

        void onUserAgreementClick();

        void onGuest();
    }

    /**
     * Applies per-game styling to one input. With no game resources it returns at once, so neither
     * the background nor the clear image is set.
     */
    private void setInputGameRes(InputLayout inputLayout) {
        if (gameResource == null) {
            return;
        }
        Drawable inputBackground = DrawableUtils.getDrawable(getContext(), Icon.getIconPath("input_bg.png"));
        if (inputBackground != null) {
            inputLayout.setBackground(inputBackground);
        }
        String hintColor = gameResource.get("inputHintColor");
        if (!TextUtils.isEmpty(hintColor)) {
            inputLayout.setHintColor((int)StringUtils.str2Hex(hintColor));
        }
        String inputTextColor = gameResource.get("inputTextColor");
        if (!TextUtils.isEmpty(inputTextColor)) {
            inputLayout.setTextColor((int)StringUtils.str2Hex(inputTextColor));
        }
        String  textSize = gameResource.get("inputTextSize");
        if (!TextUtils.isEmpty(textSize)) {
            // The size is parsed as a decimal integer of design units, e.g. "28" becomes
            // getPx(28). A non-numeric value makes Integer.parseInt throw NumberFormatException.
            inputLayout.setTextSize(getPx(Integer.parseInt(textSize)));
        }
        inputLayout.setClearImage(Icon.getIconPath("sdk/image/mdk/normal/clear.png"));
    }

    /**
     * Scopes the element lookups, such as the agreement checkbox's initial state, to the
     * "Login.AccountLogin" interface.
     */
    @Override
    public IElementsManager getElementsManager() {
        return ReplaceableUIManager.INSTANCE.getInterfaceEvent("Login.AccountLogin").elementsManager();
    }
}
