/*
 * Opens the SDK's registration screens by sending an Intent to SdkActivity whose "model" extra
 * names the screen class to show. The single instance comes from a lazily loaded holder class.
 * Every method first checks the static RuntimeDirector with its own index (0 to 4); if that index
 * is redirected, the call and its arguments go to invocationDispatch and the method returns.
 * Otherwise it builds the Intent and starts it from the given context.
 */
package com.landaRen.sdk.platform.module.register;

import android.content.Context;
import android.content.Intent;

import com.landaRen.sdk.platform.SdkActivity;
import com.landaRen.sdk.platform.config.MDKConfig;
import com.landaren.hotfix.runtime.helper.ArrayHelper;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;

public class RegisterManager {

    /**
     * Shared by every method here; while it is null, each method always runs its own body below
     * the check.
     */
    public static RuntimeDirector m__m;

    private RegisterManager() {
    }

    /**
     * The JVM initialises this nested class, and so builds INSTANCE, only on the first access from
     * getInstance; class initialisation is thread-safe, so no locking is needed.
     */
    private static class RegisterHolder {

        public static final RegisterManager INSTANCE = new RegisterManager();
    }

    public static RegisterManager getInstance() {

        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
            return (RegisterManager) runtimeDirector.invocationDispatch(0, null, ArrayHelper.EMPTY);
        }
        return RegisterHolder.INSTANCE;
    }

    /**
     * Delegates with isRoot set to true, so a redirect at index 2 also applies to this path unless
     * index 1 is redirected first.
     */
    public void phoneRegister(Context context) {

        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
            runtimeDirector.invocationDispatch(1, this, context);
            return;
        }
        phoneRegister(context, true);
    }

    public void phoneRegister(Context context, boolean isRoot) {

        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(2)) {
            runtimeDirector.invocationDispatch(2, this, context, Boolean.valueOf(isRoot));
            return;
        }
        // The Intent's component uses the configured activity, but it is started from the context
        // argument; FLAG_ACTIVITY_NEW_TASK permits starting it from a non-Activity context.
        Intent intent = new Intent(MDKConfig.getInstance().getActivity(), SdkActivity.class);
        // The screen is named by a string, so renaming that class is not caught at compile time.
        intent.putExtra("model", "com.landaRen.sdk.platform.module.register.PhoneRegisterActivity");
        intent.putExtra("root", isRoot);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public void emailRegister(Context context, boolean isRoot) {

        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(3)) {
            runtimeDirector.invocationDispatch(3, this, context, Boolean.valueOf(isRoot));
            return;
        }
        Intent intent = new Intent(MDKConfig.getInstance().getActivity(), SdkActivity.class);
        intent.putExtra("model", "com.landaRen.sdk.platform.module.register.EmailRegisterActivity");
        intent.putExtra("root", isRoot);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * The email and password travel to the screen as the "register_email" and "password" Intent
     * extras.
     */
    public void emailRegisterSendCode(Context context, String email, String password, boolean isRoot) {

        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(4)) {
            runtimeDirector.invocationDispatch(4, this, context, email, password, Boolean.valueOf(isRoot));
            return;
        }
        Intent intent = new Intent(MDKConfig.getInstance().getActivity(), SdkActivity.class);
        intent.putExtra("model", "com.landaRen.sdk.platform.module.register.EmailSendActivity");
        intent.putExtra("root", isRoot);
        intent.putExtra("register_email", email);
        intent.putExtra("password", password);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

}
