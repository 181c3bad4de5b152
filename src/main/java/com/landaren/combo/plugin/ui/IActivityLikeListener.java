package com.landaren.combo.plugin.ui;

import android.content.Intent;

/**
 * What the Activity that shows a {@link BaseActivityComboUIEvent} passes on to the code that
 * registered the interface.
 */
public interface IActivityLikeListener {
    void onDestroyed();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onBackPressed();
}
