/*
 * Drives the real-person face check that a phone login leads to, for an account that already has a
 * real name, an ID number and a pending "BIND_PERSON" operation. It uses the shared login, fill
 * and await steps from RealNameLoginTest. A face check presses the start button, waits for the
 * count-th FACE_CAPTURE request, expects the wait screen, waits for the count-th
 * REALPERSON_CONFIRM and hands the wait screen's result back to the face page. Each finished
 * screen's result is passed to its parent by hand through returnTo.
 */
package com.landaRen.sdk.platform.module.realname;

import static com.landaRen.sdk.platform.module.realname.RealNameLoginTest.await;
import static com.landaRen.sdk.platform.module.realname.RealNameLoginTest.fill;
import static com.landaRen.sdk.platform.module.realname.RealNameLoginTest.loginAnswer;
import static com.landaRen.sdk.platform.module.realname.RealNameLoginTest.phoneLogin;
import static com.landaren.example.ExampleHost.text;
import static com.landaren.example.ExampleHost.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.landaRen.sdk.platform.SdkActivity;
import com.landaRen.sdk.platform.common.utils.MDKTools;
import com.landaRen.sdk.platform.common.view.InputLayout;
import com.landaRen.sdk.platform.module.shiren.WaitResultActivity;
import com.landaRen.sdk.platform.module.login.LoginSteps;
import com.landaren.example.ExampleHost;
import com.landaren.standin.Accounts;
import com.landaren.standin.BindRoutes;
import com.landaren.standin.RealNameRoutes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The real-person (face) check a login asks for, and the correction of its real name. */
@RunWith(RobolectricTestRunner.class)
public class RealPersonLoginTest {
    private ExampleHost host;
    private Accounts accounts;
    private Accounts.Account account;

    @Before
    public void setUp() throws Exception {
        host = LoginSteps.start();
        accounts = Accounts.of(host.server);
        account = accounts.create();
        account.mobile = "13800000031";
        account.realName = "张三";
        account.identityCard = RealNameLoginTest.ID;
        // A successful face check turns this into "NONE", as the first test asserts.
        account.realPersonOperation = "BIND_PERSON";
    }

    @After
    public void stop() {
        host.server.stop();
    }

    /** Refused without the agreement; a face that does not match shows the server's message; a retry logs in. */
    @Test
    public void theFaceCheckNeedsTheAgreementAndARetryPasses() throws Exception {
        // The first check must fail; the flag is switched before the retry.
        account.faceMatches = false;
        Activity face = phoneLogin(host, account.mobile, 1);
        // The agreement box is not ticked yet, so the start is refused with a toast and no ticket
        // request goes out.
        text(face, MDKTools.getString("real_people_start_verify")).performClick();
        assertEquals(MDKTools.getString("real_people_agree_first"), toast());
        assertEquals(0, host.server.requests(BindRoutes.CREATE_TICKET).size());

        face.findViewById(1).performClick(); // the agreement's box
        faceCheck(face, 1);
        assertEquals("人脸比对未通过", toast());
        // A failed face check leaves login 1 without any answer to the game.
        assertNull(ExampleHost.answer(1));

        account.faceMatches = true;
        // The count is 2 because this is the second FACE_CAPTURE and the second REALPERSON_CONFIRM
        // of the test.
        faceCheck(face, 2);
        assertEquals(0, loginAnswer(1).getInt("ret"));
        assertEquals("NONE", account.realPersonOperation);
    }

    /** From the face page: the code check, the form (an empty name once), then the face check and the login. */
    @Test
    public void theCorrectionFromTheFacePageThenTheFaceCheckLogsIn() throws Exception {
        Activity face = phoneLogin(host, account.mobile, 1);
        text(face, MDKTools.getString("real_people_modify")).performClick();
        // The modify button first creates a ticket on the server, and the code check screen is
        // opened after that.
        await(host, BindRoutes.CREATE_TICKET, 1);

        Activity check = ExampleHost.showStartedScreens();
        InputLayout code = views(check, InputLayout.class).get(0);
        code.tvCode.performClick();
        await(host, BindRoutes.MOBILE_CAPTCHA_BY_TICKET, 1);
        code.setText(accounts.lastCode("modify_realname", account.mobile));
        text(check, MDKTools.getString("ensure")).performClick();
        await(host, RealNameRoutes.VERIFY_MOBILE_CAPTCHA, 1);
        // The check screen's OK result, handed to the face page, is what opens the form.
        returnTo(face, check);

        Activity form = ExampleHost.showStartedScreens();
        fill(form, "", RealNameLoginTest.ID);
        assertEquals(MDKTools.getString("name_empty"), toast());
        fill(form, "李四", RealNameLoginTest.ID);
        await(host, RealNameRoutes.MODIFY_REALNAME, 1);
        returnTo(face, form);
        // The correction changes the stored real name, which the server then holds masked.
        assertEquals(RealNameRoutes.MASKED, account.realName);

        face.findViewById(1).performClick();
        // The count is 1, since this test has not sent a face capture before.
        faceCheck(face, 1);
        assertEquals(0, loginAnswer(1).getInt("ret"));
    }

    /** Starts the face check from its page; the wait screen takes the count-th verdict back to the page. */
    private void faceCheck(Activity face, int count) throws Exception {
        text(face, MDKTools.getString("real_people_start_verify")).performClick();
        await(host, RealNameRoutes.FACE_CAPTURE, count);
        SdkActivity wait = (SdkActivity) ExampleHost.showStartedScreens();
        assertTrue(wait.getBaseModel() instanceof WaitResultActivity);
        await(host, RealNameRoutes.REALPERSON_CONFIRM, count);
        returnTo(face, wait);
    }

    /** The last toast, once the main thread has shown it. */
    private static String toast() {
        // The toast is posted to the main looper, so it is idled first to make the toast the
        // latest one.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** The finished screen's result reaches the screen that started it. */
    private static void returnTo(Activity parent, Activity child) {
        // The parent receives the child's own intent, result code and result intent, as if the
        // child had finished normally.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }
}
