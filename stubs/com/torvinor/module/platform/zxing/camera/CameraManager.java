// Stand-in for the device camera behind the scan screen (the real one opens the camera and hands
// on its preview frames). This one "sees" a picture: the one set with setPicture, served as
// grey-scale preview frames (NV21: the luminance plane, then neutral colour) a few times a second
// while the preview runs. With no picture set it serves nothing.
package com.torvinor.module.platform.zxing.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

public class CameraManager {
    /** One preview frame. */
    public interface FrameCallback {
        void onFrame(byte[] nv21, int width, int height);
    }

    private static final long FRAME_INTERVAL_MS = 200;
    private static volatile Bitmap picture;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private FrameCallback callback;
    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            Bitmap seen = picture;
            FrameCallback target = callback;
            if (target == null) {
                return;
            }
            if (seen != null) {
                target.onFrame(nv21(seen), seen.getWidth(), seen.getHeight());
            }
            if (callback != null) {
                handler.postDelayed(this, FRAME_INTERVAL_MS);
            }
        }
    };

    public CameraManager(Context context) {
    }

    /** What the camera sees from now on; null for nothing. */
    public static void setPicture(Bitmap bitmap) {
        picture = bitmap;
    }

    public void startPreview(FrameCallback callback) {
        stopPreview();
        this.callback = callback;
        handler.postDelayed(frame, FRAME_INTERVAL_MS);
    }

    public void stopPreview() {
        callback = null;
        handler.removeCallbacks(frame);
    }

    private static byte[] nv21(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] data = new byte[width * height * 3 / 2];
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            data[i] = (byte) ((Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000);
        }
        for (int i = pixels.length; i < data.length; i++) {
            data[i] = (byte) 128;
        }
        return data;
    }
}
