/*
 * Assorted helpers for the SDK's screens and requests: a phone-number check, one font applied
 * across a view tree, keyboard hiding, and the HMAC-SHA256 request signature. applyFont settles on
 * one Typeface first, through createTypeface when none is passed, and then setTypeface walks the
 * tree recursively. sign builds a sorted parameter string and hashes it, and signNew hands its
 * arguments to sign unchanged.
 */
package com.landaRen.support.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Tools {
    /**
     * A mainland mobile number: 11 digits starting with 1.
     */
    public static boolean isPhone(String phone) {
        // matches needs the whole string to fit, so "12345678901" passes, while a number with a
        // country prefix, spaces or a 12th digit fails.
        return phone != null && phone.matches("1\\d{10}");
    }

    /**
     * Sets the typeface on every TextView under root. With no typeface given it is made from
     * fontPath (a file when absolute, else an asset); when neither gives one nothing changes.
     */
    public static void applyFont(View root, String fontPath, Typeface typeface) {
        if (root == null) {
            return;
        }
        Typeface tf = typeface != null ? typeface : createTypeface(root.getContext(), fontPath);
        if (tf != null) {
            setTypeface(root, tf);
        }
    }

    private static Typeface createTypeface(Context context, String fontPath) {
        if (TextUtils.isEmpty(fontPath)) {
            return null;
        }
        try {
            if (fontPath.startsWith("/")) {
                // A missing absolute file gives null without calling createFromFile. A relative
                // path is read from assets, where a font that cannot be loaded can throw a
                // RuntimeException, which the catch logs and turns into null.
                return new File(fontPath).exists() ? Typeface.createFromFile(fontPath) : null;
            }
            return Typeface.createFromAsset(context.getAssets(), fontPath);
        } catch (RuntimeException e) {
            LogUtils.d("font not found: " + fontPath);
            return null;
        }
    }

    private static void setTypeface(View view, Typeface tf) {
        // A TextView subclass such as a Button is caught by this branch. Children of a ViewGroup
        // are visited depth-first, and any other view is left alone.
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            Typeface old = textView.getTypeface();
            // Keeps each view's own bold or italic style; a view with no typeface yet falls back
            // to NORMAL.
            textView.setTypeface(tf, old != null ? old.getStyle() : Typeface.NORMAL);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setTypeface(group.getChildAt(i), tf);
            }
        }
    }

    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        // Falls back to the decor view when nothing has focus, since hideSoftInputFromWindow only
        // needs a token of the window that holds the keyboard.
        View view = activity.getCurrentFocus() != null ? activity.getCurrentFocus() : activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * The request signature: the parameters sorted by name, written "name=value" and joined with
     * "&" (null values left out), hashed with HMAC-SHA256 under the app key, in lower-case hex.
     */
    public static String sign(Map<String, ?> params, String key) {
        StringBuilder text = new StringBuilder();
        // The TreeMap copy sorts keys in natural String order, so {b=2, a=1, c=null} becomes
        // "a=1&b=2". A null key makes the copy throw.
        for (Map.Entry<String, ?> entry : new TreeMap<>(params).entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            // The separator goes only before the second and later pairs, so the string never
            // starts with '&'.
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(entry.getKey()).append('=').append(entry.getValue());
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(String.valueOf(key).getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.toString().getBytes(StandardCharsets.UTF_8))) {
                // %02x writes each signed byte as two lower-case hex digits (-1 becomes "ff"), so
                // the 32-byte digest gives 64 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            // A failure here surfaces as a thrown unchecked exception, never as an empty or
            // partial signature.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The combo server's name for the same signature.
     */
    public static String signNew(Map<String, ?> params, String key) {
        return sign(params, key);
    }
}
