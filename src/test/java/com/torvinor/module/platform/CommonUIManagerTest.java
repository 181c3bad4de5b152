/*
 * Robolectric tests of the platform's dialogs and alert screen. Each test starts an example host,
 * hands its activity and a fresh GameConfig to MDKConfig, and stops the host's server afterwards.
 * The tests find buttons by their exact text and click them. The callbacks record what ran in
 * pressed, so one assertion checks both which callbacks fired and their order. The checkbox alert
 * opens as an AlertActivity, which the test builds from the intent the manager started.
 */
package com.torvinor.module.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landaRen.sdk.platform.common.view.EnsureTipsDialog;
import com.landaRen.sdk.platform.common.view.TwoBottomBtnDialog;
import com.landaRen.sdk.platform.config.GameConfig;
import com.landaRen.sdk.platform.config.MDKConfig;
import com.landaren.combo.interf.INormalCallback;
import com.landaren.combo.plugin.ui.ReplaceableUIManager;
import com.landaren.example.ExampleHost;
import com.torvinor.module.platform.view.AlertActivity;
import com.torvinor.module.platform.view.EnsureTwoBtnDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
public class CommonUIManagerTest {
    private ExampleHost host;
    private final List<String> pressed = new ArrayList<>();

    /**
     * Each test gets its own host, so no dialog or config carries over from another test.
     */
    @Before
    public void start() throws Exception {
        host = ExampleHost.prepare().start(1, "game_cn", "zh-cn");
        MDKConfig.getInstance().setActivity(host.activity);
        MDKConfig.getInstance().setGameConfig(new GameConfig());
    }

    @After
    public void stop() {
        host.server.stop();
    }

    @Test
    public void theConfirmRunsTheButtonPressedAndTheDialogsTellTheirListeners() {
        CommonUIManager.IConfirmAction action = new CommonUIManager.IConfirmAction() {
            @Override
            public void onLeftButtonClick(JSONObject param, INormalCallback callback) {
                pressed.add("left");
            }

            @Override
            public void onRightButtonClick(JSONObject param, INormalCallback callback) {
                pressed.add("right");
            }

            @Override
            public void onBackPressed() {
                pressed.add("back");
            }
        };
        // The left button shows "Stay" and the right shows "Leave"; clicking "Stay" must call
        // onLeftButtonClick and dismiss the dialog.
        CommonUIManager.INSTANCE.showDefaultConfirm("Leave the game?", "Stay", "Leave", action);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertNotNull(find(confirm.getWindow().getDecorView(), "Leave the game?"));
        find(confirm.getWindow().getDecorView(), "Stay").performClick();
        assertFalse(confirm.isShowing());
        // A second confirm is needed because the first was closed by its button.
        CommonUIManager.INSTANCE.showDefaultConfirm("Leave the game?", "Stay", "Leave", action);
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Leave").performClick();
        // The list is exactly "[left, right]", so clicking a button calls only its own callback
        // and never onBackPressed.
        assertEquals("[left, right]", pressed.toString());

        List<Integer> indexes = new ArrayList<>();
        // This dialog reports an index, not a callback name: "Cancel" gives 2 and "Go on" gives 1,
        // as the check below expects.
        TwoBottomBtnDialog two = new TwoBottomBtnDialog(host.activity, indexes::add, "Cancel the payment?", "Cancel", "Go on");
        two.show();
        find(two.getWindow().getDecorView(), "Cancel").performClick();
        two.show();
        find(two.getWindow().getDecorView(), "Go on").performClick();
        assertEquals("[2, 1]", indexes.toString());

        EnsureTwoBtnDialog ensureTwo = new EnsureTwoBtnDialog(host.activity, "Log in on the PC?", "No", "Yes");
        // The callback is a Kotlin function returning Unit, so the boolean from add is dropped and
        // Unit returned either way.
        ensureTwo.setRightCallback(() -> pressed.add("yes") == true ? Unit.INSTANCE : Unit.INSTANCE);
        ensureTwo.show();
        find(ensureTwo.getWindow().getDecorView(), "Yes").performClick();

        EnsureTipsDialog tips = new EnsureTipsDialog(host.activity, "Please log in again", "OK");
        tips.setEnsureListener(v -> pressed.add("ok"));
        tips.show();
        find(tips.getWindow().getDecorView(), "OK").performClick();
        // "No" is never clicked, so only "yes" and "ok" follow the confirm's entries.
        assertEquals("[left, right, yes, ok]", pressed.toString());
    }

    @Test
    public void theAlertKeepsItsCheckBoxAndBackRunsTheAction() {
        CommonUIManager.INSTANCE.showAlertWithCheckBoxUI("Over the limit", "Go on", "Not again today", true, false,
                new CommonUIManager.IAlertAction() {
                    @Override
                    public void onCloseButtonClick(JSONObject param, INormalCallback callback) {
                        pressed.add("close");
                    }

                    @Override
                    public void onConfirmButtonClick(JSONObject param, INormalCallback callback) {
                        // The checkbox is read through ReplaceableUIManager by its element id, so
                        // "confirm true" shows the tap on "Not again today" took effect before "Go
                        // on".
                        pressed.add("confirm " + ReplaceableUIManager.INSTANCE.getInterfaceEvent("Common.Alert")
                                .findElementById("Common.Alert.CheckBox").isChecked());
                    }

                    @Override
                    public void onBackPressed() {
                        pressed.add("back");
                        // Back closes the UI itself, which is why the activity is expected to be
                        // finishing at the end.
                        ReplaceableUIManager.INSTANCE.closeUserInterface("Common.Alert");
                    }
                });
        // The alert is not a dialog; the call starts an activity, and this is the intent it
        // started.
        Intent shown = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(AlertActivity.class.getName(), shown.getComponent().getClassName());
        // setup takes the activity through create, start and resume, so its views exist before
        // they are searched.
        ActivityController<AlertActivity> controller = Robolectric.buildActivity(AlertActivity.class, shown).setup();
        View root = controller.get().getWindow().getDecorView();
        find(root, "Not again today").performClick();
        find(root, "Go on").performClick();
        controller.get().onBackPressed();
        assertEquals("[confirm true, back]", pressed.toString());
        assertTrue(controller.get().isFinishing());
    }

    /**
     * Depth-first search of the view tree for a TextView whose text equals the given string
     * exactly. Children are searched in order and the first match wins. It returns null when
     * nothing matches, so a wrong label fails as a NullPointerException at the click.
     */
    static TextView find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
