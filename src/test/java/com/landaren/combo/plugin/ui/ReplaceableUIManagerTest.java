/*
 * Tests ReplaceableUIManager together with UIStack. SDK screens are registered as default
 * implementations by id, then shown, updated and closed by id, and the close listener counts each
 * time the last traced interface leaves the stack. A plugin implementation registered by the game
 * wins over the default and is driven through GameBridge notifications. Toasts and the loading
 * toast are checked on the host Activity. The manager is process-wide, so tests that add plugin or
 * Common.Toast entries remove them again through reflection in finally.
 */
package com.landaren.combo.plugin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.landaren.example.ExampleHost;
import com.landaren.example.GameActivity;
import com.landaren.example.GameBridge;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
public class ReplaceableUIManagerTest {
    private ExampleHost host;
    /**
     * Counts calls of the close listener registered in start; an array lets the lambda change it.
     */
    private final int[] closes = {0};

    @Before
    public void start() throws Exception {
        host = ExampleHost.prepare().start(1, "game_cn", "zh-cn");
        UIStack.INSTANCE.registerCloseListener(() -> {
            closes[0]++;
            // The listener is a Kotlin function, so it returns Unit.INSTANCE.
            return Unit.INSTANCE;
        });
    }

    @After
    public void stop() {
        host.server.stop();
    }

    /** A screen shown in an Activity, as the platform's screens are. */
    private BaseActivityComboUIEvent<BaseInterfacePresenter> screen(String id, BaseInterfacePresenter presenter) {
        // show only starts GameActivity from the host Activity; created() builds it, and
        // closeActivity finishes whatever Activity it is given.
        return new BaseActivityComboUIEvent<BaseInterfacePresenter>(id) {
            @Override
            public void show() {
                startActivity(host.activity, new Intent(host.activity, GameActivity.class));
            }

            @Override
            public void closeActivity(Activity activity) {
                activity.finish();
            }

            @Override
            public BaseInterfacePresenter getLifecyclePresenter() {
                return presenter;
            }
        };
    }

    /** The Activity the last show started, created and handed to the event as its host does. */
    private Activity created(BaseActivityComboUIEvent<?> event) {
        // Robolectric records the started Intent without launching it, so the Activity is built
        // and set up from it, then attached to the event.
        Intent started = shadowOf(host.activity).getNextStartedActivity();
        assertNotNull(started);
        Activity activity = Robolectric.buildActivity(GameActivity.class, started).setup().get();
        event.attachActivity(activity);
        return activity;
    }

    @Test
    public void registeredInterfaceIsShownUpdatedAndClosedById() {
        BaseActivityComboUIEvent<BaseInterfacePresenter> event = screen("Test.Screen", new BaseInterfacePresenter("Test.Screen"));
        IElementsManager elements = ReplaceableUIManager.INSTANCE.registerDefaultInterfaceImpl(event);
        // The element is registered on the manager that registration returned, and is found later
        // through the event looked up by id.
        elements.registerElement(ComboElementFactory.INSTANCE.baseElement("Test.Screen.Button", (params, cb) -> null, "get code", true, null));

        ReplaceableUIManager.INSTANCE.showUserInterface("Test.Screen");
        Activity activity = created(event);
        List<String> shown = new ArrayList<>();
        // The update listener records the text of the first element in each update.
        event.registerUpdateListener(list -> {
            shown.add(list.get(0).getText());
            return Unit.INSTANCE;
        });

        AbstractComboUIEvent<? extends IUILifecycle> byId = ReplaceableUIManager.INSTANCE.getInterfaceEvent("Test.Screen");
        ComboElement button = byId.elementsManager().getElement("Test.Screen.Button");
        button.setText("get again");
        // updateUI hands the changed button to the listener, so it records "get again"; nothing
        // has closed yet.
        byId.updateUI(Collections.singletonList(button));
        assertEquals(Collections.singletonList("get again"), shown);
        assertEquals(0, closes[0]);

        // Closing by id finishes the attached Activity and, because it was the only interface on
        // the stack, runs the close listener once.
        ReplaceableUIManager.INSTANCE.closeUserInterface("Test.Screen");
        assertTrue(activity.isFinishing());
        assertEquals(1, closes[0]);
    }

    @Test
    public void closeListenersWaitForTheLastInterfaceOnTheStack() {
        ReplaceableUIManager.INSTANCE.registerDefaultInterfaceImpl(screen("Test.First", new BaseInterfacePresenter("Test.First")));
        ReplaceableUIManager.INSTANCE.registerDefaultInterfaceImpl(screen("Test.Second", new BaseInterfacePresenter("Test.Second")));
        // Test.Tip uses the NONE lifecycle, and its show and close do nothing.
        ReplaceableUIManager.INSTANCE.registerDefaultInterfaceImpl(new AbstractComboUIEvent<IUILifecycle>("Test.Tip", new DefaultElementsManager("Test.Tip")) {
            @Override
            public IUILifecycle getLifecyclePresenter() {
                return IUILifecycle.NONE.INSTANCE;
            }

            @Override
            public void show() {
            }

            @Override
            public void close() {
            }
        });

        ReplaceableUIManager.INSTANCE.showUserInterface("Test.First");
        ReplaceableUIManager.INSTANCE.showUserInterface("Test.Tip");
        // The next screen opens before this one closes, as the login screens switch.
        ReplaceableUIManager.INSTANCE.showUserInterface("Test.Second");
        // Closing First while Second is shown, then closing the select UI, leaves Second on the
        // stack, so the listener does not run.
        ReplaceableUIManager.INSTANCE.closeUserInterface("Test.First");
        UIStack.INSTANCE.closeSelectUi();
        assertEquals(0, closes[0]);

        // The listener runs once Second closes, even though Tip was never closed, so an interface
        // with the NONE lifecycle does not hold the stack open.
        ReplaceableUIManager.INSTANCE.closeUserInterface("Test.Second");
        assertEquals(1, closes[0]);
        // The saved-account picker closing with nothing else shown is the last UI closing.
        UIStack.INSTANCE.closeSelectUi();
        assertEquals(2, closes[0]);
    }

    @Test
    public void closeAskedBeforeTheActivityIsUpFinishesItWhenItAttaches() {
        // With needTraceUIStack false, this screen stays off the stack, so closing it never runs
        // the close listener.
        BaseActivityComboUIEvent<BaseInterfacePresenter> loading = screen("Test.Loading", new BaseInterfacePresenter("Test.Loading") {
            @Override
            public boolean needTraceUIStack() {
                return false;
            }
        });
        ReplaceableUIManager.INSTANCE.registerDefaultInterfaceImpl(loading);

        ReplaceableUIManager.INSTANCE.showUserInterface("Test.Loading");
        // The close comes before the Activity exists; created() then attaches it, and it finishes
        // at once.
        ReplaceableUIManager.INSTANCE.closeUserInterface("Test.Loading");
        Activity activity = created(loading);

        assertTrue(activity.isFinishing());
        assertEquals(0, closes[0]);
    }

    @Test
    public void gamesPluginInterfaceTakesPrecedenceOverTheDefault() throws Exception {
        boolean[] defaultShown = {false};
        // The default's show only sets a flag, so a flag still false after the show proves the
        // plugin was used instead.
        BaseActivityComboUIEvent<BaseInterfacePresenter> sdkScreen = new BaseActivityComboUIEvent<BaseInterfacePresenter>("Test.Plugin") {
            @Override
            public void show() {
                defaultShown[0] = true;
            }

            @Override
            public void closeActivity(Activity activity) {
            }

            @Override
            public BaseInterfacePresenter getLifecyclePresenter() {
                return new BaseInterfacePresenter("Test.Plugin");
            }
        };
        try {
            ReplaceableUIManager.INSTANCE.registerPluginInterfaceImpl(new BridgeProxyUIEvent("Test.Plugin"));
            assertTrue(ReplaceableUIManager.INSTANCE.getHasRegisterPluginUi());

            // The SDK registers its default after the game: its elements go to the game's UI.
            IElementsManager elements = ReplaceableUIManager.INSTANCE.registerDefaultInterfaceImpl(sdkScreen);
            // The element goes to the plugin's UI and is sent with checked false.
            elements.registerElement(ComboElementFactory.INSTANCE.baseElement("Test.Plugin.CheckBox", (p, cb) -> null, "", true, null, 0L));
            assertTrue(ReplaceableUIManager.INSTANCE.getInterfaceEvent("Test.Plugin") instanceof BridgeProxyUIEvent);

            // Earlier messages are cleared so the show notify is the first.
            GameBridge.received.clear();
            ReplaceableUIManager.INSTANCE.showUserInterface("Test.Plugin");
            assertFalse(defaultShown[0]);
            // The notify's msg is itself a JSON string holding the elements list; its first entry
            // is the checkbox registered through the default.
            JSONObject shown = new JSONObject(GameBridge.received.get(0).substring("notify ".length()));
            assertEquals("show_user_interface", shown.getString("name"));
            JSONObject element = new JSONObject(shown.getString("msg")).getJSONArray("elements").getJSONObject(0);
            assertEquals("Test.Plugin.CheckBox", element.getString("id"));
            assertFalse(element.getBoolean("checked"));

            // Closing the game's UI counts on the stack as the SDK's screen would.
            ReplaceableUIManager.INSTANCE.closeUserInterface("Test.Plugin");
            assertTrue(GameBridge.received.get(1).contains("close_user_interface"));
            assertEquals(1, closes[0]);
        } finally {
            // The plugin is removed from the manager's static pluginImpls map even when an
            // assertion fails, so later tests see only defaults.
            Field plugins = ReplaceableUIManager.class.getDeclaredField("pluginImpls");
            plugins.setAccessible(true);
            ((Map<?, ?>) plugins.get(null)).clear();
        }
    }

    @Test
    public void toastsGoToTheCurrentActivityOrThroughCommonToast() throws Exception {
        // With no Common.Toast registered, showToast shows an Android toast.
        ReplaceableUIManager.INSTANCE.showToast("plain");
        assertEquals("plain", ShadowToast.getTextOfLatestToast());

        List<String> notices = new ArrayList<>();
        // Once Common.Toast is registered, the toast text goes into that interface's
        // Common.Toast.Notice element and its show runs.
        ReplaceableUIManager.INSTANCE.registerDefaultInterfaceImpl(new AbstractComboUIEvent<IUILifecycle>("Common.Toast", new DefaultElementsManager("Common.Toast")) {
            @Override
            public void show() {
                notices.add(findElementById("Common.Toast.Notice").getText());
            }

            @Override
            public IUILifecycle getLifecyclePresenter() {
                return IUILifecycle.NONE.INSTANCE;
            }

            @Override
            public void close() {
            }
        });
        try {
            ReplaceableUIManager.INSTANCE.showToast("re_login");
            assertEquals(Collections.singletonList("re_login"), notices);
        } finally {
            // Only the Common.Toast entry is removed from the static defaultImpls map, so other
            // registered defaults stay.
            Field defaults = ReplaceableUIManager.class.getDeclaredField("defaultImpls");
            defaults.setAccessible(true);
            ((Map<?, ?>) defaults.get(null)).remove("Common.Toast");
        }
    }

    @Test
    public void loadingToastClosesOnTheActivityItWasShownOn() throws Exception {
        // The loading toast is a view inside the host Activity's content, found by its text.
        ReplaceableUIManager.INSTANCE.showToastWithLoading("Requesting");
        assertTrue(shows(host.activity, "Requesting"));

        // A captcha page comes in front, and the answer arrives on another thread.
        Robolectric.buildActivity(GameActivity.class).setup();
        Thread answer = new Thread(ReplaceableUIManager.INSTANCE::closeToastWithLoading);
        answer.start();
        answer.join();
        // The main looper is idled, so work posted from the other thread runs before the check.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(shows(host.activity, "Requesting"));
    }

    private static boolean shows(Activity activity, String text) {
        return shows((View) activity.findViewById(android.R.id.content), text);
    }

    /**
     * Searches the view tree depth first. A TextView with exactly this text is decided by isShown;
     * other groups search their children in order, and the first child that shows the text returns
     * true.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.isShown();
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
