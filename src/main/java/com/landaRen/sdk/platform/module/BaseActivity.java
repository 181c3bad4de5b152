/*
 * Holds the shared state and default lifecycle behaviour of one SDK screen hosted by an
 * SdkActivity. The constructor strips routing extras from the launch Intent, remembers the screen
 * to return to, and registers the host with ActivityManager under this class's name; onDestroy
 * removes that same entry. onResume snapshots the remaining extras into backIntent, and
 * onBackPressed(boolean) relaunches SdkActivity on the remembered screen carrying that snapshot.
 * Each method (not the constructors) first checks the static RuntimeDirector: when it is set and
 * isRedirect accepts the method's index, the arguments go to invocationDispatch instead of the
 * body below.
 */
package com.landaRen.sdk.platform.module;

import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.landaRen.sdk.platform.SdkActivity;
import com.landaRen.support.utils.ActivityManager;
import com.landaren.hotfix.runtime.helper.ArrayHelper;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;

public class BaseActivity {
    /**
     * Unset here; each method copies it into a local once and redirects only when it is non-null
     * and isRedirect accepts that method's own index, such as 0 for getIntentExtras or 7 for
     * onResume.
     */
    public static RuntimeDirector m__m;

    /**
     * Null when the constructor got no Intent. When a back model was found, back_model, model and
     * dialog_style are removed, so the extras left are those for this screen and for the return
     * trip.
     */
    public Intent intent;
    public String backModel;
    /**
     * Set by onResume through copyIntent; null before the first resume or when there is nothing to
     * carry back.
     */
    public Intent backIntent;

    public SdkActivity mSdkActivity;

    public BaseActivity(SdkActivity sdkActivity){
        this(sdkActivity, null);
    }

    /**
     * Example: extras {back_model="a", model="b", phone="p"} leave backModel "a" and an intent
     * holding only phone. With an empty or missing back_model, the Intent is kept with its extras
     * untouched.
     */
    public BaseActivity(SdkActivity sdkActivity, Intent intent){
        if(intent!=null){
            String backModel = intent.getStringExtra("back_model");

            if (!TextUtils.isEmpty(backModel)) {
                this.backModel = backModel;
                intent.removeExtra("back_model");
                this.intent = intent;
                intent.removeExtra("model");
                if (intent.hasExtra("dialog_style")) {
                    intent.removeExtra("dialog_style");
                }
            }else{
                this.intent = intent;
            }
        }
        this.mSdkActivity = sdkActivity;
        // Keyed by the concrete subclass name, the same key onDestroy uses to remove the entry.
        ActivityManager.getInstance().setActivity(getClass().getName(), mSdkActivity);
    }

    /**
     * Reads one extra and then removes it, so a second call with the same name returns null and
     * the value is left out of any later copyIntent snapshot. The cast is unchecked, cls is only
     * passed on when redirected, and intent must be non-null.
     */
    public <T> T getIntentExtras(Class<T> cls, String name){
        RuntimeDirector m__m = BaseActivity.m__m;
        if (m__m != null && m__m.isRedirect(0)) {
            return (T) m__m.invocationDispatch(0, this, cls, name);
        }
        T t = intent.getExtras() == null ? null : (T)intent.getExtras().get(name);
        intent.removeExtra(name);
        return t;
    }

    /**
     * Returns a new Intent holding every extra still on intent, but only when a back model exists
     * and at least one extra remains; otherwise null.
     */
    public  Intent  copyIntent(){
        RuntimeDirector m__m = BaseActivity.m__m;
        if (m__m != null && m__m.isRedirect(1)) {
            return (Intent) m__m.invocationDispatch(1, this, ArrayHelper.EMPTY);
        }
            if(TextUtils.isEmpty(backModel))
            {
                return  null;
            }
            if(intent!=null&&intent.getExtras()!=null&&!intent.getExtras().isEmpty())
            {
                Intent targetIntent =new Intent();
                targetIntent.putExtras(intent);
                return  targetIntent;

            }
            return  null;
    }

    public  String getBackModel(){
        RuntimeDirector m__m = BaseActivity.m__m;
        if (m__m != null && m__m.isRedirect(2)) {
            return (String ) m__m.invocationDispatch(2, this, ArrayHelper.EMPTY);
        }
        return  backModel;
    }

    public  Intent getBackData(){
        RuntimeDirector m__m = BaseActivity.m__m;
        if (m__m != null && m__m.isRedirect(3)) {
            return  (Intent) m__m.invocationDispatch(3, this, ArrayHelper.EMPTY);
        }
        return  backIntent;
    }

    public  void onDestroy(){
        RuntimeDirector m__m = BaseActivity.m__m;
        if (m__m != null && m__m.isRedirect(4)) {
            m__m.invocationDispatch(4, this, ArrayHelper.EMPTY);
            return;
        }
        ActivityManager.getInstance().onDestroy(getClass().getName(), mSdkActivity);
    }

    public void onPause(){
        RuntimeDirector m__m = BaseActivity.m__m;
        if (m__m != null && m__m.isRedirect(5)) {
            m__m.invocationDispatch(5, this, ArrayHelper.EMPTY);
        }
    }

    public  void onResume(){
        RuntimeDirector m__m = BaseActivity.m__m;
        if (m__m != null && m__m.isRedirect(7)) {
            m__m.invocationDispatch(7, this, ArrayHelper.EMPTY);
            return;
        }
        // Taken at each resume, so extras already consumed by getIntentExtras are not carried
        // back.
        backIntent= copyIntent();

    }

    public boolean dispatchKeyEvent(KeyEvent keyEvent){
        RuntimeDirector m__m = BaseActivity.m__m;
        if (m__m != null && m__m.isRedirect(8)) {
            return  (Boolean) m__m.invocationDispatch(8, this, keyEvent);
        }
        // Without redirection the key event is never reported as handled.
        return  false;
    }

    public boolean interceptBackPressed(){
        RuntimeDirector m__m = BaseActivity.m__m;
        if (m__m != null && m__m.isRedirect(9)) {
            return  (Boolean) m__m.invocationDispatch(9, this, ArrayHelper.EMPTY);
        }
        return  false;
    }

    /**
     * Does nothing without a back model. Otherwise it starts SdkActivity with model set to the
     * back model, adds CLEAR_TOP when isFinish is true, and copies the backIntent extras on top.
     * The constructor already removed model from those extras, so they cannot overwrite the value
     * set here.
     */
    public void onBackPressed(boolean isFinish){
        RuntimeDirector m__m = BaseActivity.m__m;
        if (m__m != null && m__m.isRedirect(10)) {
            m__m.invocationDispatch(10, this, isFinish);
            return;
        }
        String backModel = getBackModel();
        if (!TextUtils.isEmpty(backModel)) {
            Intent openModelActivity = new Intent(mSdkActivity, SdkActivity.class);
            openModelActivity.putExtra("model", backModel);
            if (isFinish) {
                openModelActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            if (getBackData() != null) {
                openModelActivity.putExtras(getBackData());
            }
            mSdkActivity.startActivity(openModelActivity);
        }
    }

    /**
     * Like onPause and the remaining void hooks below, this has no body beyond the redirect check,
     * so without a director the call does nothing.
     */
    public void onBackPressed(boolean closeAll, boolean isFinish) {
        RuntimeDirector m__m = BaseActivity.m__m;
        if (m__m != null && m__m.isRedirect(12)) {
            m__m.invocationDispatch(12, this, closeAll, isFinish);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        RuntimeDirector m__m = BaseActivity.m__m;
        if (m__m != null && m__m.isRedirect(13)) {
            m__m.invocationDispatch(13, this, requestCode, permissions, grantResults);
        }
    }

    public void onRestart() {
        RuntimeDirector m__m = BaseActivity.m__m;
        if (m__m != null && m__m.isRedirect(14)) {
            m__m.invocationDispatch(14, this, ArrayHelper.EMPTY);
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        RuntimeDirector m__m = BaseActivity.m__m;
        if (m__m != null && m__m.isRedirect(15)) {
            m__m.invocationDispatch(15, this, newConfig);
        }
    }

    public void onCreate(){
        RuntimeDirector m__m = BaseActivity.m__m;
        if (m__m != null && m__m.isRedirect(16)) {
            m__m.invocationDispatch(16, this, ArrayHelper.EMPTY);
        }
    }

    public SdkActivity getSdkActivity(){
        RuntimeDirector m__m = BaseActivity.m__m;
        if (m__m != null && m__m.isRedirect(18)) {
            return (SdkActivity) m__m.invocationDispatch(18, this, ArrayHelper.EMPTY);
        }
        return mSdkActivity;
    }

    public boolean comboUIEvent()
    {
        RuntimeDirector m__m = BaseActivity.m__m;
        if (m__m != null && m__m.isRedirect(11)) {
            return (Boolean) m__m.invocationDispatch(11, this, ArrayHelper.EMPTY);
        }
        return false;
    }
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        RuntimeDirector m__m = BaseActivity.m__m;
        if (m__m != null && m__m.isRedirect(6)) {
            m__m.invocationDispatch(6, this, requestCode, resultCode, data);
        }
    }

    public void finish() {
        RuntimeDirector m__m = BaseActivity.m__m;
        if (m__m != null && m__m.isRedirect(17)) {
            m__m.invocationDispatch(17, this, ArrayHelper.EMPTY);
        }
    }
}
