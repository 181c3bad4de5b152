/*
 * Robolectric test of the QR scanner screen. It draws a QR code into a bitmap and gives it to
 * CameraManager as what the camera sees. It then starts CaptureActivity with a ZxingConfig whose
 * scan-result callback records the text and calls onValid. After one second of main-looper time,
 * the text must have been read exactly once and the activity must be finishing.
 */
package com.torvinor.module.platform.zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.torvinor.module.platform.zxing.android.CaptureActivity;
import com.torvinor.module.platform.zxing.bean.ZxingConfig;
import com.torvinor.module.platform.zxing.camera.CameraManager;
import com.torvinor.module.platform.zxing.common.Constant;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {
    /**
     * The picture is held statically by CameraManager, so it is cleared to keep it out of other
     * tests.
     */
    @After
    public void tearDown() {
        CameraManager.setPicture(null);
    }

    /** A picture of the QR code of text in the middle of a wider white frame. */
    public static Bitmap picture(String text) throws Exception {
        // The 240 by 240 code sits at (80, 30) in a 400 by 300 frame. That leaves 80 pixels left
        // and right (80 + 240 = 320) and 30 above and below (30 + 240 = 270), so the code is
        // centred.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                if (matrix.get(x, y)) {
                    bitmap.setPixel(80 + x, 30 + y, Color.BLACK);
                }
            }
        }
        return bitmap;
    }

    @Test
    public void theCodeTheCameraSeesIsReadAndAValidOneClosesTheScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        String code = "https://example.test/qr?app_id=4&ticket=t1&app_name=Example";
        CameraManager.setPicture(picture(code));
        List<String> read = new ArrayList<>();
        ZxingConfig config = new ZxingConfig();
        config.setFullScreenScan(false);
        // Calling onValid on the finish handle is what closes the screen; without it, isFinishing
        // below would be false.
        config.setScanResult((text, finish) -> {
            read.add(text);
            ((CaptureActivity.ScanFinish) finish).onValid();
        });

        CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class,
                new Intent(app, CaptureActivity.class).putExtra(Constant.INTENT_ZXING_CONFIG, config)).setup().get();
        // Runs the tasks queued on the main looper during one second of simulated time, which is
        // when the scan result is delivered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // Exactly one entry, equal to the full encoded text, so a duplicate or truncated read
        // fails.
        assertEquals(List.of(code), read);
        assertTrue(activity.isFinishing());
    }
}
