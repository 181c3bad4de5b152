/*
 * Robolectric tests of the OAID fetch, run once with a device id and once without. Each test
 * writes the device's Android id into the secure settings and records every logged line as "code
 * msg". It then starts DeviceUniqueIdentifierCN and asks OAIDHelper to fetch. With an id, the
 * fetched ids are held by OAIDHelper, stored by OAIDSPUtils and reported by CnOaidParamProvider.
 * With an empty id, the device-not-supported code 1008612 turns into "error_" markers and nothing
 * is stored.
 */
package com.landaren.platform.sdk.devicefp.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.Settings;

import com.landaren.aerial.cn.provider.CnOaidParamProvider;
import com.landaren.platform.sdk.devicefp.cn.utils.OAIDSPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class OAIDHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A thread-safe list, so lines can be added whatever thread the logger is called on.
     */
    private final List<String> logged = new CopyOnWriteArrayList<>();

    /**
     * The order matters: the Android id must be set before the fetch, and the logger before init,
     * or the INIT_END line is missed.
     */
    private void fetch(String androidId) {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        DeviceUniqueIdentifierCN.INSTANCE.setLogger((code, msg) -> logged.add(code + " " + msg));
        DeviceUniqueIdentifierCN.INSTANCE.init(app);
        OAIDHelper.INSTANCE.fetchOAID();
    }

    @Test
    public void theIdsComeFromTheDeviceServiceAndAreKept() {
        fetch("android-id-1");
        String oaid = OAIDHelper.INSTANCE.getOAID();
        assertFalse(oaid.startsWith("error_"));
        assertEquals(oaid, OAIDSPUtils.INSTANCE.getOAID(app));
        assertEquals(OAIDHelper.INSTANCE.getVAID(), OAIDSPUtils.INSTANCE.getVAID(app));
        assertEquals(OAIDHelper.INSTANCE.getAAID(), OAIDSPUtils.INSTANCE.getAAID(app));
        // A fetch that succeeds logs code 0 with the three ids, each set apart by ",\n".
        assertTrue(logged.contains("0 stage: INIT_END, msg: oaid: " + oaid + ",\nvaid:" + OAIDHelper.INSTANCE.getVAID()
                + ",\naaid:" + OAIDHelper.INSTANCE.getAAID()));
        assertEquals(oaid, new CnOaidParamProvider().getValue());
    }

    @Test
    public void withoutTheServiceTheIdsAreErrorMarkers() {
        // An empty Android id makes MdidSdkHelper.InitSdk return 1008612 without calling its
        // listener.
        fetch("");
        assertTrue(logged.contains("1008612 stage: INIT_END, msg: device not support!"));
        assertEquals("error_1008612", OAIDHelper.INSTANCE.getOAID());
        assertNull(OAIDSPUtils.INSTANCE.getOAID(app));
        CnRequiredParams.INSTANCE.initParams();
        // The aaid parameter also gives the error marker, not null.
        assertEquals("error_1008612", CnRequiredParams.INSTANCE.getParams().get("aaid").invoke(app));
        // The provider gives null here, not the error marker.
        assertNull(new CnOaidParamProvider().getValue());
    }
}
