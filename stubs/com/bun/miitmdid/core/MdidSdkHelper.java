// Stand-in for the device vendors' OAID service library (reached by reflection; not available
// here): it answers ids derived from the device's Android id, and "device not supported" on a
// device that has none.
package com.bun.miitmdid.core;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class MdidSdkHelper {
    public static final int DEVICE_NOT_SUPPORTED = 1008612;

    public int InitSdk(Context context, boolean debug, IIdentifierListener listener) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(androidId)) {
            return DEVICE_NOT_SUPPORTED;
        }
        listener.onSupport(new Supplier(androidId));
        return 0;
    }

    private static class Supplier implements IdSupplier {
        private final String androidId;

        Supplier(String androidId) {
            this.androidId = androidId;
        }

        private String id(String kind) {
            return UUID.nameUUIDFromBytes((kind + ":" + androidId).getBytes(StandardCharsets.UTF_8)).toString();
        }

        @Override
        public boolean isSupported() {
            return true;
        }

        @Override
        public String getOAID() {
            return id("oaid");
        }

        @Override
        public String getVAID() {
            return id("vaid");
        }

        @Override
        public String getAAID() {
            return id("aaid");
        }
    }
}
