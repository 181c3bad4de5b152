package com.landaRen.sdk.platform.module.bind

import android.content.Intent
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.module.bind.view.BindEmailLayout

/**
 * The e-mail bind to a new account (BindManager.bindEmailDoublePwd): the address to register;
 * bind goes on to its password and code, which register the account and bind the guest to it.
 */
class BindEmailDoublePwdActivity(sdkActivity: SdkActivity, intent: Intent) :
    BindEmailActivity(sdkActivity, intent, BindEmailLayout.TYPE_EMAIL_DOUBLE_PASSWORD, false)
