// Stand-in for the face (liveness) check service that a real-person check hands over to: a
// device and vendor service (camera capture, liveness and the comparison with the ID photo) that
// nothing here can run. Given the address of the service's server, it takes the real-person
// ticket and the check's certify id, and tells that server (here the server stand-in,
// RealNameRoutes.FACE_CAPTURE) that a capture was made under them; the verdict stays with the
// server, which the SDK then asks for it.
package com.landaren.standin;

import android.app.Activity;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class FaceCheck {
    /** Told on the activity's main thread. */
    public interface Callback {
        /** A capture was made and handed to the service's server. */
        void onCaptured();

        /** No capture could be handed over. */
        void onFailed(String reason);
    }

    public static void start(Activity activity, String serviceUrl, String ticket, String certifyId, Callback callback) {
        new Thread(() -> {
            String reason = null;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(serviceUrl + "/capture").openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(new JSONObject().put("ticket", ticket).put("certify_id", certifyId).toString()
                            .getBytes(StandardCharsets.UTF_8));
                }
                InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
                JSONObject answer = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                connection.disconnect();
                if (answer.optInt("retcode", -1) != 0) {
                    reason = answer.optString("message");
                }
            } catch (Exception e) {
                reason = String.valueOf(e);
            }
            String failure = reason;
            activity.runOnUiThread(() -> {
                if (failure == null) {
                    callback.onCaptured();
                } else {
                    callback.onFailed(failure);
                }
            });
        }, "face-check").start();
    }
}
