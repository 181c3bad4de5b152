/*
 * Builds the real-name verification screen inside a SimpleLayout frame: a notice line, a name
 * input, an ID-number input and a confirm button. The confirm button, and the editor action on the
 * ID field when the ID is 15 or 18 characters long, copy both inputs into a JSON object with keys
 * "name" and "identity". That object goes to the "Login.RealName.ConfirmButton" invocation. The
 * back button sends "Login.RealName.BackButton" and the close icon sends
 * "Login.RealName.HelpButton". Notice and input colors can be overridden from MDKConfig game
 * resources.
 */
package com.landaRen.sdk.platform.module.realname.view;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvinor.framework.utils.ComboLog;
import com.torvinor.support.base.Text;
import com.landaRen.sdk.platform.common.utils.MDKTools;
import com.landaRen.sdk.platform.common.view.InputLayout;
import com.landaRen.sdk.platform.common.view.MainStyleButton;
import com.landaRen.sdk.platform.common.view.SimpleLayout;
import com.landaRen.sdk.platform.config.MDKConfig;
import com.landaRen.sdk.platform.constants.Icon;
import com.landaRen.support.utils.ScreenUtils;
import com.landaRen.support.utils.StringUtils;
import com.landaren.combo.plugin.ui.IElementsManager;
import com.landaren.combo.plugin.ui.ReplaceableUIManager;

import java.util.Map;

import org.json.JSONObject;

public class RealNameLayout extends SimpleLayout implements View.OnClickListener {

    public interface ActionListener {
        void onClose();
        void onBack();
        void onVerify(String name, String number);
    }

    public static final int ID_FINISH = 1;

    public ActionListener mListener;

    public InputLayout mIlAccount;
    public InputLayout mIlNumber;

    public String mUid;
    public String mToken;

    public RealNameLayout(Context context) {
        // The title comes from the "title_realname" string resource, and the other arguments are
        // passed to SimpleLayout unchanged.
        super(context, MDKTools.getString(
                "title_realname"),
                0,
                true,
                0xff333332,
                Icon.getIconPath(Icon.QUESTION),
                28,
                28,
                true);
    }

    /**
     * Same frame as the other constructor, but the caller's backTitle replaces the resource title.
     */
    public RealNameLayout(Context context, String backTitle) {
        super(context, backTitle,
                0, true,
                0xff333332,
                Icon.getIconPath(Icon.QUESTION),
                28,
                28,
                true);
    }

    public void setActionListener(ActionListener listener) {
        mListener = listener;
    }

    /**
     * Only stores the values on the fields, and nothing else in this class reads them.
     */
    public void setUserInfo(String uid, String token) {
        mUid = uid;
        mToken = token;
    }

    @Override
    public View getContentView() {
        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams lpContent = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The content keeps 40 design units of margin on the left, right and bottom, with none on
        // top.
        lpContent.rightMargin = getPx(40);
        lpContent.leftMargin = getPx(40);
        lpContent.bottomMargin = getPx(40);
        content.setLayoutParams(lpContent);

        TextView tvTips = new TextView(getContext());
        LinearLayout.LayoutParams lpTips = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // getPx has already converted the size, so COMPLEX_UNIT_PX stops Android from scaling it a
        // second time as sp.
        tvTips.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.INSTANCE.getSIZE_22()));
        String tip = getText("Login.RealName.Notice");
        tvTips.setText(tip);
        tvTips.setTextColor(0xff666666);
        tvTips.setLayoutParams(lpTips);
        content.addView(tvTips);
        Map<String, String> allResource = MDKConfig.getInstance().getCurrentGameResource("all");
        // The default grey is set first, so a "noticeColor" entry in the "all" resources wins;
        // str2Hex's result is narrowed to int for the ARGB color.
        if (allResource.containsKey("noticeColor")) {
            tvTips.setTextColor((int) StringUtils.str2Hex(allResource.get("noticeColor")));
        }

        String tagName = getText("Login.RealName.NameTip").replace("\\u3000", "   ");
        String placeholderName = getHintText("Login.RealName.NameInput");
        mIlAccount = new InputLayout(getContext(),
                InputLayout.TYPE_NOTICE,
                placeholderName,
                tagName);
        // The cast assumes InputLayout sets LinearLayout.LayoutParams in its constructor; without
        // them this line throws before the margin is set.
        LinearLayout.LayoutParams lpAccount = (LinearLayout.LayoutParams)mIlAccount.getLayoutParams();
        lpAccount.topMargin = getPx(20);
        mIlAccount.setMaxLength(30);
        content.addView(mIlAccount);
        setInputGameRes(mIlAccount);

        String numberTagName = getText("Login.RealName.IDTip");
        String placeholderNumber = getHintText("Login.RealName.IDInput");
        mIlNumber = new InputLayout(getContext(),
                InputLayout.TYPE_NOTICE,
                placeholderNumber, numberTagName);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mIlNumber.getLayoutParams();
        lp.topMargin = getPx(20);
        mIlNumber.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // 18 is the longer of the two ID lengths that the editor action accepts.
        mIlNumber.setMaxLength(18);
        mIlNumber.setFinishInputListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // The confirm invocation fires only at exactly 15 or 18 characters; for example,
                // 17 characters does nothing.
                if (mIlNumber.getText().length() == 18 || mIlNumber.getText().length() == 15) {
                    // JSONObject.put declares a checked JSONException, and any failure, including
                    // one from the invocation, is logged here rather than rethrown.
                    try {
                        JSONObject params = new JSONObject();
                        params.put("name", mIlAccount.getText());
                        params.put("identity", mIlNumber.getText());
                        getInvocation("Login.RealName.ConfirmButton").invoke(params, null);
                    } catch (Exception e) {
                        ComboLog.e("RealName confirm", e);
                    }
                }
                // Returning false leaves the event unconsumed, so the IME's default action still
                // runs.
                return false;
            }
        });
        content.addView(mIlNumber);
        setInputGameRes(mIlNumber);

        MainStyleButton btnFinish = new MainStyleButton(getContext());
        LinearLayout.LayoutParams lpFinish = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ScreenUtils.getDesignPx(getContext(), 78.0F));
        lpFinish.topMargin = ScreenUtils.getDesignPx(getContext(), 40.0F);
        btnFinish.setLayoutParams(lpFinish);
        String confirmText = getText("Login.RealName.ConfirmButton");
        btnFinish.setText(confirmText);
        content.addView(btnFinish);
        // onClick uses this id to tell the confirm button from the close icon, since both share
        // this listener.
        btnFinish.setId(ID_FINISH);
        btnFinish.setOnClickListener(this);

        // The close icon is routed to this class's onClick, where ID_CLOSE sends the help
        // invocation.
        setCloseOnClickListener(this);
        setBackOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back uses its own listener and sends an empty JSON object with no callback.
                getInvocation("Login.RealName.BackButton").invoke(new JSONObject(), null);
            }
        });
        return content;
    }

    /**
     * Resources are looked up by the runtime class name, so a subclass reads its own entry. Each
     * color is applied only when it is present and non-empty, and a missing map leaves the
     * InputLayout defaults in place.
     */
    private void setInputGameRes(InputLayout layout) {
        Map<String, String> inputRes = MDKConfig
                .getInstance()
                .getGameResource()
                .get(getClass().getName());
        if (inputRes != null) {

            String inputHintColor = inputRes.get("inputHintColor");
            if (!TextUtils.isEmpty(inputHintColor)) {
                layout.setHintColor((int) StringUtils.str2Hex(inputHintColor));
            }
            String inputTextColor = inputRes.get("inputTextColor");
            if (!TextUtils.isEmpty(inputTextColor)) {
                layout.setTextColor((int) StringUtils.str2Hex(inputTextColor));
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Same payload as the ID field's editor action, but without the length check, so partial
        // input is sent too.
        switch (view.getId()) {
            case ID_FINISH:
                try {
                    JSONObject params = new JSONObject();
                    params.put("name", mIlAccount.getText());
                    params.put("identity", mIlNumber.getText());
                    getInvocation("Login.RealName.ConfirmButton").invoke(params, null);
                } catch (Exception e) {
                    ComboLog.e("RealName confirm", e);
                }
                break;
            // The close icon (a question mark here) sends the help invocation; any id other than
            // this and ID_FINISH falls through with no action.
            case ID_CLOSE:
                getInvocation("Login.RealName.HelpButton").invoke(new JSONObject(),null);
                break;
        }
    }

    @Override
    public IElementsManager getElementsManager() {
        // Supplies the "Login.RealName" element set that the screen's texts and invocations are
        // keyed under.
        return ReplaceableUIManager.INSTANCE.getInterfaceEvent("Login.RealName").elementsManager();
    }
}
