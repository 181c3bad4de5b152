/*
 * Builds phone, code and password InputLayout rows in the host activity and exercises each one:
 * the phone row's prefix and 11-digit limit, the code row's 60-second countdown and re-enabling,
 * the password eye toggling the input type, and the clear icon. The countdown runs on the main
 * looper, so the test advances Robolectric's clock to step through it. A second test checks that
 * setText is cut to the same limit.
 */
package com.landaRen.sdk.platform.common.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landaRen.sdk.platform.common.utils.MDKTools;
import com.landaRen.sdk.platform.config.GameConfig;
import com.landaRen.sdk.platform.config.MDKConfig;
import com.landaren.example.ExampleHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class InputLayoutTest {
    private ExampleHost host;

    @Before
    public void start() throws Exception {
        // Each test gets a started host and a blank game config before any view is made.
        host = ExampleHost.prepare().start(1, "game_cn", "zh-cn");
        MDKConfig.getInstance().setActivity(host.activity);
        MDKConfig.getInstance().setGameConfig(new GameConfig());
    }

    @After
    public void stop() {
        host.server.stop();
    }

    @Test
    public void phoneCodePasswordAndClear() {
        LinearLayout rows = new LinearLayout(host.activity);
        rows.setOrientation(LinearLayout.VERTICAL);
        InputLayout phone = new InputLayout(host.activity, InputLayout.TYPE_PHONE, "phone");
        InputLayout code = new InputLayout(host.activity, InputLayout.TYPE_CODE, "code");
        InputLayout password = new InputLayout(host.activity, InputLayout.TYPE_PASSWORD, "password");
        rows.addView(phone);
        rows.addView(code);
        rows.addView(password);
        // The rows are attached to the activity so that focus and visibility behave as in a shown
        // window.
        host.activity.setContentView(rows);

        // The phone row: +86, then at most 11 digits.
        assertEquals("+86", ((TextView) phone.getChildAt(0)).getText().toString());
        // Fifteen digits are appended and only the first 11, 13800138000, remain.
        phone.getInput().getText().append("138001380001234");
        assertEquals("13800138000", phone.getText());

        // The code row counts down 60 s after "get code", then offers to get it again.
        assertEquals(MDKTools.getString("input_get_code"), code.getTvCode().getText().toString());
        // The click starts the countdown, which the main looper then drives.
        code.setCodeClickListener(v -> code.startTiming(0, 0));
        code.getTvCode().performClick();
        // Idling runs the first tick: the label reads 60s and the button stops taking clicks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("60s", code.getTvCode().getText().toString());
        assertTrue(code.isOnTime());
        assertFalse(code.getTvCode().isClickable());
        // After 58 more seconds the label reads between 1s and 3s, which allows for where the
        // ticks land.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(58));
        assertTrue(code.isOnTime());
        assertTrue(code.getTvCode().getText().toString().matches("[1-3]s"));
        // Three more seconds pass the 60 s mark, so the countdown ends and the label offers to get
        // the code again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(MDKTools.getString("input_re_get_code"), code.getTvCode().getText().toString());
        assertTrue(code.getTvCode().isClickable());
        assertFalse(code.isOnTime());

        // The password row's eye hides the text, and shows it again.
        View eye = password.getChildAt(password.getChildCount() - 1);
        // The first click hides the text and the second shows it again.
        eye.performClick();
        // Masking with TYPE_MASK_VARIATION keeps only the variation bits of the input type.
        assertEquals(InputType.TYPE_TEXT_VARIATION_PASSWORD,
                password.getInput().getInputType() & InputType.TYPE_MASK_VARIATION);
        eye.performClick();
        assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
                password.getInput().getInputType() & InputType.TYPE_MASK_VARIATION);

        // The clear icon shows on a focused row with text, and empties it.
        phone.getInput().requestFocus();
        assertEquals(View.VISIBLE, phone.ivClear.getVisibility());
        phone.ivClear.performClick();
        // Clearing empties the text and hides the icon again.
        assertEquals("", phone.getText());
        assertEquals(View.GONE, phone.ivClear.getVisibility());
    }

    @Test
    public void setTextLongerThanTheFilterKeepsWhatFits() {
        InputLayout phone = new InputLayout(host.activity, InputLayout.TYPE_PHONE, "phone");
        // setText goes through the same 11-digit limit as typing does.
        phone.setText("138001380001234");
        assertEquals("13800138000", phone.getText());
    }
}
