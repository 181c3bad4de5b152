/*
 * Loading screen shown during auto-login, with back presses intercepted. onCreate starts a
 * one-shot timer and records the start time. If the timer fires, it sends a report with the start
 * and finish times, then closes this screen on the UI thread if the host activity is still showing
 * it. finish records the finish time and adds a fade-out, and onDestroy cancels the timer so
 * neither the report nor the close runs after the screen is gone.
 */
package com.landaRen.sdk.platform.module.login;

import android.content.Intent;

import com.torvinor.module.platform.trace.MDKTracker;
import com.landaRen.sdk.platform.SdkActivity;
import com.landaRen.sdk.platform.module.login.view.AutoLoginNoticeNewLayout;
import com.landaRen.sdk.platform.module.login.view.BaseInterfaceActivity;
import com.landaren.combo.trace.KibanaDataReport;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 自动登录
 */
public class NewAutoLoginActivity extends BaseInterfaceActivity {

    public AutoLoginNoticeNewLayout mLayout;
    /**
     * Created in onCreate and cleared in onDestroy; null here means no report is pending.
     */
    public TimerTask reportTask = null;
    public Timer timer = null;
    /**
     * Both times are milliseconds since the epoch, kept as strings, and stay empty until set. The
     * report therefore carries an empty finish time unless finish ran before the timer fired.
     */
    public String loadingStartTime = "";
    public String loadingFinishTime = "";

    public NewAutoLoginActivity(SdkActivity activity, Intent intent) {
        super("Common.Loading", activity);
        MDKTracker.traceLogin(3, 1);
        mLayout = new AutoLoginNoticeNewLayout(activity);
        activity.setContentView(mLayout);
    }

    @Override
    public void finish() {
        RuntimeDirector director = m__m;
        if (director != null && director.isRedirect(1)) {
            director.invocationDispatch(1, this, new Object[0]);
            return;
        }
        super.finish();
        // Passing 0 for the enter animation and the platform fade-out for the exit makes this
        // screen fade out as it closes.
        getSdkActivity().overridePendingTransition(0, android.R.anim.fade_out);
        loadingFinishTime = String.valueOf(System.currentTimeMillis());
    }

    @Override
    public void onCreate() {
        RuntimeDirector director = m__m;
        if (director != null && director.isRedirect(2)) {
            director.invocationDispatch(2, this, new Object[0]);
            return;
        }
        super.onCreate();
        // If the loading screen is still showing when the timer fires, report it and close it
        reportTask = new TimerTask() {
            public static RuntimeDirector m__m;

            @Override
            public void run() {
                RuntimeDirector director = m__m;
                if (director != null && director.isRedirect(0)) {
                    director.invocationDispatch(0, this, new Object[0]);
                    return;
                }
                // The report is sent every time the timer fires, even when the screen is no longer
                // showing.
                kibanaReport();
                SdkActivity act = getSdkActivity();
                // The screen is closed only if the host exists, is not already finishing, and
                // still shows a NewAutoLoginActivity as its base model, so a screen the user has
                // already moved past is left alone.
                if (null != act && !act.isFinishing() && act.getBaseModel() instanceof NewAutoLoginActivity) {
                    // TimerTask runs on the Timer's own thread, so finish is posted to the UI
                    // thread.
                    act.runOnUiThread(new Runnable() {
                        public static RuntimeDirector m__m;

                        @Override
                        public void run() {
                            RuntimeDirector director = m__m;
                            if (director != null && director.isRedirect(0)) {
                                director.invocationDispatch(0, this, new Object[0]);
                                return;
                            }
                            act.finish();
                        }
                    });
                }
            }
        };
        timer = new Timer();
        // Fires once, 80000 ms (80 seconds) after onCreate; it does not repeat.
        timer.schedule(reportTask, 80000);
        loadingStartTime = String.valueOf(System.currentTimeMillis());
    }

    @Override
    public void onDestroy() {
        RuntimeDirector director = m__m;
        if (director != null && director.isRedirect(3)) {
            director.invocationDispatch(3, this, new Object[0]);
            return;
        }
        super.onDestroy();
        // Cancelling here stops the report and the close from firing after this screen is gone,
        // and ends the timer's thread.
        if (reportTask != null) {
            reportTask.cancel();
            // Also ends the Timer's background thread; clearing reportTask makes a second
            // onDestroy skip this block.
            timer.cancel();
            reportTask = null;
        }
    }

    private void kibanaReport() {
        RuntimeDirector director = m__m;
        if (director != null && director.isRedirect(4)) {
            director.invocationDispatch(4, this, new Object[0]);
            return;
        }
        Map<String, String> data = new HashMap<>();
        // The error type is fixed; only the two timestamps vary between reports.
        data.put("error_type", "autologin loading always");
        data.put("loading_start_time", loadingStartTime);
        data.put("loading_finish_time", loadingFinishTime);
        KibanaDataReport.Companion.getInstance().report(data);
    }

    @Override
    public boolean interceptBackPressed() {
        RuntimeDirector director = m__m;
        if (director != null && director.isRedirect(0)) {
            return (boolean) director.invocationDispatch(0, this, new Object[0]);
        }
        // Returns true with no condition, unless a redirect supplies another answer.
        return true;
    }

    /**
     * The director checked at the start of each method, using index 0 for interceptBackPressed, 1
     * for finish, 2 for onCreate, 3 for onDestroy and 4 for kibanaReport.
     */
    public static RuntimeDirector m__m;
}
