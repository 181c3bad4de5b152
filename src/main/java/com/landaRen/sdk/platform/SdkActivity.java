package com.landaRen.sdk.platform;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.landaRen.sdk.platform.module.BaseActivity;
import com.landaRen.support.utils.LogUtils;

import java.lang.reflect.Constructor;

/**
 * The one Activity that shows every platform screen. The screen is a model, a BaseActivity
 * subclass named by the intent extra "model" and built with its (SdkActivity, Intent)
 * constructor; this Activity hands it its lifecycle, back presses, results and key events. The
 * extra "dialog_style" shows the screen as a dialog over the game instead of full screen.
 */
public class SdkActivity extends Activity {
    private BaseActivity baseModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Read before the model is built: a model with a back_model strips the extra.
        boolean dialogStyle = intent.getBooleanExtra("dialog_style", false);
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (dialogStyle) {
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            setFinishOnTouchOutside(false);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        String model = intent.getStringExtra("model");
        try {
            Constructor<?> constructor = Class.forName(model).getDeclaredConstructor(SdkActivity.class, Intent.class);
            constructor.setAccessible(true);
            baseModel = (BaseActivity) constructor.newInstance(this, intent);
        } catch (Exception e) {
            LogUtils.e("SdkActivity cannot show the model " + model, e);
            finish();
            return;
        }
        baseModel.onCreate();
    }

    public BaseActivity getBaseModel() {
        return baseModel;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (baseModel != null) {
            baseModel.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (baseModel != null) {
            baseModel.onPause();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (baseModel != null) {
            baseModel.onRestart();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (baseModel != null) {
            baseModel.onDestroy();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (baseModel != null) {
            baseModel.onConfigurationChanged(newConfig);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (baseModel != null) {
            baseModel.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (baseModel != null) {
            baseModel.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (baseModel != null && baseModel.dispatchKeyEvent(event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Back, unless the model takes it itself: the model goes back (to its back_model, if any) and
     * this screen closes.
     */
    @Override
    public void onBackPressed() {
        if (baseModel != null && baseModel.interceptBackPressed()) {
            return;
        }
        onCodeBackPressed(true);
    }

    /**
     * Back pressed by the code, as the user's back would be.
     */
    public void onCodeBackPressed() {
        onBackPressed();
    }

    /**
     * Back without asking the model: it goes back to its back_model, if any (isFinish: over the
     * screens opened since, which close), and this screen closes.
     */
    public void onCodeBackPressed(boolean isFinish) {
        if (baseModel != null) {
            baseModel.onBackPressed(isFinish);
        }
        finish();
    }
}
