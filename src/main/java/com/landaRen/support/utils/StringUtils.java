package com.landaRen.support.utils;

import android.text.TextPaint;
import android.text.TextUtils;
import android.widget.TextView;

public class StringUtils {
    /**
     * A colour written in hex, with or without "0x" or "#" ("0xff3a6bd8", "#ff3a6bd8",
     * "ff3a6bd8"), as a number; callers cast it to an int colour. Anything else gives 0.
     */
    public static long str2Hex(String color) {
        if (TextUtils.isEmpty(color)) {
            return 0;
        }
        String hex = color.trim();
        if (hex.startsWith("#")) {
            hex = hex.substring(1);
        } else if (hex.startsWith("0x") || hex.startsWith("0X")) {
            hex = hex.substring(2);
        }
        try {
            return Long.parseLong(hex, 16);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * True when any of the values is null or empty.
     */
    public static boolean isEmpty(String... values) {
        for (String value : values) {
            if (TextUtils.isEmpty(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The view's text with a line break wherever the next character would pass the view's width,
     * so text without spaces (such as Chinese) wraps evenly.
     */
    public static String autoSplitText(TextView view) {
        String text = view.getText().toString();
        TextPaint paint = view.getPaint();
        float width = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
        if (width <= 0 || paint.measureText(text) <= width) {
            return text;
        }
        StringBuilder out = new StringBuilder();
        for (String line : text.replaceAll("\r", "").split("\n")) {
            if (paint.measureText(line) <= width) {
                out.append(line);
            } else {
                float lineWidth = 0;
                for (int i = 0; i < line.length(); i++) {
                    char c = line.charAt(i);
                    lineWidth += paint.measureText(String.valueOf(c));
                    if (lineWidth > width) {
                        out.append("\n");
                        lineWidth = paint.measureText(String.valueOf(c));
                    }
                    out.append(c);
                }
            }
            out.append("\n");
        }
        out.setLength(out.length() - 1);
        return out.toString();
    }
}
