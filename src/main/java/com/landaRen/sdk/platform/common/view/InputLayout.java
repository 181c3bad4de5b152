/*
 * Builds one input row as a LinearLayout, and its children depend on the type passed at
 * construction: a plain field, a phone field with a "+86" prefix, a verification-code field with a
 * countdown button, a field with a notice label, or a password field with a visibility toggle.
 * Every variant shares one EditText and one clear icon, and a text watcher and a focus listener
 * together decide whether the icon shows. Colors default to fixed values, but entries in the "all"
 * game resource map override them. For the code type, startTiming posts a message to a handler,
 * and the handler re-posts itself once a second until the countdown runs out, then re-enables the
 * button and notifies the listener; detaching removes pending ticks. Editor actions go to the
 * caller's listener, but at most one is forwarded per ACTION_TIME milliseconds.
 */
package com.landaRen.sdk.platform.common.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvinor.support.base.Text;
import com.landaRen.sdk.platform.common.utils.MDKTools;
import com.landaRen.sdk.platform.config.MDKConfig;
import com.landaRen.sdk.platform.constants.Icon;
import com.landaRen.support.bg.RoundCorner;
import com.landaRen.support.utils.DrawableUtils;
import com.landaRen.support.utils.LogUtils;
import com.landaRen.support.utils.ScreenUtils;
import com.landaRen.support.utils.StringUtils;
import com.landaRen.support.utils.Tools;
import com.landaren.combo.font.ComboFontManager;

import java.lang.reflect.Field;
import java.util.Map;

/*
 * 带图片的输入框
 * 兼容CODE, 密码输入形式
 */
public class InputLayout
        extends LinearLayout
        implements TextView.OnEditorActionListener {

    /**
     * Minimum gap in milliseconds between forwarded editor actions; for example, two Done presses
     * 300 ms apart forward only the first.
     */
    public static final int ACTION_TIME = 500;

    /**
     * Called by the countdown handler after the countdown has ended and tvCode is clickable again.
     */
    public interface OnTimeFinishListener {
        void onFinish();
    }

    /**
     * Selects which assemble method init runs; any other value adds no child views, although
     * etInput and ivClear are still created.
     */
    public static final int TYPE_NONE = 0;
    public static final int TYPE_PHONE = 1;
    public static final int TYPE_CODE = 2;
    public static final int TYPE_NOTICE = 3;
    public static final int TYPE_PASSWORD = 4;

    /**
     * Countdown length in seconds; time rests at this value whenever no countdown is running, and
     * isOnTime relies on that.
     */
    public static final int MAX_TIME = 60;

    /**
     * Hidden and unclickable unless etInput has focus and holds text.
     */
    public ImageView ivClear;
    /**
     * Holds the divider most recently made by getIntervalView; it stays null for the none, notice
     * and password types, which add no divider.
     */
    public View intervalView;
    /**
     * zone is set only by the phone type and tvCode only by the code type, which is why their
     * setters check for null.
     */
    public TextView zone;
    public TextView tvCode;
    public EditText etInput;

    /**
     * Seconds left; each tick shows the current value and then decrements it.
     */
    public int time = MAX_TIME;

    /**
     * Created only for the code type; it is null for the other types and is cleared again on
     * detach, which turns startTiming into a no-op apart from disabling tvCode.
     */
    public Handler mTimeHandler;
    public OnTimeFinishListener mTimeFinishListener;
    /**
     * Shows the clear icon only when the text is non-empty and the field has focus; emptying the
     * field hides it whatever the focus.
     */
    public TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (TextUtils.isEmpty(s)) {
                ivClear.setVisibility(GONE);
                ivClear.setClickable(false);
            } else {
                if (etInput.isFocused()) {
                    ivClear.setVisibility(VISIBLE);
                    ivClear.setClickable(true);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    /**
     * Complements textWatcher: losing focus hides the icon, and gaining focus shows it only if
     * text is present, so the icon is visible exactly when the field is focused and non-empty.
     */
    public View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                ivClear.setVisibility(GONE);
                ivClear.setClickable(false);
            } else {
                if (!TextUtils.isEmpty(etInput.getText())) {
                    ivClear.setVisibility(VISIBLE);
                    ivClear.setClickable(true);
                }
            }
        }
    };

    /**
     * The caller's listener; setFinishInputListener stores it and registers this layout as the
     * EditText's listener, so every action passes through the throttle in onEditorAction.
     */
    public TextView.OnEditorActionListener onEditorActionListener;
    /**
     * Time in milliseconds of the last forwarded action; starting at 0 lets the first action
     * through.
     */
    public long lastActionTime = 0;

    /**
     * All constructors delegate to init; an imeOption of -1 keeps the EditText's default IME
     * options, and notice is used only by TYPE_NOTICE.
     */
    public InputLayout(Context context, int type) {
        super(context);
        init(type, null, null, -1);
    }

    public InputLayout(Context context, int type, String hint) {
        super(context);
        init(type, hint, null, -1);
    }

    public InputLayout(Context context, int type, String hint, String notice) {
        super(context);
        init(type, hint, notice, -1);
    }

    public InputLayout(Context context, int type, String hint, int imeOption) {
        super(context);
        init(type, hint, null, imeOption);
    }

    /**
     * A null text is ignored; the cursor is moved to the end so typing continues after the
     * inserted text.
     */
    public void setText(String text) {
        if (etInput != null && text != null) {
            etInput.setText(text);
            etInput.setSelection(etInput.getText().length());
        }
    }

    public EditText getInput() {
        return etInput;
    }

    /**
     * Because sendMessage delivers asynchronously, this stays false until the first tick is
     * handled, and it turns false again once the countdown resets time.
     */
    public boolean isOnTime() {
        return time != MAX_TIME;
    }

    /**
     * init always creates etInput, so the empty-string branch does not occur after construction.
     */
    public String getText() {
        if (etInput != null) {
            return etInput.getText().toString();
        } else {
            return "";
        }
    }

    /**
     * The code typed in a code input.
     */
    public String code() {
        return getText();
    }

    /**
     * Replaces every existing filter, including the length limits set by the phone (11), code (6)
     * and password (50) variants.
     */
    public void setMaxLength(int max) {
        if (etInput != null) {
            InputFilter[] filters = {new InputFilter.LengthFilter(max)};
            etInput.setFilters(filters);
        }
    }

    public void setCodeClickListener(OnClickListener listener) {
        if (tvCode != null) {
            tvCode.setOnClickListener(listener);
        }
    }

    /**
     * A timeColor of 0 means the "codeTimeColor" resource is used if present; otherwise the
     * handler falls back to gray. A clickColor of 0 makes the handler use its default blue when
     * the countdown ends. tvCode is disabled so it cannot be pressed during the countdown.
     */
    public void startTiming(int timeColor, int clickColor) {

        if (mTimeHandler != null) {
            Message msg = Message.obtain();
            // what 0 is the value onDetachedFromWindow removes, so pending ticks are cancelled on
            // detach.
            msg.what = 0;
            msg.arg1 = timeColor;
            if (timeColor == 0) {
                Map<String, String> gameres = MDKConfig.getInstance().getCurrentGameResource("all");
                if (gameres.containsKey("codeTimeColor")) {
                    msg.arg1 = (int) StringUtils.str2Hex(gameres.get("codeTimeColor"));
                }
            }
            msg.arg2 = clickColor;
            mTimeHandler.sendMessage(msg);
        }
        if (tvCode != null) {
            tvCode.setClickable(false);
        }
    }

    /**
     * Overrides the input type set by assembly, such as the numeric type of the phone and code
     * fields.
     */
    public void setInputType(int type) {
        if (etInput != null) {
            etInput.setInputType(type);
        }
    }

    /**
     * The listener is stored only when etInput exists.
     */
    public void setFinishInputListener(TextView.OnEditorActionListener listener) {
        if (etInput != null) {
            onEditorActionListener = listener;
            etInput.setOnEditorActionListener(this);
        }
    }

    /**
     * Adds the listener alongside textWatcher instead of replacing it, so the clear icon keeps
     * working.
     */
    public void setInputListener(TextWatcher listener) {
        if (etInput != null) {
            etInput.addTextChangedListener(listener);
        }
    }

    public void setTimeFinishListener(OnTimeFinishListener listener) {
        mTimeFinishListener = listener;
    }

    /**
     * The hint color is also applied to tvCode's text, but the next countdown tick or reset
     * overwrites that color.
     */
    public void setHintColor(int hintColor) {
        if (etInput != null) {
            etInput.setHintTextColor(hintColor);
        }
        if (tvCode != null) {
            tvCode.setTextColor(hintColor);
        }
    }

    /**
     * Also colors the phone prefix when it exists.
     */
    public void setTextColor(int color) {
        if (etInput != null) {
            etInput.setTextColor(color);
        }
        if (zone != null) {
            zone.setTextColor(color);
        }
    }

    /**
     * The size is in raw pixels, not design units.
     */
    public void setTextSize(int size) {
        if (etInput != null) {
            etInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    /**
     * The update is posted to ivClear's message queue, so it runs on the UI thread after the
     * current work. The icon is loaded at 24 design pixels; if loading fails, a warning is logged
     * and the existing icon stays.
     */
    public void setClearImage(final String iconPath) {
        if (ivClear != null) {
            ivClear.post(new Runnable() {
                @Override
                public void run() {
                    Drawable drawable = DrawableUtils.getDrawable(getContext(), iconPath,
                            getPx(24), getPx(24));
                    if (drawable == null) {
                        LogUtils.w("clear is null!");
                        return;
                    }
                    ivClear.setImageDrawable(drawable);
                }
            });
        }
    }

    public TextView getTvCode() {
        return tvCode;
    }

    /**
     * Delegates to the reflection-based cursor tint below.
     */
    public void setCursorColor(int color) {
        if (etInput != null) {
            setCursorDrawableColor(etInput, color);
        }
    }

    public void setIntervalViewColor(int color) {
        if (intervalView != null) {
            intervalView.setBackgroundColor(color);
        }
    }

    /**
     * Order matters: etInput and ivClear must exist before the assemble methods add them. A
     * rounded-corner background is used when the nine-patch drawable is missing. The row is as
     * wide as its parent and 78 design pixels high.
     */
    private void init(int type, String hint, String notice, int imeOption) {
        Drawable drawable = DrawableUtils
                .getNineDrawable(getContext(), Icon.getIconPath(Icon.INPUT_BG));
        if (drawable != null) {
            setBackgroundDrawable(drawable);
        } else {
            RoundCorner bg = new RoundCorner(getPx(4), getPx(1), 0xffe6e6e6);
            setBackgroundDrawable(bg);
        }

        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, getPx(78)));
        etInput = createEt(hint);
        ivClear = createClear();
        etInput.addTextChangedListener(textWatcher);
        etInput.setOnFocusChangeListener(focusChangeListener);
        // Sets a default cursor tint first; the "cursorColor" resource at the end of init is
        // applied afterwards, so it wins.
        setCursorDrawableColor(etInput, 0xff00c3ff);
        switch (type) {
            case TYPE_NONE:
                assembleNone();
                break;
            case TYPE_PHONE:
                assemblePhone();
                break;
            case TYPE_CODE:
                assembleCode();
                break;
            case TYPE_NOTICE:
                assembleNotice(notice);
                break;
            case TYPE_PASSWORD:
                assemblePassword();
                break;
            default:
        }
        // -1 is the marker meaning no explicit IME option.
        if (imeOption != -1) {
            etInput.setImeOptions(imeOption);
        }
        // Starts hidden because the field is empty and textWatcher reacts only to later changes.
        ivClear.setVisibility(GONE);
        ivClear.setClickable(false);
        /**
         *  游戏资源设置项
         */
        Map<String, String> gameres = MDKConfig.getInstance().getCurrentGameResource("all");

        // The empty check keeps a blank resource value from being parsed.
        if (!TextUtils.isEmpty(gameres.get("cursorColor"))) {
            setCursorColor((int) StringUtils.str2Hex(gameres.get("cursorColor")));
        }
    }

    /**
     * The field is 462 design pixels wide, followed by the clear icon.
     */
    private void assembleNone() {
        LinearLayout.LayoutParams etParams = new LinearLayout.LayoutParams(getPx(462), LayoutParams.MATCH_PARENT);
        etInput.setLayoutParams(etParams);
        etInput.setPadding(ScreenUtils.getDesignPx(getContext(), 20.0F), 0, 0, 0);
        addView(etInput);
        addView(ivClear);
    }

    /**
     * Lays out the "+86" prefix, a divider, a numeric field 385 pixels wide, and the clear icon.
     */
    private void assemblePhone() {
        zone = new TextView(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        zone.setText("+86");
        zone.setGravity(Gravity.CENTER);
        zone.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils
                .getDesignPx(getContext(), Text.INSTANCE.getSIZE_26()));

        Map<String, String> gameres = MDKConfig.getInstance().getCurrentGameResource("all");
        // The "input_phone_area" resource overrides the default dark gray of the prefix.
        if (gameres.containsKey("input_phone_area")) {
            zone.setTextColor((int) StringUtils.str2Hex(gameres.get("input_phone_area")));
        } else {
            zone.setTextColor(0xff333333);
        }

        zone.setPadding(ScreenUtils.getDesignPx(getContext(), 20.0F), 0, ScreenUtils
                .getDesignPx(getContext(), 20.0F), 0);
        zone.setLayoutParams(params);
        addView(zone);
        addView(getIntervalView());

        params = new LinearLayout.LayoutParams(getPx(385), LayoutParams.MATCH_PARENT);
        etInput.setLayoutParams(params);
        etInput.setPadding(getPx(20), 0, 0, 0);
        etInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Limits the field to 11 characters.
        InputFilter[] filters = {new InputFilter.LengthFilter(11)};
        etInput.setFilters(filters);

        addView(etInput);
        addView(ivClear);
    }

    /**
     * The handler is created before tvCode exists, but it only touches tvCode when messages
     * arrive, and those come after assembly has finished.
     */
    private void assembleCode() {
        mTimeHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Post-decrement: when time is 1 it shows "1s" and becomes 0, so another tick is
                // scheduled. At 0 it shows "0s" and becomes -1, and the else branch replaces that
                // text at once. The visible values are therefore 60 down to 1.
                tvCode.setText((time--) + "s");
                if (time >= 0) {
                    if (msg.arg1 != 0) {
                        tvCode.setTextColor(msg.arg1);
                    } else {
                        tvCode.setTextColor(0xff999999);
                    }
                    // A fresh message is obtained because the Looper recycles the one being
                    // handled after dispatch; both colors are carried forward so every tick uses
                    // the same ones.
                    Message msg2 = Message.obtain();
                    msg2.what = 0;
                    msg2.arg1 = msg.arg1;
                    msg2.arg2 = msg.arg2;
                    mTimeHandler.sendMessageDelayed(msg2, 1000);
                } else {
                    // Resetting to MAX_TIME makes isOnTime false and allows a new countdown.
                    time = MAX_TIME;
                    tvCode.setText(MDKTools.getString("input_re_get_code"));
                    if (msg.arg2 != 0) {
                        tvCode.setTextColor(msg.arg2);
                    } else {
                        tvCode.setTextColor(0xff00c3ff);
                    }
                    tvCode.setClickable(true);
                    if (mTimeFinishListener != null) {
                        mTimeFinishListener.onFinish();
                    }
                }
                // Returning false lets the Handler's own handleMessage run as well, and for a
                // plain Handler that does nothing.
                return false;
            }
        });
        // With a width of 0 and a weight of 1, the field takes whatever width is left after the
        // clear icon, the divider and the code button.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        params.weight = 1;
        etInput.setLayoutParams(params);
        etInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Limits the code to 6 characters.
        InputFilter[] filters = {new InputFilter.LengthFilter(6)};
        etInput.setFilters(filters);
        etInput.setPadding(getPx(20), 0, 0, 0);

        addView(etInput);
        addView(ivClear);
        addView(getIntervalView());

        tvCode = new TextView(getContext());
        params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        params.leftMargin = getPx(40);
        params.rightMargin = getPx(40);
        // Design pixels are converted to sp, so the size is set in sp units.
        tvCode.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                ScreenUtils.px2sp(getContext(), getPx(Text.INSTANCE.getSIZE_26())));

        Map<String, String> gameres = MDKConfig.getInstance().getCurrentGameResource("all");
        if (gameres.containsKey("codeNormalColor")) {
            tvCode.setTextColor((int) StringUtils.str2Hex(gameres.get("codeNormalColor")));
        } else {
            tvCode.setTextColor(0xff999999);
        }
        tvCode.setGravity(Gravity.CENTER);
        tvCode.setText(MDKTools.getString("input_get_code"));
        tvCode.setLayoutParams(params);

        addView(tvCode);
    }

    /**
     * Shows a label 115 design pixels wide with the notice text, followed by a field 327 pixels
     * wide.
     */
    private void assembleNotice(String notice) {
        TextView notices = new TextView(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getPx(115), LayoutParams.MATCH_PARENT);
        notices.setGravity(Gravity.CENTER);
        notices.setText(notice);
        notices.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.INSTANCE.getSIZE_26()));
        notices.setTextColor(0xff666666);

        Map<String, String> gameres = MDKConfig.getInstance()
                .getCurrentGameResource("all");

        if (gameres.containsKey("realNameTipsColor")) {
            notices.setTextColor((int) StringUtils.str2Hex(gameres.get("realNameTipsColor")));
        }
        notices.setLayoutParams(params);
        addView(notices);

        params = new LinearLayout.LayoutParams(getPx(327), LayoutParams.MATCH_PARENT);
        etInput.setLayoutParams(params);
        // This params object is the one already given to etInput, so the margin set afterwards
        // still applies at layout.
        params.leftMargin = getPx(4);
        addView(etInput);
        addView(ivClear);
    }

    /**
     * The field is 424 pixels wide and limited to 50 characters, followed by a clear icon narrowed
     * to 57 pixels and an eye toggle.
     */
    private void assemblePassword() {

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getPx(424),
                LayoutParams.MATCH_PARENT);
        etInput.setLayoutParams(params);
        etInput.setPadding(ScreenUtils.getDesignPx(getContext(), 20.0F), 0, 0, 0);
        InputFilter[] filters = {new InputFilter.LengthFilter(50)};
        etInput.setFilters(filters);
        addView(etInput);
        // createClear always sets layout params, so getLayoutParams is not null here.
        ivClear.getLayoutParams().width = getPx(57);
        addView(ivClear);
        final ImageView iv = new ImageView(getContext());
        params = new LinearLayout.LayoutParams(getPx(57), LayoutParams.MATCH_PARENT);
        // A drawable built from the closed-eye and open-eye icons that switches with the view's
        // selected state.
        Drawable eyeDrawable = DrawableUtils.newSelectedDrawable(
                DrawableUtils.getDrawable(getContext(), Icon.getIconPath(Icon.EYES_CLOSE), getPx(26), getPx(13)),
                DrawableUtils.getDrawable(getContext(), Icon.getIconPath(Icon.EYES_OPEN), getPx(26), getPx(21)));
        iv.setImageDrawable(eyeDrawable);
        iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        iv.setLayoutParams(params);
        iv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selecting switches the field to a visible password; deselecting masks it again.
                iv.setSelected(!iv.isSelected());
                if (iv.isSelected()) {
                    etInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    etInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                // setInputType can reset the typeface for password types, so the configured font
                // is applied again; a failure is only logged.
                try {
                    Tools.applyFont(etInput, MDKConfig.getInstance().getFontsPath(),
                            ComboFontManager.createTypeface(getContext()));
                } catch (Exception e) {
                    LogUtils.d(e.getMessage());
                }
                // Keeps the cursor at the end of the text after the input type changes.
                etInput.setSelection(etInput.getText().length());
            }
        });
        // Starts selected, so the first click deselects it and masks the field.
        iv.setSelected(true);
        addView(iv);
    }

    /**
     * Creates a new divider on each call and stores it in intervalView. Its width comes from
     * "inputLineWidth", falling back to 1 when parsing fails, and it is 32 design pixels high and
     * vertically centered.
     */
    private View getIntervalView() {
        intervalView = new View(getContext());
        Map<String, String> gameres = MDKConfig.getInstance().getCurrentGameResource("all");

        int lineWidth = 1;
        if (gameres.containsKey("inputLineWidth")) {
            lineWidth = MDKTools.string2IntSafely(gameres.get("inputLineWidth"), 1);

        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenUtils.getDesignPx(getContext(), lineWidth),
                ScreenUtils.getDesignPx(getContext(), 32.0F));
        // Light gray unless the "lineColor" resource is set.
        intervalView.setBackgroundColor(0xffEDEDED);

        if (gameres.containsKey("lineColor")) {
            intervalView.setBackgroundColor((int) StringUtils.str2Hex(gameres.get("lineColor")));
        }

        params.gravity = Gravity.CENTER_VERTICAL;
        intervalView.setLayoutParams(params);
        return intervalView;
    }

    /**
     * A single-line field with no background and a default dark text color. The "all" map is
     * null-checked here, and the hint color comes from "inputHint" or falls back to light gray.
     */
    private EditText createEt(String hint) {
        EditText et = new EditText(getContext());
        et.setHint(hint);
        et.setSingleLine();
        et.setBackgroundDrawable(null);
        et.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.INSTANCE.getSIZE_26()));
        et.setTextColor(0xff333333);
        Map<String, String> gameres = MDKConfig.getInstance().getGameResource().get("all");
        if (gameres != null && gameres.containsKey("inputHint")) {
            et.setHintTextColor((int) StringUtils.str2Hex(gameres.get("inputHint")));
        } else {
            et.setHintTextColor(0xffCCCCCC);
        }
        return et;
    }

    /**
     * The icon is 77 design pixels wide with a 24-pixel image; a click empties the field, and
     * textWatcher then hides the icon.
     */
    private ImageView createClear() {
        ImageView iv = new ImageView(getContext());
        int px = getPx(24);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getPx(77), LayoutParams.MATCH_PARENT);
        iv.setImageDrawable(DrawableUtils.getDrawable(getContext(),
                Icon.getIconPath(Icon.CLEAR), px, px));
        iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        iv.setLayoutParams(params);
        iv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (etInput != null) {
                    etInput.setText("");
                }

            }
        });
        return iv;
    }

    /**
     * 更新输入框hint
     */
    public void setInputHint(String hint) {
        etInput.setHint(hint);
    }

    /**
     * Reads TextView's private cursor resource id, loads that drawable, tints it with SRC_IN, and
     * stores it as both entries of the editor's private cursor array. If a field or resource is
     * not found, the exception is swallowed and the cursor keeps its look.
     */
    private void setCursorDrawableColor(EditText editText, int color) {
        try {
            Field fCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            fCursorDrawableRes.setAccessible(true);
            int cursorDrawableRes = fCursorDrawableRes.getInt(editText);
            Field fEditor = TextView.class.getDeclaredField("mEditor");
            fEditor.setAccessible(true);
            Object editor = fEditor.get(editText);
            Class<?> clazz = editor.getClass();
            Field fCursorDrawable = clazz.getDeclaredField("mCursorDrawable");
            fCursorDrawable.setAccessible(true);
            Drawable[] drawables = new Drawable[2];
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                drawables[0] = editText.getContext().getResources().getDrawable(cursorDrawableRes, null);
            } else {
                drawables[0] = editText.getContext().getResources().getDrawable(cursorDrawableRes);
            }
            drawables[1] = drawables[0];
            drawables[0].setColorFilter(color, PorterDuff.Mode.SRC_IN);
            drawables[1].setColorFilter(color, PorterDuff.Mode.SRC_IN);
            fCursorDrawable.set(editor, drawables);
        } catch (Resources.NotFoundException ignored) {
        } catch (IllegalAccessException e) {
        } catch (NoSuchFieldException ignored) {
        }
    }


    /**
     * Converts design units to pixels for the current screen through ScreenUtils.
     */
    private int getPx(int dps) {
        return ScreenUtils.getDesignPx(getContext(), dps);
    }

    /**
     * For example, if the last forwarded action was at 1000 ms, an action at 1300 ms returns false
     * without reaching the caller, while one at 1500 ms is forwarded and becomes the new
     * timestamp.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (System.currentTimeMillis() - lastActionTime >= ACTION_TIME) {
            lastActionTime = System.currentTimeMillis();
            return onEditorActionListener.onEditorAction(v, actionId, event);
        } else {
            return false;
        }
    }

    /**
     * Removes pending ticks so none run after detach, and drops the handler; time is not reset
     * here.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mTimeHandler != null) {
            mTimeHandler.removeMessages(0);
            mTimeHandler = null;
        }
    }
}
