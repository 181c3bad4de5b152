// Stand-in for the captcha vendor's SDK (com.geetest.sensebot), which Maven Central does not serve.
// It runs one captcha flow on the given Activity as the vendor's does, without the vendor's
// servers: starting the custom flow counts as pressing the app's captcha button; getGeetest shows
// a dialog for the challenge the app's server gave; pressing its button solves it, and the result
// carries the challenge, a validate derived from it (hex MD5) and the seccode "<validate>|jordan".
// Backing out of the dialog closes it unsolved.
package com.geetest.sdk;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class GT3GeetestUtils {
    private Context context;
    private GT3ConfigBean config;
    private Dialog dialog;

    public GT3GeetestUtils(Context context) {
        this.context = context;
    }

    public void init(GT3ConfigBean config) {
        this.config = config;
    }

    public void startCustomFlow() {
        config.getListener().onButtonClick();
    }

    public void getGeetest() {
        final GT3Listener listener = config.getListener();
        JSONObject api1 = config.getApi1Json();
        final String challenge = api1 == null ? "" : api1.optString("challenge");
        if (challenge.isEmpty() || context == null) {
            listener.onFailed(new GT3ErrorBean("201", "no challenge or no activity"));
            return;
        }
        dialog = new Dialog(context);
        dialog.setCanceledOnTouchOutside(config.isCanceledOnTouchOutside());
        dialog.setOnCancelListener(d -> listener.onClosed(1));
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(context);
        text.setText("Captcha " + challenge);
        content.addView(text);
        Button solve = new Button(context);
        solve.setText("Verify");
        solve.setOnClickListener(v -> {
            String validate = md5(challenge);
            try {
                listener.onDialogResult(new JSONObject()
                        .put("geetest_challenge", challenge)
                        .put("geetest_validate", validate)
                        .put("geetest_seccode", validate + "|jordan")
                        .toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
        content.addView(solve);
        dialog.setContentView(content);
        listener.actionBeforeDialogShow(dialog);
        dialog.show();
        listener.actionAfterDialogShow(dialog);
    }

    public void dismissGeetestDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void destory() {
        dialog = null;
        context = null;
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
