/*
 * Downloads a URL through the shared OkHttp client into a side file (the save path plus
 * ".download"), hashes it, and moves it onto the save path only when that hash equals the expected
 * md5, case ignored. A network failure, a non-2xx status or an I/O error deletes the side file and
 * posts false; so does a mismatch or a failed rename. Success posts true. The md5 passed back
 * stays empty when the body was never hashed.
 */
package com.landaren.combo.font

import android.os.Handler
import android.os.Looper
import com.landaRen.support.http.OkhttpHelper
import com.landaRen.support.utils.LogUtils
import java.io.File
import java.io.IOException
import java.security.MessageDigest
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response

/**
 * Downloads a file and keeps it only when its md5 is the one expected. The result comes on the main
 * thread with the md5 of what arrived.
 */
class DownloadHelper private constructor() {
    /**
     * Callbacks are posted here so they run on the main thread instead of OkHttp's worker thread.
     */
    private val main = Handler(Looper.getMainLooper())

    fun start(url: String, savePath: String, md5: String, callback: (success: Boolean, fileMd5: String) -> Unit) {
        val request = Request.Builder().url(url).build()
        OkhttpHelper.getOkHttpClient().newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                LogUtils.w("download failed: $url, $e")
                main.post { callback(false, "") }
            }

            override fun onResponse(call: Call, response: Response) {
                var fileMd5 = ""
                val success = try {
                    response.use {
                        // Throwing on a non-2xx status sends it through the same cleanup path as
                        // an I/O error.
                        if (!it.isSuccessful) throw IOException("http ${it.code}")
                        val target = File(savePath)
                        val temp = File("$savePath.download")
                        target.parentFile?.mkdirs()
                        // The body streams into the side file, so a half-written download never
                        // sits at savePath.
                        temp.outputStream().use { out -> it.body!!.byteStream().copyTo(out) }
                        fileMd5 = md5Of(temp)
                        // renameTo returns false instead of throwing, so a failed move also takes
                        // the else branch and deletes the side file.
                        if (fileMd5.equals(md5, ignoreCase = true) && temp.renameTo(target)) {
                            true
                        } else {
                            LogUtils.w("download md5 mismatch: $url, expected $md5, got $fileMd5")
                            temp.delete()
                            false
                        }
                    }
                } catch (e: IOException) {
                    LogUtils.w("download failed: $url, $e")
                    // The side file may be partly written when the copy or the hashing failed.
                    File("$savePath.download").delete()
                    false
                }
                main.post { callback(success, fileMd5) }
            }
        })
    }

    fun clean(path: String) {
        File(path).delete()
    }

    /**
     * The whole file is read into memory, and each digest byte becomes two lowercase hex digits
     * (byte 0x0a gives "0a"), so the result is 32 characters.
     */
    private fun md5Of(file: File): String =
        MessageDigest.getInstance("MD5").digest(file.readBytes()).joinToString("") { "%02x".format(it) }

    companion object {
        private val instance = DownloadHelper()

        @JvmStatic
        fun getInstance(): DownloadHelper = instance
    }
}
