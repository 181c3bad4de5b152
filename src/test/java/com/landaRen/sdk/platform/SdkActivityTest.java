/*
 * Drives SdkActivity, which shows the screen class named by its model extra. Going back from a
 * screen opens its back_model with the same extras and finishes, the register-tips screen's
 * buttons finish it and can open phone registration, and a screen shown through
 * ReplaceableUIManager ignores back, closes when its interface is closed and ends its presenter on
 * destroy. Each test starts an example host with its own server and a blank GameConfig, and stops
 * the server afterwards. find walks the view tree for a TextView with the given text.
 */
package com.landaRen.sdk.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landaRen.sdk.platform.common.utils.MDKTools;
import com.landaRen.sdk.platform.config.GameConfig;
import com.landaRen.sdk.platform.config.MDKConfig;
import com.landaRen.sdk.platform.module.register.PhoneRegisterActivity;
import com.landaRen.sdk.platform.module.BaseActivity;
import com.landaRen.sdk.platform.module.login.NewAutoLoginActivity;
import com.landaren.combo.plugin.ui.BaseActivityComboUIEvent;
import com.landaren.combo.plugin.ui.BaseInterfacePresenter;
import com.landaren.combo.plugin.ui.ReplaceableUIManager;
import com.landaren.example.ExampleHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SdkActivityTest {
    /**
     * Screen class name passed as a model or back_model extra.
     */
    static final String REGISTER_TIPS = "com.landaRen.sdk.platform.module.login.RegisterTipsActivity";

    private ExampleHost host;

    @Before
    public void start() throws Exception {
        host = ExampleHost.prepare().start(1, "game_cn", "zh-cn");
        // The host activity and a blank game config are set before each test, ahead of any screen
        // being built.
        MDKConfig.getInstance().setActivity(host.activity);
        MDKConfig.getInstance().setGameConfig(new GameConfig());
    }

    @After
    public void stop() {
        host.server.stop();
    }

    @Test
    public void aScreenOpensGoesBackToItsBackModelWithItsExtrasAndFinishes() {
        // model is the screen shown, back_model the one back goes to, and type an extra that must
        // be carried over.
        Intent intent = new Intent(host.activity, SdkActivity.class)
                .putExtra("model", BaseActivity.class.getName())
                .putExtra("back_model", REGISTER_TIPS)
                .putExtra("type", 2);
        SdkActivity first = Robolectric.buildActivity(SdkActivity.class, intent).setup().get();
        // Back with a back_model finishes this screen and starts an SdkActivity for the back
        // model.
        first.onBackPressed();
        assertTrue(first.isFinishing());
        Intent back = shadowOf(first).getNextStartedActivity();
        assertEquals(REGISTER_TIPS, back.getStringExtra("model"));
        // The type extra, 2, reaches the back screen unchanged.
        assertEquals(2, back.getIntExtra("type", 0));

        SdkActivity tips = Robolectric.buildActivity(SdkActivity.class, back).setup().get();
        // getBaseModel gives the screen instance built from the model extra.
        assertEquals(REGISTER_TIPS, tips.getBaseModel().getClass().getName());
        // Buttons and labels are found by their string resource text, so a changed resource
        // changes what find matches.
        assertNotNull(find(tips.getWindow().getDecorView(), MDKTools.getString("email_register_tips")));
        // Clicking re_register only finishes the screen.
        find(tips.getWindow().getDecorView(), MDKTools.getString("re_register")).performClick();
        assertTrue(tips.isFinishing());
    }

    @Test
    public void aScreenLeftWithoutExtrasReadsNone() {
        Intent intent = new Intent(host.activity, SdkActivity.class)
                .putExtra("model", BaseActivity.class.getName()).putExtra("back_model", REGISTER_TIPS);
        SdkActivity screen = Robolectric.buildActivity(SdkActivity.class, intent).setup().get();
        // Without a type extra, getIntentExtras gives null rather than a default.
        assertNull(screen.getBaseModel().getIntentExtras(Integer.class, "type"));
    }

    @Test
    public void goRegisterOpensThePhoneRegistration() {
        Intent intent = new Intent(host.activity, SdkActivity.class).putExtra("model", REGISTER_TIPS);
        SdkActivity tips = Robolectric.buildActivity(SdkActivity.class, intent).setup().get();
        find(tips.getWindow().getDecorView(), MDKTools.getString("go_register")).performClick();
        assertTrue(tips.isFinishing());
        Intent register = shadowOf(tips).getNextStartedActivity();
        // The registration intent carries root set to true.
        assertTrue(register.getBooleanExtra("root", false));
        SdkActivity registration = Robolectric.buildActivity(SdkActivity.class, register).setup().get();
        assertTrue(registration.getBaseModel() instanceof PhoneRegisterActivity);
    }

    @Test
    public void aUserInterfaceScreenKeepsBackForItselfClosesWithTheInterfaceAndEndsItsPresenter() {
        // An array so that the anonymous presenter can count its destroys.
        int[] ended = {0};
        // "Common.Loading" is the key that links the presenter, the registered event and the show
        // and close calls.
        BaseInterfacePresenter presenter = new BaseInterfacePresenter("Common.Loading") {
            @Override
            public void onDestroy() {
                super.onDestroy();
                ended[0]++;
            }
        };
        // Default implementation for the key: show starts SdkActivity with NewAutoLoginActivity,
        // and closeActivity finishes the activity it is given.
        ReplaceableUIManager.INSTANCE.registerDefaultInterfaceImpl(new BaseActivityComboUIEvent<BaseInterfacePresenter>("Common.Loading") {
            @Override
            public BaseInterfacePresenter getLifecyclePresenter() {
                return presenter;
            }

            @Override
            public void show() {
                startActivity(host.activity, new Intent(host.activity, SdkActivity.class)
                        .putExtra("model", NewAutoLoginActivity.class.getName()));
            }

            @Override
            public void closeActivity(Activity activity) {
                activity.finish();
            }
        });
        ReplaceableUIManager.INSTANCE.showUserInterface("Common.Loading");
        // The intent that show started is taken from the host activity and run through setup.
        ActivityController<SdkActivity> loading = Robolectric.buildActivity(SdkActivity.class,
                shadowOf(host.activity).getNextStartedActivity()).setup();
        // Back is ignored on a screen shown as a user interface.
        loading.get().onBackPressed();
        assertFalse(loading.get().isFinishing());
        // Closing the interface reaches closeActivity, which finishes the screen.
        ReplaceableUIManager.INSTANCE.closeUserInterface("Common.Loading");
        assertTrue(loading.get().isFinishing());
        // Destroying the activity must end the presenter exactly once.
        loading.pause().stop().destroy();
        assertEquals(1, ended[0]);
    }

    /**
     * Depth-first search that gives the first TextView whose text equals text, or null when there
     * is none.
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
