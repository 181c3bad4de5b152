// The example game's Activity: the host's part, as a game engine's activity would do it.
package com.landaren.example;

import android.app.Activity;

import com.torvinor.openapi.ComboApplication;

public class GameActivity extends Activity {
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ComboApplication.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
